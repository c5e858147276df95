/*
 * Callable that reports contact-sync completion to any profile listener, passing the flag it was
 * built with.
 */
package com.norroria.api

private class ContactSyncCompleteWithFlagAction(private val flag: Boolean) : () -> Unit {
    override fun invoke() {
        ChatEventsManager.profileEventsListener?.onContactSyncComplete(flag)
    }
}

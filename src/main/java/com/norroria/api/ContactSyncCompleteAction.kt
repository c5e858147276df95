/*
 * Callable that tells any registered profile listener that contact sync completed.
 */
package com.norroria.api

private object ContactSyncCompleteAction : () -> Unit {
    override fun invoke() {
        ChatEventsManager.profileEventsListener?.onContactSyncComplete(true)
    }
}

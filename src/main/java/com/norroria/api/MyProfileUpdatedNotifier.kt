/*
 * Passes the updated flag to the profile listener's myProfileUpdated, if a listener exists.
 */
package com.norroria.api

internal class MyProfileUpdatedNotifier(private val updated: Boolean) : () -> Unit {
        override fun invoke() {
            ChatEventsManager.profileEventsListener?.myProfileUpdated(updated)
        }
}

/*
 * Reports another user blocking or unblocking the current user to the profile listener, with the
 * flag choosing the callback.
 */
package com.norroria.api

class UserBlockedMeRunnable(private val isBlocked: Boolean, private val userJid: String) : Function0<Unit> {
    override fun invoke() {
        if (isBlocked) {
            ChatEventsManager.profileEventsListener?.userBlockedMe(userJid)
        } else {
            ChatEventsManager.profileEventsListener?.userUnBlockedMe(userJid)
        }
    }
}

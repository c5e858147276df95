/*
 * Invoking it passes a user's admin block state to the profile listener, if one is set.
 */
package com.norroria.api

class AdminBlockedUserNotifier(
    private val userJid: String,
    private val isBlocked: Boolean
) : () -> Unit {
    override fun invoke() {
        ChatEventsManager.getProfileEventsListener()?.onAdminBlockedUser(userJid, isBlocked)
    }
}

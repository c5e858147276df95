/*
 * Invoking it reports whether an admin blocked this user to the profile listener, when one exists.
 */
package com.norroria.api

class AdminBlockedUserNotifierAlt(
    private val userJid: String,
    private val isBlocked: Boolean
) : () -> Unit {
    override fun invoke() {
        ChatEventsManager.getProfileEventsListener()?.onAdminBlockedUser(userJid, isBlocked)
    }
}

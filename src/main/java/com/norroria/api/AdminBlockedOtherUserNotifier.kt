/*
 * Invoking it passes an admin block change for a chat to the profile listener, if one is set.
 */
package com.norroria.api

class AdminBlockedOtherUserNotifier(
    private val jid: String,
    private val chatType: String?,
    private val isBlocked: Boolean
) : () -> Unit {
    override fun invoke() {
        // A "group" chat type is sent as "groupchat"; any other type passes unchanged and must not
        // be null.
        ChatEventsManager.getProfileEventsListener()
            ?.onAdminBlockedOtherUser(
                jid,
                if (chatType == "group") "groupchat" else chatType!!,
                isBlocked
            )
    }
}

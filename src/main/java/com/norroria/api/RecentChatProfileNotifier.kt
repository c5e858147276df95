/*
 * Logs the jid at debug level, then reports it to the profile listener through
 * userUpdatedHisProfile.
 */
package com.norroria.api

import com.norroria.flycommons.LogMessage

internal class RecentChatProfileNotifier(
    private val jid: String
) : () -> Unit {

    override fun invoke() {
        LogMessage.d(ChatEventsManager.TAG, "#userprofile onRecentChatProfileFetched: $jid")
        ChatEventsManager.profileEventsListener?.userUpdatedHisProfile(jid)
    }
}

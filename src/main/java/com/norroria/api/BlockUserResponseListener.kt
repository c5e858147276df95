/*
 * Handles the reply to a block-user request. On failure it wraps the message in a FlyException
 * with code 799 and reports it on the UI thread. On success it marks the jid as blocked in the
 * local roster, reports blockUserData, and may unarchive the user's chat.
 */
package com.norroria.api

import com.norroria.addData
import com.norroria.addMessage
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.runOnUiThread
import com.norroria.service.UserOperations
import com.norroria.xmpp.StanzaResponseListener

internal class BlockUserResponseListener(
    val jidToBlock: String,
    val blockUserData: HashMap<String, Any>,
    val flyCallback: FlyCallback
) : StanzaResponseListener {

    override fun onFailure(message: String) {
        runOnUiThread { flyCallback.flyResponse(false, FlyException(message, 799), blockUserData) }
    }

    override fun onSuccess(response: Any?) {
        val alertMsg = "$jidToBlock Blocked"
        blockUserData.addMessage(alertMsg)
        blockUserData.addData(jidToBlock)

        // insert roster if not present
        val isUserResent = FlyDatabaseManager.ROSTER.isRosterAvailable(jidToBlock)

        // Makes sure a roster entry exists for this jid before it is marked as blocked.
        if (!isUserResent) {
            UserOperations.insertTempRoster(jidToBlock, "chat")
        }
        FlyDatabaseManager.ROSTER.updateUserThatIBlockedOrUnblocked(jidToBlock, true)

        runOnUiThread(BlockUserSuccessAction(this))
        val recentChatItem = FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(jidToBlock)
        // The chat is unarchived only when the user has a recent chat and archived settings are
        // off; the result is ignored through BlockUserNoOpCallback.
        if (recentChatItem != null && !FlyCore.isArchivedSettingsEnabled()){
            FlyCore.updateArchiveUnArchiveChat(jidToBlock, isArchived = false, flyCallback = BlockUserNoOpCallback)
        }
    }
}

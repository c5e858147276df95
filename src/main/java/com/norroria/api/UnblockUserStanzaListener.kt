/*
 * Finishes an unblock request. On failure it forwards the server message with code 799. On success
 * it records the result in data, makes sure a roster entry exists, clears the blocked flag,
 * reports success on the UI thread, and may then unarchive the chat.
 */
package com.norroria.api

import com.norroria.FlyExtensions
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.service.UserOperations
import com.norroria.xmpp.StanzaResponseListener

/**
 * Completion callback for the unblock-user stanza.
 */
internal class UnblockUserStanzaListener(
    private val userJid: String,
    private val data: HashMap<String, Any>,
    private val flyCallback: FlyCallback
) : StanzaResponseListener {
    override fun onFailure(message: String) {
        flyCallback.flyResponse(false, FlyException(message, 799), data)
    }

    override fun onSuccess(response: Any?) {
        FlyExtensions.addMessage(data, userJid + " UnBlocked")
        FlyExtensions.addData(data, userJid)
        // A temporary chat roster row is inserted only when the user has none yet, before the
        // blocked flag is cleared.
        if (!FlyDatabaseManager.ROSTER.isRosterAvailable(userJid))
            UserOperations.insertTempRoster(userJid, "chat")
        FlyDatabaseManager.ROSTER.updateUserThatIBlockedOrUnblocked(userJid, false)
        FlyExtensions.runOnUiThread {
            flyCallback.flyResponse(true, null, data)
        }
        // Runs after the success report is posted. An existing recent chat is unarchived only when
        // archive settings are disabled, and the result is discarded.
        if (FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(userJid) !=null && !FlyCore.isArchivedSettingsEnabled()) {
            FlyCore.updateArchiveUnArchiveChat(userJid, false, NoOpUnblockArchiveCallback)
        }
    }
}

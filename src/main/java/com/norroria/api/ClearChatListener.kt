/*
 * Stanza callback for clearing one chat: on success it clears the user's local messages through
 * ChatManager, passing the starred-message flag along, then reports the success text; on failure
 * it reports the failure text, both on the UI thread.
 */
package com.norroria.api

import com.norroria.runOnUiThread
import com.norroria.xmpp.StanzaResponseListener

internal class ClearChatListener(
    private val clearChatExceptStarredMessages: Boolean,
    private val toJid: String,
    private val listener: ChatActionListener,
    private val clearChatSuccess : String,
    private val clearChatFailure : String
): StanzaResponseListener {
    override fun onSuccess(response: Any?) {
        ChatManager.clearMessagesOfUser(clearChatExceptStarredMessages, toJid)
        runOnUiThread {
            listener.onResponse(true, clearChatSuccess)
        }
    }

    override fun onFailure(message: String) {
        runOnUiThread {
            listener.onResponse(false, clearChatFailure)
        }
    }
}

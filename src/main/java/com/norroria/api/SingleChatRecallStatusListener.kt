/*
 * Reacts to the reply for a single-chat recall status stanza: success only logs the message ids,
 * while failure passes the marked messages, jid, chat type and deleted list to
 * ChatManager.recallForEachJid with false last.
 */
package com.norroria.api

import com.norroria.TAG
import com.norroria.flycommons.LogMessage
import com.norroria.flydatabase.model.Message
import com.norroria.xmpp.StanzaResponseListener
import kotlin.jvm.internal.Ref

internal class SingleChatRecallStatusListener (
    private val messageIdListString: String,
    private val markedMessages: List<Message>,
    private val toJid: String,
    private val chatType: String,
    private val deletedMessageList: Ref.ObjectRef<ArrayList<Message>>
): StanzaResponseListener {
    override fun onSuccess(response: Any?) {
        LogMessage.d(TAG, "#chat sendRecallStatusForSingleChat success for messageId: $messageIdListString")
    }
    override fun onFailure(message: String) {
        // deletedMessageList.element is read only now, when the failure arrives, not at
        // construction.
        ChatManager.recallForEachJid(markedMessages, toJid, chatType, deletedMessageList.element, false)
        LogMessage.e(TAG, "#chat sendRecallStatusForSingleChat failure for messageId: $messageIdListString")
    }
}

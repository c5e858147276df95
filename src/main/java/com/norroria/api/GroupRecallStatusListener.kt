/*
 * Handles the reply to a group recall status stanza: success is only logged, while failure hands
 * the marked messages to ChatManager.recallForEachJid with true as the last argument.
 */
package com.norroria.api

import com.norroria.TAG
import com.norroria.flycommons.LogMessage
import com.norroria.flydatabase.model.Message
import com.norroria.xmpp.StanzaResponseListener
import kotlin.jvm.internal.Ref

internal class GroupRecallStatusListener (
private val messageIdListString: String,
private val markedMessages: List<Message>,
private val toJid: String,
private val chatType: String,
private val deletedMessageList: Ref.ObjectRef<ArrayList<Message>>
    ): StanzaResponseListener {
    override fun onSuccess(response: Any?) {
        LogMessage.d(TAG, "#group sendGroupRecallStatus success for messageId: $messageIdListString")
    }
    override fun onFailure(message: String) {
        // The deleted list is read from the shared Ref when the failure arrives, so changes made
        // after construction are seen.
        ChatManager.recallForEachJid(markedMessages, toJid, chatType, deletedMessageList.element,true)
        LogMessage.e(TAG, "#group sendGroupRecallStatus failure for messageId: $messageIdListString")
    }
}

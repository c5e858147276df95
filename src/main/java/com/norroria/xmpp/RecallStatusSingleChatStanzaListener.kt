/*
 * Handles the reply to a single-chat recall status message. It logs the message id and recipient,
 * then always reports success, regardless of what the reply contains.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

class RecallStatusSingleChatStanzaListener(private val messageId: String, private val toUser: String, private val listener: StanzaResponseListener) :  StanzaListener{
    override fun processStanza(packet: Stanza?) {
        LogMessage.d(
            XMPPController.TAG,
            "Message Response received for sendRecallStatusForSingleChat() messageId: $messageId toUser: $toUser"
        )
        listener.onSuccess()
    }
}

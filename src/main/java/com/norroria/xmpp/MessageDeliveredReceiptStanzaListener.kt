/*
 * Handles the acknowledgement for a delivered receipt. It logs the message id and recipient, then
 * reports success to the listener if one was given, without inspecting the reply.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

class MessageDeliveredReceiptStanzaListener(private val messageId: String, private val toUser: String,private val listener: StanzaResponseListener?): StanzaListener {
    override fun processStanza(packet: Stanza?) {
        LogMessage.d(
            XMPPController.TAG,
            "Acknowledgement Message Response received for sendMessageDeliveredReceipt() messageId: $messageId toUser: $toUser"
        )
        listener?.onSuccess()
    }
}

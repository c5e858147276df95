/*
 * Handles the acknowledgement for a read receipt. It logs the message id and recipient, then
 * reports success to the listener if one exists, ignoring the reply's content.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

class MessageReadReceiptStanzaListener(private val messageId: String, private val toUser: String,private val listener: StanzaResponseListener?) :  StanzaListener{
    override fun processStanza(packet: Stanza?) {
        LogMessage.d(
            XMPPController.TAG,
            "Acknowledgement Message Response received for sendMessageReadReceipt() messageId: $messageId toUser: $toUser"
        )
        listener?.onSuccess()
    }
}

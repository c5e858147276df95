/*
 * Calls onSuccess for every reply to the clear-message IQ, error replies included, because the
 * stanza is never inspected. jid is used only in the log line.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

internal class SendClearMessageListener(private val jid: String, private val listener: StanzaResponseListener) : StanzaListener {
    override fun processStanza(stanza: Stanza?) {
        LogMessage.d(XMPPController.TAG, "sendClearMessage IQ for jid: $jid response received")
        listener.onSuccess()
    }
}

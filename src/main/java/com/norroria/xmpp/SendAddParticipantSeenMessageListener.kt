/*
 * Treats any reply to the add-participant seen IQ as success, because processStanza never looks at
 * the stanza, which may even be null.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

internal class SendAddParticipantSeenMessageListener(private val jid: String, private val listener: StanzaResponseListener?) : StanzaListener {
    override fun processStanza(stanza: Stanza?) {
        LogMessage.d(XMPPController.TAG, "sendAddParticipantSeenMessage IQ for jid: $jid response received")
        // When the listener is null, the notification does nothing.
        listener?.onSuccess()
    }
}

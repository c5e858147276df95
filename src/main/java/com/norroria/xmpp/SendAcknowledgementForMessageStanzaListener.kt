/*
 * A shared stateless listener for replies to the message acknowledgement IQ. It only logs whether
 * the reply was an error or a success and reports to no caller.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Stanza

internal object SendAcknowledgementForMessageStanzaListener : StanzaListener {

    override fun processStanza(stanza: Stanza) {
        val iq = stanza as IQ
        // Error replies are only logged; nothing here retries the acknowledgement.
        if (IQ.Type.error == iq.type) {
            LogMessage.d(XMPPController.TAG, "#MessageAcknowledgement IQ response Error")
        } else {
            LogMessage.d(XMPPController.TAG, "#MessageAcknowledgement IQ response received")
        }
    }
}

/*
 * A shared stateless listener for replies to the message acknowledgement IQ. It only logs whether
 * the reply was an error or a success and reports to no caller.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import com.norroria.shadow.xmpp.smack.StanzaListener
import com.norroria.shadow.xmpp.smack.packet.IQ
import com.norroria.shadow.xmpp.smack.packet.Stanza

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

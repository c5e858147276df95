/*
 * Passes the reply to a delete-call-log IQ on to the listener, choosing success or failure from
 * the IQ type.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Stanza

internal class SendDeleteCallLogListener(
    private val listener: StanzaResponseListener
) : StanzaListener {
    override fun processStanza(stanza: Stanza) {
        // A reply that is not an IQ fails this cast and throws out of processStanza.
        val iq = stanza as IQ
        if (iq.type == IQ.Type.error) {
            LogMessage.d(XMPPController.TAG, "#DeleteCallLog sendDeleteCallLog IQ response Error")
            // On failure, the server's descriptive error text (or the error condition when no text
            // is given) is forwarded, unlike the group listeners, which use a fixed localized string.
            listener.onFailure(iq.error.descriptiveText ?: iq.error.condition.toString())
        } else {
            LogMessage.d(XMPPController.TAG, "#DeleteCallLog sendDeleteCallLog IQ response received")
            listener.onSuccess()
        }
    }

}

/*
 * Calls onSuccess with no arguments for every reply to the delete-message IQ, because the stanza,
 * which may be null, is never examined.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

internal class SendDeleteMessageListener(private val listener: StanzaResponseListener) : StanzaListener {
    override fun processStanza(stanza: Stanza?) {
        LogMessage.d(XMPPController.TAG, "sendDeleteMessage IQ response received")
        listener.onSuccess()
    }

}

/*
 * Handles a make-admin group reply by logging the sender and passing the reply's result to
 * onSuccess. The IQ type is not checked, and a stanza that is not a ResponseIQGroup throws out of
 * processStanza.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza
import com.norroria.xmpp.chat.iqresponse.ResponseIQGroup

internal class XMPPControllerMakeAdminListener(private val listener: StanzaResponseListener) : StanzaListener {
    override fun processStanza(stanza: Stanza) {
        val iq = stanza as ResponseIQGroup
        LogMessage.d(
            XMPPController.TAG,
            "#group#admin makeAdmin IQ response from: " + iq.from
        )
        listener.onSuccess(iq.result)
    }
}

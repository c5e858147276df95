/*
 * Handles the reply to an unblock-contact IQ. An error-typed reply passes the error's descriptive
 * text to the failure callback, any other type counts as success, and both paths log the jid.
 */
package com.norroria.xmpp

import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Stanza

class UnBlockContactStanzaListener(private val jid: String, private val listener: StanzaResponseListener?): StanzaListener {
    override fun processStanza(packet: Stanza?) {
        val iq = packet as IQ
        if ((IQ.Type.error == iq.type)) {
            LogMessage.d(
                XMPPController.TAG,
                "UnBlock Contact IQ : Jid => $jid Result => Error"
            )
            CallLogger.callTestingLog("#block unblockcontact iq failure")
            listener?.onFailure(iq.error.descriptiveText ?: "")

        } else {
            LogMessage.d(
                XMPPController.TAG,
                "UnBlock Contact IQ : Jid => $jid Result => Success"
            )
            CallLogger.callTestingLog("#block unblockcontact iq success")
            listener?.onSuccess()
        }
        // Runs on both outcomes, after the listener is told, so the carbon request handler is set
        // up with false whatever the result.
        FlyXMPP.setUpCarbonIQRequestHandler(false)
    }
}

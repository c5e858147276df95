/*
 * Handles the reply to a block-contact IQ for one JID. An error-typed IQ is a failure carrying its
 * descriptive text, and any other type is a bare success. Each outcome is written to both the SDK
 * log and the call-testing log.
 */
package com.norroria.xmpp

import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Stanza

internal class XMPPControllerBlockContactListener(
    private val jid: String, private val listener: StanzaResponseListener?
) : StanzaListener {
    override fun processStanza(stanza: Stanza) {
        val iqPacket = stanza as IQ
        if (IQ.Type.error == iqPacket.type) {
            LogMessage.d(
                XMPPController.TAG,
                "Block Contact IQ : Jid => $jid Result => Error"
            )
            CallLogger.callTestingLog("#block BlockContact iq failure")
            listener?.onFailure(iqPacket.error.descriptiveText ?: "")
        } else {
            LogMessage.d(
                XMPPController.TAG,
                "Block Contact IQ : Jid => $jid Result => Success"
            )
            CallLogger.callTestingLog("#block BlockContact iq Success")
            listener?.onSuccess()
        }
        // This runs after either outcome, so the carbon IQ request handler is set up with true on
        // both the success path and the error path.
        FlyXMPP.setUpCarbonIQRequestHandler(true)
    }


}

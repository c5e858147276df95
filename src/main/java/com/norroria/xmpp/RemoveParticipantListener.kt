/*
 * Handles the server's reply to a group remove-participant IQ and reports the outcome to the
 * caller's StanzaResponseListener. groupJid is used only in the log lines.
 */
package com.norroria.xmpp

import com.norroria.R
import com.norroria.flycommons.FlyCommons
import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Stanza
import com.norroria.xmpp.chat.iqresponse.ResponseIQGroup

internal class RemoveParticipantListener(
    private val groupJid: String,
    private val listener: StanzaResponseListener
) : StanzaListener {
    override fun processStanza(stanza: Stanza) {
        try {
            // The cast expects a ResponseIQGroup. Any other reply type throws here, and the catch
            // below turns that into an onFailure call.
            val mIq = stanza as ResponseIQGroup
            if (IQ.Type.error == mIq.type) {
                LogMessage.d(
                    XMPPController.TAG,
                    "#group removeParticipant IQ response failure groupJid => $groupJid"
                )
                // An error-type reply produces a fixed localized message, not the server's own
                // error text.
                listener.onFailure(FlyCommons.applicationContext.getString(R.string.fly_error_iq_error_response))
            } else {
                LogMessage.d(
                    XMPPController.TAG,
                    "#group removeParticipant IQ response success groupJid => $groupJid"
                )
                // On success, the parsed result of the group response is passed through unchanged.
                listener.onSuccess(mIq.result)
            }
        } catch (e: Exception){
            LogMessage.e(XMPPController.TAG,"#group removeParticipant IQ response failure groupJid => $groupJid")
            listener.onFailure(e.localizedMessage!!)
            // The full exception is logged only after the caller has been notified.
            LogMessage.e(XMPPController.TAG, e)
        }
    }
}

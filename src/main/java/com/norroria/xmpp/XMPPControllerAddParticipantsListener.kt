/*
 * Relays the server's reply to an add-participants group request to a StanzaResponseListener,
 * tagging each log line with the group JID it was built with. processStanza treats an IQ of type
 * error as a failure with a localized resource message, and treats any other type as a success
 * that carries the response's result.
 */
package com.norroria.xmpp

import com.norroria.R
import com.norroria.flycommons.FlyCommons
import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Stanza
import com.norroria.xmpp.chat.iqresponse.ResponseIQGroup

internal class XMPPControllerAddParticipantsListener(
    private val groupJid: String, private val listener: StanzaResponseListener
) : StanzaListener {
    /**
     * A stanza that is not a ResponseIQGroup makes the cast throw. The catch block then reports it
     * as a failure with the exception's message.
     */
    override fun processStanza(packet: Stanza) {
        try {
            val responseIQ = packet as ResponseIQGroup
            if (IQ.Type.error == responseIQ.type) {
                LogMessage.d(
                    XMPPController.TAG,
                    "#group addParticipants IQ response failure groupJid => $groupJid"
                )
                listener.onFailure(FlyCommons.applicationContext.getString(R.string.fly_error_iq_error_response))
            } else {
                LogMessage.d(
                    XMPPController.TAG,
                    "#group addParticipants IQ response success groupJid => $groupJid"
                )
                listener.onSuccess(responseIQ.result)

            }

        } catch (exception: Exception) {

            LogMessage.d(
                XMPPController.TAG,
                "#group addParticipants IQ response failure groupJid => $groupJid"
            )
            LogMessage.e(XMPPController.TAG, exception)
            listener.onFailure(exception.localizedMessage!!)

        }
    }
}

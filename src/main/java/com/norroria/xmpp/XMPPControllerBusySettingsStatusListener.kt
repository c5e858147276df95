/*
 * Reads the user's busy-status setting from a query reply and hands it to an optional listener.
 * The reply is logged first. An error-typed IQ then reports the server's error text, while any
 * other type is packed into a map for onSuccess. A stanza of another class, or any exception along
 * the way, reaches onFailure with the exception message.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Stanza
import com.norroria.xmpp.chat.iqresponse.ResponseBusySettingsStatus

internal class XMPPControllerBusySettingsStatusListener(
    private val listener: StanzaResponseListener?
) : StanzaListener {
    override fun processStanza(stanza: Stanza) {
        try {
            LogMessage.e(
                XMPPController.TAG,
                "Busy settings status=>" + (stanza as ResponseBusySettingsStatus).busySettingsStatus + ",Busy message=>" + stanza.busyMessage
            )
            if (IQ.Type.error == (stanza as ResponseBusySettingsStatus).type) {
                LogMessage.d(
                    XMPPController.TAG,
                    "Busy Settings Status IQ Result => Error"
                )
                listener?.onFailure((stanza as ResponseBusySettingsStatus).error.descriptiveText)
            } else {
                LogMessage.d(
                    XMPPController.TAG,
                    "Busy Settings Status IQ Result => Success"
                )
                // A new map is built for each reply, and callers read the values back by the fixed
                // keys busy_status and busy_message.
                val busySettings = HashMap<String, String>()
                busySettings["busy_status"] = stanza.busySettingsStatus
                busySettings["busy_message"] = stanza.busyMessage
                listener?.onSuccess(busySettings)
            }
        } catch (e: Exception) {
            LogMessage.e(XMPPController.TAG, e)
            listener?.onFailure(e.message!!)
        }
    }
}

/*
 * Turns the reply to an archived-settings status query into a callback on an optional listener. An
 * error-typed IQ reports the stanza's error text; otherwise the parsed archivedSettingsStatus goes
 * to onSuccess. With a null listener the reply is only logged.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Stanza
import com.norroria.xmpp.chat.iqresponse.ResponseArchivedSettingsStatus

internal class XMPPControllerArchivedSettingsStatusListener(
    private val listener: StanzaResponseListener?
) : StanzaListener {
    override fun processStanza(stanza: Stanza) {
        try {
            if (IQ.Type.error == (stanza as ResponseArchivedSettingsStatus).type) {
                LogMessage.d(
                    XMPPController.TAG,
                    "Archived Settings Status IQ Result => Error"
                )
                listener?.onFailure((stanza as ResponseArchivedSettingsStatus).error.descriptiveText)
            } else {
                LogMessage.d(
                    XMPPController.TAG,
                    "Archived Settings Status IQ Result => Success"
                )
                // The cast in the condition above smart-casts stanza, so it can be read as
                // ResponseArchivedSettingsStatus here without a second cast.
                listener?.onSuccess(stanza.archivedSettingsStatus)
            }
        } catch (e: Exception) {
            LogMessage.e(XMPPController.TAG, e)
            listener?.onFailure(e.message!!)
        }
    }
}

/*
 * Reports whether a create-group IQ succeeded, answering with the CreateGroupModel supplied at
 * construction rather than with data from the reply. processStanza only delegates to
 * parseUpdateResult. There, an error-typed ResponseIQGroup gives a localized failure message, and
 * a stanza of another class fails through the caught cast exception.
 */
package com.norroria.xmpp

import com.norroria.R
import com.norroria.flycommons.FlyCommons
import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Stanza
import com.norroria.xmpp.chat.iqresponse.ResponseIQGroup
import com.norroria.xmpp.chat.models.CreateGroupModel

class XMPPControllerCreateGroupListener(
    private val listener: StanzaResponseListener, private val createGroupModel: CreateGroupModel
) : StanzaListener {
    private fun parseUpdateResult(packet: Stanza?) {
        try {
            val createGroupResponse = packet as ResponseIQGroup
            if (IQ.Type.error == createGroupResponse.type) {
                listener.onFailure(FlyCommons.applicationContext.getString(R.string.fly_error_iq_error_response))
            } else {
                // On success the caller's own model is echoed back unchanged.
                listener.onSuccess(createGroupModel)
            }
        } catch (exception: Exception) {
            LogMessage.e(XMPPController.TAG, exception)
            listener.onFailure(exception.localizedMessage!!)
        }
    }

    override fun processStanza(stanza: Stanza) {
        parseUpdateResult(stanza)
    }
}

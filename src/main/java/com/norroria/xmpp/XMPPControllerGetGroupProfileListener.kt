/*
 * Delivers a group's profile, fetched by IQ, to a listener. Success depends on whether the reply
 * carries groupVard, not on the IQ type. A missing profile gives a localized failure message, and
 * a cast or other exception reports its message.
 */
package com.norroria.xmpp

import com.norroria.R
import com.norroria.flycommons.FlyCommons
import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza
import com.norroria.xmpp.chat.iqresponse.ResponseIQGroup

internal class XMPPControllerGetGroupProfileListener(
    private val groupJid: String,
    private val listener: StanzaResponseListener
) : StanzaListener {
    override fun processStanza(stanza: Stanza) {
        try {
            val iq = stanza as ResponseIQGroup
            val groupProfile = iq.groupVard
            if (groupProfile != null) {
                LogMessage.d(
                    XMPPController.TAG,
                    "#group #profile getGroupProfile IQ response success groupJid => $groupJid"
                )

                // The profile's groupId is overwritten with the JID this listener was built for,
                // so the caller always gets it set, even if the parsed profile did not carry it.
                groupProfile.groupId = groupJid
                listener.onSuccess(groupProfile)
            } else {
                LogMessage.d(
                    XMPPController.TAG,
                    "#group #profile getGroupProfile IQ response failure groupJid => $groupJid"
                )
                listener.onFailure(FlyCommons.applicationContext.getString(R.string.fly_error_iq_error_response))
            }
        } catch (exception: Exception) {
            listener.onFailure(exception.localizedMessage!!)
            LogMessage.e(XMPPController.TAG, exception)
        }
    }
}

/*
 * Turns the reply to a group revoke-admin IQ into either an onSuccess or an onFailure call on the
 * given listener.
 */
package com.norroria.xmpp

import com.norroria.R
import com.norroria.flycommons.FlyCommons
import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.packet.IQ
import com.norroria.xmpp.chat.iqresponse.ResponseIQGroup

internal class RevokeAdminListener(
    private val groupJid: String,
    private val listener: StanzaResponseListener
) : StanzaListener {
    override fun processStanza(stanza: Stanza) {
        // A refused request comes back as an error IQ without a group response, so only a result
        // is read as a ResponseIQGroup.
        val mIq = stanza as IQ
        if (IQ.Type.error == mIq.type) {
            LogMessage.e(
                XMPPController.TAG,
                "#group revokeAdminAccess IQ response failure groupJid => $groupJid"
            )
            listener.onFailure(FlyCommons.applicationContext.getString(R.string.fly_error_iq_error_response))
        } else {
            // The success log prints the reply's sender, not the stored groupJid.
            LogMessage.d(XMPPController.TAG, "#group revokeAdminAccess IQ response success groupJid => ${mIq.from}")
            listener.onSuccess((mIq as ResponseIQGroup).result)
        }
    }
}

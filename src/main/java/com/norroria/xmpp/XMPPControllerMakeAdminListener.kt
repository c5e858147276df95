/*
 * Handles a make-admin group reply by logging the sender and passing the reply's result to
 * onSuccess. A refused request comes back as an error IQ without a group response, and is passed
 * to onFailure.
 */
package com.norroria.xmpp

import com.norroria.R
import com.norroria.flycommons.FlyCommons
import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Stanza
import com.norroria.xmpp.chat.iqresponse.ResponseIQGroup

internal class XMPPControllerMakeAdminListener(private val listener: StanzaResponseListener) : StanzaListener {
    override fun processStanza(stanza: Stanza) {
        val iq = stanza as IQ
        LogMessage.d(
            XMPPController.TAG,
            "#group#admin makeAdmin IQ response from: " + iq.from
        )
        if (IQ.Type.error == iq.type) listener.onFailure(FlyCommons.applicationContext.getString(R.string.fly_error_iq_error_response))
        else listener.onSuccess((iq as ResponseIQGroup).result)
    }
}

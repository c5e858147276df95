/*
 * Answers a get-message IQ for a listener. An error-typed reply, or one without a messageModel,
 * gives onFailure with a fixed text; otherwise the whole ResponseGetMessage goes to onSuccess.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Stanza
import com.norroria.xmpp.chat.iqresponse.ResponseGetMessage

internal class XMPPControllerGetMessageByListener(private val listener: StanzaResponseListener) :
    StanzaListener {
    override fun processStanza(stanza: Stanza) {
        try {
            val response = stanza as ResponseGetMessage
            if (IQ.Type.error == (stanza as ResponseGetMessage).type || response?.messageModel == null) {
                listener.onFailure("getMessage IQ Result => Error")
            } else {
                listener.onSuccess(response)
            }

        } catch (e: Exception) {
            // An exception here is logged and reported to the listener as a failure.
            LogMessage.e(XMPPController.TAG, e)
            listener.onFailure("getMessage IQ Result => Error")
        }
    }
}

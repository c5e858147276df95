/*
 * Hands the recent chats returned for a topic-based query to an optional listener. An error-typed
 * reply, or one whose recentChats is null, fails with a fixed message. Any other reply passes the
 * list to onSuccess, and the list is also written to the debug log.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Stanza
import com.norroria.xmpp.chat.iqresponse.ResponseTopicIdBasedRecentChatList

internal class XMPPControllerGetRecentChatByTopicIdListener(
    private val listener: StanzaResponseListener?
) : StanzaListener {
    override fun processStanza(stanza: Stanza) {
        try {
            val iq = stanza as ResponseTopicIdBasedRecentChatList
            if (IQ.Type.error == (stanza as ResponseTopicIdBasedRecentChatList).type || iq.recentChats == null) {
                LogMessage.d(
                    XMPPController.TAG,
                    "getTopicIdRecentChat List IQ Result => Error"
                )
                listener?.onFailure("getTopicBasedRecentChat List IQ Result => Error")
            } else {
                LogMessage.d(
                    XMPPController.TAG,
                    "getTopicIdRecentChat List IQ Result => Success" + iq.recentChats
                )
                listener?.onSuccess(iq.recentChats)
            }
        } catch (e: Exception) {
            // A cast or other exception is logged and reported to the listener as a failure.
            LogMessage.e(XMPPController.TAG, e)
            listener?.onFailure("getTopicBasedRecentChat List IQ Result => Error")
        }
    }
}

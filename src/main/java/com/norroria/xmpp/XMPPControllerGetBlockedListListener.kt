/*
 * Passes the blocked users' JIDs from a block-list reply to the listener. The IQ type is never
 * inspected, so any ResponseBlockList counts as success. Only a stanza of another class, caught as
 * a cast exception, reaches onFailure.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza
import com.norroria.xmpp.chat.iqresponse.ResponseBlockList

internal class XMPPControllerGetBlockedListListener(private val listener: StanzaResponseListener) :
    StanzaListener {
    override fun processStanza(stanza: Stanza) {
        try {
            val blockList = stanza as ResponseBlockList
            listener.onSuccess((blockList).blockedUsersJid)
        } catch (e: Exception) {
            LogMessage.e(XMPPController.TAG, e)
            listener.onFailure(e.localizedMessage!!)
        }
    }
}

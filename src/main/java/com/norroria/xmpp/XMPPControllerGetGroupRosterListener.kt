/*
 * Single shared handler for group roster replies. It serializes the stanza to XML under the
 * jabber:iq:mixgroupchat namespace and passes the text to XmppUtils.parseResult; failures are only
 * logged.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza
import com.norroria.xmpp.chat.utils.XmppUtils

internal object XMPPControllerGetGroupRosterListener : StanzaListener {
    override fun processStanza(packet: Stanza) {
        try {
            val response = packet.toXML("jabber:iq:mixgroupchat").toString()
            XmppUtils.parseResult(response)
        } catch (exception: Exception) {
            LogMessage.e(XMPPController.TAG, exception)
        }
    }
}

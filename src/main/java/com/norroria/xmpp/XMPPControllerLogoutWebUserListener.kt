/*
 * Shared handler for the reply to a web-user logout IQ. It only writes the reply to the verbose
 * log and triggers no further action.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

internal object XMPPControllerLogoutWebUserListener : StanzaListener {
    override fun processStanza(packet: Stanza) {
        LogMessage.v(XMPPController.TAG, "logoutWebUser iq callback: $packet")
    }
}

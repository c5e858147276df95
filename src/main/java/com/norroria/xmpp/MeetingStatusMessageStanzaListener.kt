/*
 * One shared listener for meeting status message replies; it only logs that a reply arrived and
 * notifies nobody.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

object MeetingStatusMessageStanzaListener : StanzaListener {
    override fun processStanza(packet: Stanza?) {
        LogMessage.d(XMPPController.TAG, "#avcall sendMeetingStatusMessage IQ response received")
    }
}

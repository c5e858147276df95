/*
 * Reacts to a group recall status reply by logging it and then always reporting success, whatever
 * the reply holds.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

class GroupRecallStatusStanzaListener (private val listener: StanzaResponseListener) : StanzaListener {
    override fun processStanza(packet: Stanza?) {
        LogMessage.d(XMPPController.TAG, "sendGroupRecallStatus IQ response received")
        listener.onSuccess()
    }

}

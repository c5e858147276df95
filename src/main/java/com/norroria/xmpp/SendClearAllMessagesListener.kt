/*
 * A stateless object that only logs that a reply to the clear-all-messages IQ arrived. It never
 * checks the reply's type and notifies no caller.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

internal object SendClearAllMessagesListener : StanzaListener {

    override fun processStanza(stanza: Stanza?) {
        LogMessage.d(XMPPController.TAG, "#chat#group sendClearAllMessages IQ response received")
    }
}

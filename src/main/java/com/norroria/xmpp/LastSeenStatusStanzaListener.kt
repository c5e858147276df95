/*
 * Reports success to an optional listener when a last-seen status reply arrives; a null listener
 * makes this a no-op.
 */
package com.norroria.xmpp

import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

class LastSeenStatusStanzaListener(private val listener: StanzaResponseListener?) : StanzaListener{
    override fun processStanza(packet: Stanza?) {
        listener?.onSuccess()
    }
}

/*
 * On an archive or unarchive chat reply, it reports success before logging, whatever the reply
 * holds.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

class ArchiveUnArchiveChatStanzaListener(private val listener: StanzaResponseListener) : StanzaListener{
    override fun processStanza(packet: Stanza?) {
        listener.onSuccess()
        LogMessage.d(XMPPController.TAG, "Archive/UnArchive IQ response received")
    }
}

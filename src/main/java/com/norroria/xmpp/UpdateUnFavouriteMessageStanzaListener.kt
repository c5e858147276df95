/*
 * On an unfavourite-message reply, it reports success and then logs, without checking whether the
 * reply is an error.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

class UpdateUnFavouriteMessageStanzaListener(private val listener: StanzaResponseListener) : StanzaListener {
    override fun processStanza(packet: Stanza?) {
        listener.onSuccess()
        LogMessage.d(XMPPController.TAG, "updateUnFavouriteMessage IQ response received")
    }
}

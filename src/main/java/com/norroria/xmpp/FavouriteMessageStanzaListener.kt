/*
 * On a favourite-message reply, it always reports success first and then logs; the stanza itself
 * is never inspected.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

class FavouriteMessageStanzaListener(private val listener: StanzaResponseListener) :StanzaListener {
    override fun processStanza(packet: Stanza?) {
        listener.onSuccess()
        LogMessage.d(XMPPController.TAG, "setFavouriteMessage IQ response received")
    }
}

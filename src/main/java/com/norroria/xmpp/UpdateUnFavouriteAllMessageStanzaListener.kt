/*
 * Turns the reply to an unfavourite-all IQ into a listener callback, handling both unparsed and
 * parsed IQ replies.
 */
package com.norroria.xmpp

import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.packet.UnparsedIQ

class UpdateUnFavouriteAllMessageStanzaListener(private val listener: StanzaResponseListener) : StanzaListener {
    override fun processStanza(packet: Stanza?) {
        if (packet is UnparsedIQ) {
            val content = packet.content
            // Unparsed replies are judged by raw text: content holding both a query element and
            // type='error' fails, anything else succeeds.
            if (content.contains("<query") && content.contains("type='error'")) {
                listener.onFailure("updateUnFavouriteAllMessage IQ response failure")
            } else {
                listener.onSuccess()
            }
        } else if (packet is IQ) {
            // A parsed error reply reports the error text and returns before the success call;
            // stanzas of neither kind trigger no callback.
            when(packet.type) {
                IQ.Type.error -> {
                    val error = packet.error.toString()
                    listener.onFailure(error)
                    return
                }
                else -> {
                }
            }
            listener.onSuccess()
        }
    }
}

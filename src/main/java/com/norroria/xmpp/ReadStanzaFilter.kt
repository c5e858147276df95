/*
 * Accepts a stanza only when its receipts acknowledge element has type "seen" and an id equal to
 * the given message id; a missing element means rejection.
 */
package com.norroria.xmpp

import org.jivesoftware.smack.filter.StanzaFilter
import org.jivesoftware.smack.packet.Stanza
import com.norroria.xmpp.chat.iqresponse.ResponseIQAcknowledge

class ReadStanzaFilter(private val messageId: String) :StanzaFilter {
    override fun accept(stanza: Stanza?): Boolean {
        val responseIQAcknowledge = (stanza as Stanza).getExtension<ResponseIQAcknowledge>("acknowledge", "urn:xmpp:receipts")
        return responseIQAcknowledge?.type == "seen" && responseIQAcknowledge.id == messageId
    }
}

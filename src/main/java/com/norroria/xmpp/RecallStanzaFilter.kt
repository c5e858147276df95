/*
 * Accepts a stanza only when its receipts acknowledge element has type "recall" and an id matching
 * the given message id; stanzas lacking that element are rejected.
 */
package com.norroria.xmpp

import org.jivesoftware.smack.filter.StanzaFilter
import org.jivesoftware.smack.packet.Stanza
import com.norroria.xmpp.chat.iqresponse.ResponseIQAcknowledge

class RecallStanzaFilter(private val messageId: String) :StanzaFilter {
    override fun accept(stanza: Stanza?): Boolean {
        val responseIQAcknowledge = (stanza as Stanza).getExtension<ResponseIQAcknowledge>("acknowledge", "urn:xmpp:receipts")
        return responseIQAcknowledge?.type == "recall" && responseIQAcknowledge.id == messageId
    }
}

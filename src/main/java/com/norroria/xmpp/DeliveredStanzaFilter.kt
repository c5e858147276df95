/*
 * Accepts a stanza only when it carries a receipts acknowledge element of type "delivered" whose
 * id equals the given message id; stanzas without that element are rejected.
 */
package com.norroria.xmpp

import org.jivesoftware.smack.filter.StanzaFilter
import org.jivesoftware.smack.packet.Stanza
import com.norroria.xmpp.chat.iqresponse.ResponseIQAcknowledge

class DeliveredStanzaFilter (private val messageId: String) :StanzaFilter{
    override fun accept(stanza: Stanza?): Boolean {
        val responseIQAcknowledge = (stanza as Stanza).getExtension<ResponseIQAcknowledge>("acknowledge", "urn:xmpp:receipts")
        return responseIQAcknowledge?.type == "delivered" && responseIQAcknowledge.id == messageId
    }
}

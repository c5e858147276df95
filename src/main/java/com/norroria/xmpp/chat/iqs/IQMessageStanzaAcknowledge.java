/*
 * Builds a set IQ in the message ack namespace carrying the acknowledged stanza id as the id
 * attribute of the query child.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Tells the server that message stanza stanzaId was received and handled. */
public class IQMessageStanzaAcknowledge extends IQ {
    private final String stanzaId;

    public IQMessageStanzaAcknowledge(String stanzaId) {
        super("query", "urn:xmpp:norroria:ack:message");
        this.stanzaId = stanzaId;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // This id attribute is on query, separate from the IQ's own stanza id.
        xml.optAttribute("id", stanzaId);
        xml.setEmptyElement();
        return xml;
    }
}

/*
 * Builds a set IQ in the mute ack namespace with the acknowledged stanza id as the query's id
 * attribute, mirroring the message acknowledgement except for the namespace.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Tells the server that mute notice stanzaId was received and handled. */
public class IQMuteUnMuteAcknowledge extends IQ {
    private final String stanzaId;

    public IQMuteUnMuteAcknowledge(String stanzaId) {
        super("query", "urn:xmpp:norroria:ack:mute");
        this.stanzaId = stanzaId;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // A null stanzaId sends an empty query with no id.
        xml.optAttribute("id", stanzaId);
        xml.setEmptyElement();
        return xml;
    }
}

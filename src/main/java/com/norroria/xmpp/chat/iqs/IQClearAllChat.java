/*
 * Builds a set IQ in the clear namespace whose fixed type attribute clear_all selects bulk
 * clearing, narrowed by an optional chat_type.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Clears all conversations of chatType. */
public class IQClearAllChat extends IQ {
    private final String chatType;

    public IQClearAllChat(String chatType) {
        super("query", "urn:xmpp:norroria:clear");
        this.chatType = chatType;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // This type attribute sits on the query child, not on the IQ stanza, so it does not clash
        // with the set type.
        xml.attribute("type", "clear_all");
        xml.optAttribute("chat_type", chatType);
        xml.setEmptyElement();
        return xml;
    }
}

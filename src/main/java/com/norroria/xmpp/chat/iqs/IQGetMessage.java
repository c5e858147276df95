/*
 * Builds a get query in the message namespace that names one message by id and chat type, both as
 * optional attributes.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Asks for one stored message. */
public class IQGetMessage extends IQ {
    private final String chatType;
    private final String messageId;

    public IQGetMessage(String chatType, String messageId) {
        super("query", "urn:xmpp:norroria:message");
        this.chatType = chatType;
        this.messageId = messageId;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Null arguments drop their attributes, leaving an empty query element.
        xml.optAttribute("chat_type", chatType);
        xml.optAttribute("message_id", messageId);
        xml.setEmptyElement();
        return xml;
    }
}

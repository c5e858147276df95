/*
 * Builds a set IQ in the clear namespace with type delete_message, naming the message id list,
 * chat type and chat jid as attributes.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Deletes messages (comma-separated ids) of the chat with jid for this user. */
public class IQDeleteMessages extends IQ {
    private final String messageIds;
    private final String chatType;
    private final String jid;

    public IQDeleteMessages(String messageIds, String chatType, String jid) {
        super("query", "urn:xmpp:norroria:clear");
        this.messageIds = messageIds;
        this.chatType = chatType;
        this.jid = jid;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Written with attribute rather than optAttribute, so this marker is present even when
        // every argument is null.
        xml.attribute("type", "delete_message");
        xml.optAttribute("message_ids", messageIds);
        xml.optAttribute("chat_type", chatType);
        xml.optAttribute("jid", jid);
        xml.setEmptyElement();
        return xml;
    }
}

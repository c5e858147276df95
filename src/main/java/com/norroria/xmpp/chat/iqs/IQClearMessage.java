/*
 * Builds a set IQ in the clear namespace with type clear_message, describing one chat by jid, chat
 * type, favourite flag, delete mode and last message id.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Clears (deletetype "1") or deletes ("0") the chat with jid up to lastMsgId. */
public class IQClearMessage extends IQ {
    private final String jid;
    private final String chatType;
    private final String favourite;
    private final String deleteType;
    private final String lastMsgId;

    public IQClearMessage(String jid, String chatType, String favourite, String deleteType, String lastMsgId) {
        super("query", "urn:xmpp:norroria:clear");
        this.jid = jid;
        this.chatType = chatType;
        this.favourite = favourite;
        this.deleteType = deleteType;
        this.lastMsgId = lastMsgId;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // The clear namespace is shared with the clear_all, delete_message and calllog requests;
        // this fixed type value is what tells them apart.
        xml.attribute("type", "clear_message");
        // Every field is optional: a null argument drops its attribute rather than sending an
        // empty value.
        xml.optAttribute("jid", jid);
        xml.optAttribute("chat_type", chatType);
        xml.optAttribute("favourite", favourite);
        xml.optAttribute("deletetype", deleteType);
        xml.optAttribute("last_msg_id", lastMsgId);
        xml.setEmptyElement();
        return xml;
    }
}

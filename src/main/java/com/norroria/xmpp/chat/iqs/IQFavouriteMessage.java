/*
 * Builds a set IQ in the favourite namespace with the favourite action, the message id and the
 * chat jid on an empty query.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Marks message messageId of the chat with jid as favourite. */
public class IQFavouriteMessage extends IQ {
    private final String messageId;
    private final String jid;

    public IQFavouriteMessage(String messageId, String jid) {
        super("query", "urn:xmpp:norroria:favourite");
        this.messageId = messageId;
        this.jid = jid;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // The unfavourite and unfavourite_all requests share this namespace; only the action value
        // selects the operation.
        xml.attribute("action", "favourite");
        xml.optAttribute("message_id", messageId);
        xml.optAttribute("jid", jid);
        xml.setEmptyElement();
        return xml;
    }
}

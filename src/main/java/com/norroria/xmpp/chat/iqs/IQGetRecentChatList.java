/*
 * Builds a get query in the recent chat namespace whose single limit attribute is passed as a
 * string and dropped when null.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Asks for the latest limit recent chats. */
public class IQGetRecentChatList extends IQ {
    private final String limit;

    public IQGetRecentChatList(String limit) {
        super("query", "urn:xmpp:norroria:recentchat");
        this.limit = limit;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("limit", limit);
        xml.setEmptyElement();
        return xml;
    }
}

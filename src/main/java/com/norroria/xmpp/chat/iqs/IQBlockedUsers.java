package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Asks for the JIDs of users who have blocked this user. */
public class IQBlockedUsers extends IQ {
    public IQBlockedUsers() {
        super("query", "urn:xmpp:blocking");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}

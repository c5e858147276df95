package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Asks for the JIDs this user has blocked (XEP-0191). */
public class IQBlockList extends IQ {
    public IQBlockList() {
        super("blocklist", "urn:xmpp:blocking");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}

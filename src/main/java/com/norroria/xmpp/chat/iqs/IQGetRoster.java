package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Asks for the contacts of this user, each with its vCard fields. */
public class IQGetRoster extends IQ {
    public IQGetRoster() {
        super("query", "jabber:iq:roster");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}

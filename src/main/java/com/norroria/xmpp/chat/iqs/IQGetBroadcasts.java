package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Asks for the broadcast lists of this user. */
public class IQGetBroadcasts extends IQ {
    public IQGetBroadcasts() {
        super("query", "jabber:iq:mod_broadcast");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}

package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Tells the addressee that this user has registered; the element is named by the caller. */
public class RegisterNotifyIQ extends IQ {
    public RegisterNotifyIQ(String element) {
        super(element, "urn:xmpp:register_update");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}

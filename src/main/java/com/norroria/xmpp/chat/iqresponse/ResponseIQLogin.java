package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.IQ;

/** The server's notice that this account is already logged in elsewhere. */
public class ResponseIQLogin extends IQ {
    public ResponseIQLogin() {
        super("query", "urn:xmpp:norroria:login");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}

package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.IQ;

/** A vCard reply or push, its fields held as JSON text and written back as <result>JSON</result>. */
public class ResponseIQGetProfile extends IQ {
    private final String result;

    public ResponseIQGetProfile(String result) {
        super("vCard", "vcard-temp");
        this.result = result;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.element("result", result);
        return xml;
    }
}

/*
 * Builds a set IQ in the web namespace with the password action and the password as a plain query
 * attribute.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Sets the password of web login. */
public class IQWebPassword extends IQ {
    private final String password;

    public IQWebPassword(String password) {
        super("query", "urn:xmpp:norroria:web");
        this.password = password;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("action", "password");
        // optAttribute XML-escapes the value and drops it when null, so a null password sends only
        // the action.
        xml.optAttribute("password", password);
        xml.setEmptyElement();
        return xml;
    }
}

/*
 * Builds a set IQ in the web namespace with the fixed logout action and the session id, which is
 * omitted when null.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Logs out web session sessionId. */
public class IQWebLogout extends IQ {
    private final String sessionId;

    public IQWebLogout(String sessionId) {
        super("query", "urn:xmpp:norroria:web");
        this.sessionId = sessionId;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // The web password request shares this namespace and differs only by its action value.
        xml.attribute("action", "logout");
        xml.optAttribute("session_id", sessionId);
        xml.setEmptyElement();
        return xml;
    }
}

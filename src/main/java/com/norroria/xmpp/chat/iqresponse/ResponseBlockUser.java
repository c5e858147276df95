/*
 * Wraps one JID as a blocking IQ child, <block xmlns='urn:xmpp:blocking'><item jid='…'/></block>.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.IQ;

/** A block of userJid (XEP-0191 block element). */
public class ResponseBlockUser extends IQ {
    private final String userJid;

    public ResponseBlockUser(String userJid) {
        super("block", "urn:xmpp:blocking");
        this.userJid = userJid;
    }

    public String getUserJid() {
        return userJid;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        // A null userJid still writes the item element, only without its jid attribute; Smack
        // appends the closing block tag after this returns.
        xml.halfOpenElement("item").optAttribute("jid", userJid).closeEmptyElement();
        return xml;
    }
}

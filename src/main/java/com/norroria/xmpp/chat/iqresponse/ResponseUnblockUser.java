/*
 * Wraps one JID as an unblocking IQ child, <unblock xmlns='urn:xmpp:blocking'><item
 * jid='…'/></unblock>, mirroring the block form.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.IQ;

/** An unblock of userJid (XEP-0191 unblock element). */
public class ResponseUnblockUser extends IQ {
    private final String userJid;

    public ResponseUnblockUser(String userJid) {
        super("unblock", "urn:xmpp:blocking");
        this.userJid = userJid;
    }

    public String getUserJid() {
        return userJid;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        // A null userJid still writes the item element without its jid attribute; Smack appends
        // the closing unblock tag after this returns.
        xml.halfOpenElement("item").optAttribute("jid", userJid).closeEmptyElement();
        return xml;
    }
}

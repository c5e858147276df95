/*
 * Builds the XEP-0191 unblock request: a set IQ whose unblock element wraps one item for the jid.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Unblocks jid (XEP-0191). */
public class IQUnblockContact extends IQ {
    private final String jid;

    public IQUnblockContact(String jid) {
        super("unblock", "urn:xmpp:blocking");
        this.jid = jid;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the opening tag so the item nests inside unblock.
        xml.rightAngleBracket();
        xml.halfOpenElement("item").attribute("jid", jid).closeEmptyElement();
        return xml;
    }
}

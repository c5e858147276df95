/*
 * Builds the XEP-0191 block request: a set IQ whose block element holds a single item naming the
 * jid.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Blocks jid (XEP-0191). */
public class IQBlockContact extends IQ {
    private final String jid;

    public IQBlockContact(String jid) {
        super("block", "urn:xmpp:blocking");
        this.jid = jid;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Ends the opening tag so the item nests inside block.
        xml.rightAngleBracket();
        xml.halfOpenElement("item").attribute("jid", jid).closeEmptyElement();
        return xml;
    }
}

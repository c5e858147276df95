/*
 * Builds a set IQ in the archive namespace that carries the chat jid and the status flag as
 * attributes; with no to address set, the user's own server handles it.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Archives (status "1") or unarchives ("0") the chat with jid. */
public class IQArchiveUnArchiveChats extends IQ {
    private final String jid;
    private final String status;

    public IQArchiveUnArchiveChats(String jid, String status) {
        super("query", "urn:xmpp:norroria:archive");
        this.jid = jid;
        this.status = status;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Both values use optAttribute, so a null jid or status is omitted rather than rejected.
        xml.optAttribute("jid", jid);
        xml.optAttribute("status", status);
        xml.setEmptyElement();
        return xml;
    }
}

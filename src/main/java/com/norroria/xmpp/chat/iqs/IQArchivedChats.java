/*
 * Builds an empty get query in the archive namespace; with no to address set, the user's own
 * server answers it.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Asks for the archived chats. */
public class IQArchivedChats extends IQ {
    public IQArchivedChats() {
        super("query", "urn:xmpp:norroria:archive");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}

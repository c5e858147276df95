/*
 * Builds an empty busy-namespace query with the default get type and no to address, so the user's
 * own server answers it.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Asks for the busy status and message. */
public class IQBusySettingsStatus extends IQ {
    public IQBusySettingsStatus() {
        super("query", "urn:xmpp:norroria:busy");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}

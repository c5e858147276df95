/*
 * Builds an empty query in the archive settings namespace, leaving the type at the IQ default of
 * get so it reads rather than changes the setting.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Asks for the archive setting. */
public class IQArchivedSettingsStatus extends IQ {
    public IQArchivedSettingsStatus() {
        super("query", "urn:xmpp:norroria:archive:settings");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}

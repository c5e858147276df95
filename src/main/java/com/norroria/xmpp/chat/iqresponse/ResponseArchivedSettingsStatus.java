/*
 * Carries the archive setting status as an IQ whose empty query element, in the archive settings
 * namespace, holds it as the status attribute.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.IQ;

/** The reply to IQArchivedSettingsStatus: "1" when archived chats stay archived, else "0". */
public class ResponseArchivedSettingsStatus extends IQ {
    private final String archivedSettingsStatus;

    public ResponseArchivedSettingsStatus(String archivedSettingsStatus) {
        super("query", "urn:xmpp:norroria:archive:settings");
        this.archivedSettingsStatus = archivedSettingsStatus;
    }

    public String getArchivedSettingsStatus() {
        return archivedSettingsStatus;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // When the status is null, no attribute is written, giving a bare <query
        // xmlns='urn:xmpp:norroria:archive:settings'/>.
        xml.optAttribute("status", archivedSettingsStatus);
        xml.setEmptyElement();
        return xml;
    }
}

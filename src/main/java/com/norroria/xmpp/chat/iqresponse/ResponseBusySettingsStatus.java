/*
 * Reply IQ whose query child carries the busy flag and message as attributes and has no content.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.IQ;

/** The reply to IQBusySettingsStatus: the busy flag ("1"/"0") and the busy message. */
public class ResponseBusySettingsStatus extends IQ {
    private final String busySettingsStatus;
    private final String busyMessage;

    public ResponseBusySettingsStatus(String busySettingsStatus, String busyMessage) {
        super("query", "urn:xmpp:norroria:busy");
        this.busySettingsStatus = busySettingsStatus;
        this.busyMessage = busyMessage;
    }

    public String getBusySettingsStatus() {
        return busySettingsStatus;
    }

    public String getBusyMessage() {
        return busyMessage;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("status", busySettingsStatus);
        xml.optAttribute("busy_message", busyMessage);
        // The attributes are written first because the start tag is still open; marking the
        // element empty lets the IQ close it with />, e.g. <query xmlns='urn:xmpp:norroria:busy'
        // status='0'/> when busyMessage is null.
        xml.setEmptyElement();
        return xml;
    }
}

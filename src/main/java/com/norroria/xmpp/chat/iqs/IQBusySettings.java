/*
 * Builds a set IQ in the busy namespace that carries the status flag and the auto-reply text as
 * attributes of an empty query element.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Turns the busy status on ("1") or off ("0") with its auto-reply message. */
public class IQBusySettings extends IQ {
    private final String status;
    private final String busyMessage;

    public IQBusySettings(String status, String busyMessage) {
        super("query", "urn:xmpp:norroria:busy");
        this.status = status;
        this.busyMessage = busyMessage;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("status", status);
        // optAttribute escapes the message text for XML and omits it when null, so a status-only
        // request can pass null here.
        xml.optAttribute("busy_message", busyMessage);
        xml.setEmptyElement();
        return xml;
    }
}

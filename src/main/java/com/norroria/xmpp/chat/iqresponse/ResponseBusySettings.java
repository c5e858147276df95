/*
 * Holds a busy-setting change as three text attributes and serializes it as one self-closing
 * extension element; the getters expose the values given to the constructor, and toXML rebuilds
 * the same element from them.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** <busy xmlns='urn:xmpp:receipts' status type busy_message/>: the busy setting changed on another session. */
public class ResponseBusySettings implements ExtensionElement {
    private final String status;
    private final String type;
    private final String busyMessage;

    public ResponseBusySettings(String status, String type, String busyMessage) {
        this.status = status;
        this.type = type;
        this.busyMessage = busyMessage;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getBusyMessage() {
        return busyMessage;
    }

    @Override
    public String getElementName() {
        return "busy";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        // The builder opens <busy xmlns='urn:xmpp:receipts' from getElementName and getNamespace,
        // so the attributes below must follow before the tag is closed.
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.optAttribute("status", status);
        xml.optAttribute("type", type);
        // Null fields are dropped, so new ResponseBusySettings("1", null, null) writes <busy
        // xmlns='urn:xmpp:receipts' status='1'/>.
        xml.optAttribute("busy_message", busyMessage);
        xml.closeEmptyElement();
        return xml;
    }
}

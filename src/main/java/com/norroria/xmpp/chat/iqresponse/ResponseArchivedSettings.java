/*
 * Holds an archive setting notice as two immutable strings and writes them as attributes of an
 * empty user_settings element in the receipts namespace.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** <user_settings xmlns='urn:xmpp:receipts' status type/>: the archive setting changed on another session. */
public class ResponseArchivedSettings implements ExtensionElement {
    private final String status;
    private final String type;

    public ResponseArchivedSettings(String status, String type) {
        this.status = status;
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getElementName() {
        return "user_settings";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // A null status or type is left out, so status 1 with a null type gives <user_settings
        // xmlns='urn:xmpp:receipts' status='1'/>.
        xml.optAttribute("status", status);
        xml.optAttribute("type", type);
        xml.closeEmptyElement();
        return xml;
    }
}

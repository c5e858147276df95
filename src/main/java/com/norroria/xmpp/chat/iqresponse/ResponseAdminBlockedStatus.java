/*
 * Holds an admin block notice as three immutable strings and writes them back as attributes of an
 * empty admin_block element in the receipts namespace.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** <admin_block xmlns='urn:xmpp:receipts' admin_blocked_status admin_blocked_jid type/>: an admin blocked or unblocked a user or group. */
public class ResponseAdminBlockedStatus implements ExtensionElement {
    private final String adminBlockedStatus;
    private final String adminBlockedJid;
    /**
     * Written as the type attribute; the getter returns it as given, with no check of its value.
     */
    private final String type;

    public ResponseAdminBlockedStatus(String adminBlockedStatus, String adminBlockedJid, String type) {
        this.adminBlockedStatus = adminBlockedStatus;
        this.adminBlockedJid = adminBlockedJid;
        this.type = type;
    }

    public String getAdminBlockedStatus() {
        return adminBlockedStatus;
    }

    public String getAdminBlockedJid() {
        return adminBlockedJid;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getElementName() {
        return "admin_block";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // Each optAttribute leaves out a null field, so with only the status s and jid j set, the
        // element is <admin_block xmlns='urn:xmpp:receipts' admin_blocked_status='s'
        // admin_blocked_jid='j'/>.
        xml.optAttribute("admin_blocked_status", adminBlockedStatus);
        xml.optAttribute("admin_blocked_jid", adminBlockedJid);
        xml.optAttribute("type", type);
        xml.closeEmptyElement();
        return xml;
    }
}

/*
 * Holds an archive change notice as three immutable strings and writes them as attributes of an
 * empty archive element. It shares the receipts namespace with the block, admin block and settings
 * notices, which differ only by element name and attributes.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** <archive xmlns='urn:xmpp:receipts' user_jid status type/>: a chat was archived or unarchived on another session. */
public class ResponseArchiveUnArchive implements ExtensionElement {
    private final String userJid;
    private final String status;
    private final String type;

    public ResponseArchiveUnArchive(String userJid, String status, String type) {
        this.userJid = userJid;
        this.status = status;
        this.type = type;
    }

    public String getUserJid() {
        return userJid;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getElementName() {
        return "archive";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // Null fields are omitted; for example, userJid u@d, status 1 and a null type give
        // <archive xmlns='urn:xmpp:receipts' user_jid='u@d' status='1'/>.
        xml.optAttribute("user_jid", userJid);
        xml.optAttribute("status", status);
        xml.optAttribute("type", type);
        xml.closeEmptyElement();
        return xml;
    }
}

/*
 * Names one chat by jid in a self-closing receipts element and writes that jid back as its single
 * attribute.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** <update_unread_count xmlns='urn:xmpp:receipts' jid/>: the unread count of chat jid was cleared on another session. */
public class ResponseUpdateUnreadCount implements ExtensionElement {
    /**
     * Identifies the chat, not a count; the element carries no number, so the new count is not
     * part of it.
     */
    private final String jid;

    public ResponseUpdateUnreadCount(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }

    @Override
    public String getElementName() {
        return "update_unread_count";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // A null jid leaves <update_unread_count xmlns='urn:xmpp:receipts'/>.
        xml.optAttribute("jid", jid);
        xml.closeEmptyElement();
        return xml;
    }
}

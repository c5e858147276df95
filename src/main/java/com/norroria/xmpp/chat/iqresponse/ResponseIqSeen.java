/*
 * Seen receipt extension that carries one message id and writes it back as a self-closing receipts
 * element.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** <seen xmlns='urn:xmpp:receipts' id/>: a seen receipt for message id. */
public class ResponseIqSeen implements ExtensionElement {
    /**
     * The receipt's only payload; no field names who saw the message.
     */
    private final String id;

    public ResponseIqSeen(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getElementName() {
        return "seen";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // A null id omits the attribute; "m1" gives <seen xmlns='urn:xmpp:receipts' id='m1'/>.
        xml.optAttribute("id", id);
        xml.closeEmptyElement();
        return xml;
    }
}

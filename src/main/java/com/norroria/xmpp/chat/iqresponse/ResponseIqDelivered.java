/*
 * Delivery receipt extension that carries one message id and writes it back as a self-closing
 * receipts element.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** <delivered xmlns='urn:xmpp:receipts' id/>: a delivery receipt for message id. */
public class ResponseIqDelivered implements ExtensionElement {
    /**
     * The receipt's only payload; no field names the sender or the recipient.
     */
    private final String id;

    public ResponseIqDelivered(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getElementName() {
        return "delivered";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // A null id omits the attribute; "m1" gives <delivered xmlns='urn:xmpp:receipts'
        // id='m1'/>.
        xml.optAttribute("id", id);
        xml.closeEmptyElement();
        return xml;
    }
}

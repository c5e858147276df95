/*
 * Carries an acknowledgement as id, recipient and type attributes on one self-closing receipts
 * element, which toXML writes back in that order.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** <acknowledge xmlns='urn:xmpp:receipts' id sent_to type/>: the server's or a peer's acknowledgement of message or receipt id. */
public class ResponseIQAcknowledge implements ExtensionElement {
    private final String id;
    /**
     * The field is sendTo, but the attribute written is sent_to.
     */
    private final String sendTo;
    private final String type;

    /**
     * All three values may be null; each missing one just drops its attribute.
     */
    public ResponseIQAcknowledge(String id, String sendTo, String type) {
        this.id = id;
        this.sendTo = sendTo;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getSendTo() {
        return sendTo;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getElementName() {
        return "acknowledge";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.optAttribute("id", id);
        xml.optAttribute("sent_to", sendTo);
        xml.optAttribute("type", type);
        // Example: ("m1", "u1", null) gives <acknowledge xmlns='urn:xmpp:receipts' id='m1'
        // sent_to='u1'/>, with type dropped because it is null.
        xml.closeEmptyElement();
        return xml;
    }
}

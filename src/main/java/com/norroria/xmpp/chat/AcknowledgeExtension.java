/*
 * Carries an acknowledgement as a Smack extension element. The constructor fixes four string
 * values, and toXML(XmlEnvironment) writes them as attributes of an empty <acknowledge/> element
 * in the urn:xmpp:receipts namespace. The other toXML overloads, getLanguage and getQName defer to
 * the interface defaults.
 */
package com.norroria.xmpp.chat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

import javax.xml.namespace.QName;

/**
 * Acknowledge extension in the receipts namespace.
 */
public class AcknowledgeExtension  implements ExtensionElement {


    /**
     * The constructor overwrites all four empty-string initializers. Only receiptStanzaId is
     * mapped from null to "", so type, time and toUser keep whatever the caller passed, including
     * null.
     */
    private String receiptStanzaId = "";
    private String type = "";
    private String time = "";
    private String toUser = "";

    /**
     * AcknowledgeExtension constructor.
     */
    public AcknowledgeExtension(String type, String receiptStanzaId, String time, String toUser) {
        this.type             = type;
        this.receiptStanzaId  = receiptStanzaId != null ? receiptStanzaId : "";
        this.time             = time;
        this.toUser           = toUser;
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
    public CharSequence toXML() {
        return ExtensionElement.super.toXML();
    }

    @Override
    public CharSequence toXML(String str) {
        return ExtensionElement.super.toXML(str);
    }

    @Override
    public CharSequence toXML(XmlEnvironment xlmEnv) {
        // Attributes are written in the fixed order id, sent_to, type, time. For example,
        // arguments ("t", "r1", "5", "u1") give id='r1' sent_to='u1' type='t' time='5' on a
        // self-closing element.
        XmlStringBuilder xmlString = new XmlStringBuilder(this);
        xmlString.attribute("id", receiptStanzaId);
        xmlString.attribute("sent_to", toUser);
        xmlString.attribute("type", type);
        xmlString.attribute("time", time);
        xmlString.closeEmptyElement();
        return xmlString;
    }


    @Override
    public String getLanguage() {
        return ExtensionElement.super.getLanguage();
    }

    @Override
    public QName getQName() {
        return ExtensionElement.super.getQName();
    }

}

/*
 * Builds a receipt status element in urn:xmpp:receipts whose element name is the status string
 * given to the constructor, with the message and group ids as attributes. All three values are
 * final, so an instance serializes the same way every time.
 */
package com.norroria.xmpp.chat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

import javax.xml.namespace.QName;

public class StatusExtension implements ExtensionElement {

    private final String status;
    private final String messageId;
    private final String groupId;


    /**
     * StatusExtension constructor.
     * @param status used as the element name
     */
    public StatusExtension(String status, String messageId, String groupId) {
        this.status = status;
        this.messageId = messageId;
        this.groupId = groupId;
    }

    /**
     * Because the name comes from the constructor, the QName from getQName also varies per
     * instance. For example, a status of "s" gives <s xmlns='urn:xmpp:receipts' .../>.
     */
    @Override
    public String getElementName() {
        return status;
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
        XmlStringBuilder xmlString = new XmlStringBuilder(this);
        // id and group_id are written unconditionally, in that order.
        xmlString.attribute("id", messageId);
        xmlString.attribute("group_id", groupId);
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

/*
 * Describes a group message reference as an empty <mix/> element in urn:xmpp:mix:core:0. It holds
 * a JID and a group message id, which are set through setters after default construction and
 * written by toXML(XmlEnvironment).
 */
package com.norroria.xmpp.chat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

import javax.xml.namespace.QName;

public class GroupMixExtension implements ExtensionElement {


    /**
     * Both fields stay null until their setters run, and toXML writes both attributes without a
     * null check.
     */
    private String jid;
    private String groupMessageId;

    @Override
    public String getElementName() {
        return "mix";
    }

    public String getGroupMessageId() {
        return groupMessageId;
    }

    public String getJid() {
        return jid;
    }

    @Override
    public String getLanguage() {
        return ExtensionElement.super.getLanguage();
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:mix:core:0";
    }

    @Override
    public QName getQName() {
        return ExtensionElement.super.getQName();
    }

    public void setGroupMessageId(String groupMessageId) {
        this.groupMessageId = groupMessageId;
    }

    public void setJid(String jid) {
        this.jid = jid;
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
    public CharSequence toXML(XmlEnvironment environmental) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.attribute("jid", jid);
        // The group message id is serialized under the attribute name submission-id rather than
        // under its field name.
        xml.attribute("submission-id", groupMessageId);
        xml.closeEmptyElement();
        return xml;
    }

}

/*
 * Holds a parsed group notice as a mutable bean of eight fields filled through setters. toXML
 * writes back only node, status and sentFrom, as attributes of an empty event element. The admin
 * user, message id and body, contact and participant list exist only on the object and are read
 * through their getters.
 */
package com.norroria.xmpp.chat.iqresponse;

import com.norroria.flycommons.models.Contact;
import com.norroria.xmpp.chat.models.Participant;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

import java.util.List;

/**
 * A group notice parsed by ParticipantsProvider from a pubsub#event element; it names itself in
 * urn:xmpp:mix:core:0, where the group message handler looks for group status notices.
 */
public class ResponseAddParticipant implements ExtensionElement {
    private String node;
    private String status;
    private String sentFrom;
    private String adminUser;
    private String messageId;
    private String messageBody;
    private Contact contact;
    /**
     * Stores the list passed to setParticipants, not a copy; it stays null until that setter is
     * called, so readers should expect null as well as an empty list.
     */
    private List<Participant> participants;

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSentFrom() {
        return sentFrom;
    }

    public void setSentFrom(String sentFrom) {
        this.sentFrom = sentFrom;
    }

    public String getAdminUser() {
        return adminUser;
    }

    public void setAdminUser(String adminUser) {
        this.adminUser = adminUser;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    public void setParticipants(List<Participant> participants) {
        this.participants = participants;
    }

    @Override
    public String getElementName() {
        return "event";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:mix:core:0";
    }

    /**
     * Serialises less than the object holds, so a parse followed by toXML and a reparse keeps only
     * node, status and sent_from; for example, node n1, status s and a null sentFrom give <event
     * xmlns='urn:xmpp:mix:core:0' node='n1' status='s'/>.
     */
    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.optAttribute("node", node);
        xml.optAttribute("status", status);
        xml.optAttribute("sent_from", sentFrom);
        xml.closeEmptyElement();
        return xml;
    }
}

/*
 * Group-chat counterpart of the chat content element. It serializes a message type, an optional
 * schedule and edit reference, and metadata as an empty <chatcontent/> element in
 * urn:xmpp:content. Fields are filled by the four-argument constructor or by setters after the
 * no-argument constructor, and toXML(XmlEnvironment) reads them in a fixed order. Unlike
 * ChatContentExtension, it carries no broadcast or topic attributes.
 */
package com.norroria.xmpp.chat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

import javax.xml.namespace.QName;

public class GroupChatContentExtension implements ExtensionElement {

    /**
     * Fields are null until set. Only scheduledDateTime and editMessageId are checked for null
     * before serialization.
     */
    private String messageType;
    private String scheduledDateTime;
    private String editMessageId;
    private String metaData;

    public GroupChatContentExtension() {
    }
    public String getEditMessageId() {
        return editMessageId;
    }

    @Override
    public String getElementName() {
        return "chatcontent";
    }

    @Override
    public String getLanguage() {
        return ExtensionElement.super.getLanguage();
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMetaData() {
        return metaData;
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:content";
    }

    @Override
    public QName getQName() {
        return ExtensionElement.super.getQName();
    }

    public String getScheduledDateTime() {
        return scheduledDateTime;
    }


    public void setEditMessageId(String msgID) {
        this.editMessageId = msgID;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public void setScheduledDateTime(String scheduledDateTime) {
        this.scheduledDateTime = scheduledDateTime;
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
        // Attribute order is message_type, then scheduled_datetime and edit_msg_id only when
        // non-null, then meta_data. For instance, with scheduledDateTime and editMessageId null,
        // the element has just message_type and meta_data.
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.attribute("message_type", messageType);
        if (scheduledDateTime != null) {
            xml.attribute("scheduled_datetime", scheduledDateTime);
        }
        if (editMessageId != null) {
            xml.attribute("edit_msg_id", editMessageId);
        }
        xml.attribute("meta_data", metaData);
        xml.closeEmptyElement();
        return xml;
    }

    /**
     * The third argument is stored as editMessageId, so the parameter order is type, schedule,
     * edit id, metadata, which differs from the field declaration order.
     */
    public GroupChatContentExtension(String messageType, String scheduledDateTime, String editMsgId, String metaData ) {
        this.messageType = messageType;
        this.scheduledDateTime = scheduledDateTime;
        this.editMessageId = editMsgId;
        this.metaData = metaData;
    }
}

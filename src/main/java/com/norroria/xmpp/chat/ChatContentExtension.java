/*
 * Holds the content metadata attached to a chat message and serializes it as an empty
 * <chatcontent/> element in urn:xmpp:content. Values come either from the seven-argument
 * constructor or from the no-argument constructor followed by setters, and the getters read them
 * back. toXML(XmlEnvironment) is the only method that builds markup; the other toXML overloads
 * reach it through the interface defaults. GroupChatContentExtension uses the same element name
 * and namespace with a smaller attribute set.
 */
package com.norroria.xmpp.chat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

import javax.xml.namespace.QName;

@SuppressWarnings({"CanBeFinal", "RedundantIfStatement"})
public class ChatContentExtension implements ExtensionElement {

    // With the no-argument constructor every field starts null. toXML leaves out only topicId,
    // scheduledDateTime and editMessageId when they are null.
    private String messageType;
    private String broadcastId;
    private String broadcastMsgId;
    private String topicId;
    private String metaData;
    private String scheduledDateTime;
    private String editMessageId;

    public ChatContentExtension() {
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public String getBroadcastMsgId() {
        return broadcastMsgId;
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

    public String getTopicId() {
        return topicId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setBroadcastMsgId(String broadcastMsgID) {
        this.broadcastMsgId = broadcastMsgID;
    }

    // The value is stored as editMessageId and is written as the edit_msg_id attribute.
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

    public void setTopicId(String topicId) {
        this.topicId = topicId;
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
        // message_type, broadcast_id, broadcast_msgid and meta_data are written unconditionally,
        // in that order. The three optional fields are skipped when null, so a message with none
        // of them set yields exactly those four attributes, with topic_id slotting in before
        // meta_data when present.
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.attribute("message_type", messageType);
        xml.attribute("broadcast_id", broadcastId);
        xml.attribute("broadcast_msgid", broadcastMsgId);
        if(topicId != null) {
            xml.attribute("topic_id", topicId);
        }
        xml.attribute("meta_data", metaData);
        if (scheduledDateTime != null) {
            xml.attribute("scheduled_datetime", scheduledDateTime);
        }
        if (editMessageId != null) {
            xml.attribute("edit_msg_id", editMessageId);
        }
        xml.closeEmptyElement();
        return xml;
    }

    // Arguments are taken in the order messageType, broadcastId, broadcastMsgId, topicId,
    // metaData, scheduledDateTime, msgID, and the last one becomes editMessageId. Passing null for
    // topicId, scheduledDateTime or msgID leaves those attributes out of the XML.
    public ChatContentExtension(String messageType, String broadcastId,String broadcastMsgId,String topicId,String metaData,String scheduledDateTime,String msgID) {
        this.messageType = messageType;
        this.broadcastId = broadcastId;
        this.broadcastMsgId = broadcastMsgId;
        this.metaData = metaData;
        this.topicId = topicId;
        this.scheduledDateTime = scheduledDateTime;
        this.editMessageId = msgID;
    }
}

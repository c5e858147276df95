/*
 * Carries the fields for one delivery-status notice about a message: a type, sender and receiver,
 * message id, a delivered flag, chat type and a group chat user. It is a final class with final
 * accessors, is not Parcelable, and does no more than store values.
 */
package com.norroria.api.models;

import androidx.annotation.Keep;

/**
 * The SendDeliveryStatusModel class represents the status of single chat data record in ChatMessage.
 * This Class Handles the required details to sent the message delivery status to another.
 */
@Keep
public final class SendDeliveryStatusModel {

    /**
     * type, messageFrom, messageTo and groupChatUser start as empty strings, while messageId and
     * chatType start as null, so getters can return either depending on which were set.
     */
    private String type="";
    private String messageFrom = "";
    private String messageTo = "";
    private String messageId;
    /**
     * deliveryStatus is a primitive boolean and reads false until set; its getter uses a get
     * prefix rather than is.
     */
    private boolean deliveryStatus;
    private String chatType;
    private String  groupChatUser = "";
    public SendDeliveryStatusModel() {
        //empty for constructor
    }
    /**
     * get type
     * @return type
     */
    public final String getType() {
        return this.type;
    }
    /**
     * set type
     * @param type
     */
    public final void setType(String type) {
        // Setters store the argument as given, so passing null replaces the empty-string default
        // with null.
        this.type = type;
    }
    /**
     * get message from
     * @return messageFrom
     */
    public final String getMessageFrom() {
        return this.messageFrom;
    }
    /**
     * set message from
     * @param messageFrom
     */
    public final void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }
    /**
     * get message to
     * @return messageTo
     */
    public final String getMessageTo() {
        return this.messageTo;
    }
    /**
     * set message to
     * @param messageTo
     */
    public final void setMessageTo(String messageTo) {
        this.messageTo = messageTo;
    }
    /**
     * get message id
     * @return messageId
     */
    public final String getMessageId() {
        return this.messageId;
    }
    /**
     * set message id
     * @param messageId
     */
    public final void setMessageId(String messageId) {
        this.messageId = messageId;
    }
    /**
     * get delivery status
     * @return deliveryStatus
     */
    public final boolean getDeliveryStatus() {
        return this.deliveryStatus;
    }
    /**
     * set delivery status
     * @param deliveryStatus
     */
    public final void setDeliveryStatus(boolean deliveryStatus) {
        this.deliveryStatus =deliveryStatus;
    }
    /**
     * get chat type
     * @return chatType
     */
    public final String getChatType() {
        return this.chatType;
    }

    /**
     * set chat type
     * @param chatType
     */
    public final void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public final String getGroupChatUser() {
        return this.groupChatUser;
    }

    /**
     * No check ties groupChatUser to chatType; it can be set for any chat type.
     */
    public final void setGroupChatUser(String groupChatUser) {
        this.groupChatUser = groupChatUser;
    }
}

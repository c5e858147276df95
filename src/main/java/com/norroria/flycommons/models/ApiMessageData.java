/*
 * Mutable holder for one message record, with plain accessors for sender, recipient, identifiers,
 * timing, content, broadcast and topic data and contact card details. Most fields carry an
 * annotation naming a key, but carbon, offline and status carry none. getMetaData is the only
 * getter that does more than return its field: it narrows the stored JSON to an object or null.
 */
package com.norroria.flycommons.models;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

@Keep
public class ApiMessageData {
    @SerializedName("broadcastId")
    private String broadcastId;
    /**
     * The tagged key is spelled broadcastmsgId, with a lowercase m, unlike the field name, so keep
     * both spellings as they are when editing.
     */
    @SerializedName("broadcastmsgId")
    private String broadcastMsgId;
    private boolean carbon;
    @SerializedName("chatType")
    private String chatType;
    @SerializedName("editMessageId")
    private String editMessageId;
    @SerializedName("messageContent")
    private String messageContent;
    @SerializedName("messageFrom")
    private String messageFrom;
    @SerializedName("messageId")
    private String messageId;
    /**
     * Time is held as a String, and nothing here parses or checks its format.
     */
    @SerializedName("messageTime")
    private String messageTime;
    @SerializedName("messageTo")
    private String messageTo;
    /**
     * The field is a general JsonElement, so it may hold an object, array, primitive or JSON null,
     * and the getter below decides what callers see.
     */
    @SerializedName("metaData")
    private JsonElement metaData;
    private boolean offline;
    @SerializedName("sentFrom")
    private String sentFrom;
    private String status;
    @SerializedName("topicId")
    private String topicId;
    @SerializedName("username")
    private String username;
    @SerializedName("vcardDetails")
    private VcardDetails vcardDetails;

    public String getBroadcastId() {
        return this.broadcastId;
    }

    public String getBroadcastMsgId() {
        return this.broadcastMsgId;
    }

    public boolean getCarbon() {
        return this.carbon;
    }

    public String getChatType() {
        return this.chatType;
    }

    public String getEditMessageId() {
        return this.editMessageId;
    }

    public String getMessageContent() {
        return this.messageContent;
    }

    public String getMessageFrom() {
        return this.messageFrom;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public String getMessageTime() {
        return this.messageTime;
    }

    public String getMessageTo() {
        return this.messageTo;
    }

    public JsonObject getMetaData() {
        JsonElement jsonElement = this.metaData;
        // A missing value and an explicit JSON null both come back as Java null, so callers test
        // once for null instead of for two cases.
        if (jsonElement == null || jsonElement.isJsonNull()) {
            return null;
        }
        // Gson's getAsJsonObject throws IllegalStateException when the element is an array or
        // primitive, so metaData of [1,2] or "x" fails here instead of returning null.
        return this.metaData.getAsJsonObject();
    }

    public String getSentFrom() {
        return this.sentFrom;
    }

    public String getStatus() {
        return this.status;
    }

    public String getTopicId() {
        return this.topicId;
    }

    public String getUsername() {
        return this.username;
    }

    public VcardDetails getVcardDetails() {
        return this.vcardDetails;
    }

    public boolean isOffline() {
        return this.offline;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setBroadcastMsgId(String broadcastMsgId) {
        this.broadcastMsgId = broadcastMsgId;
    }

    public void setCarbon(boolean carbon) {
        this.carbon = carbon;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public void setEditMessageId(String editMessageId) {
        this.editMessageId = editMessageId;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public void setMessageTo(String messageTo) {
        this.messageTo = messageTo;
    }

    /**
     * Any JsonElement is accepted, so a value set here that is not an object makes getMetaData
     * throw later.
     */
    public void setMetaData(JsonElement metaData) {
        this.metaData = metaData;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setSentFrom(String sentFrom) {
        this.sentFrom = sentFrom;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVcardDetails(VcardDetails vcardDetails) {
        this.vcardDetails = vcardDetails;
    }
}

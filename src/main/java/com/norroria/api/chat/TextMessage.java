/*
 * Holds the parts of a text message (target id, text, metadata list, reply id, mentioned user ids
 * and topic id) in private fields reached only through final getters and setters, which store each
 * argument as given with no checks or copies.
 */
package com.norroria.api.chat;

import kotlin.collections.CollectionsKt;

import com.norroria.flycommons.models.MessageMetaData;

import java.util.List;

public final class TextMessage {
    private String toId = "";
    private String messageText = "";
    /**
     * Starts as the list from CollectionsKt.emptyList() rather than null, though setMetaData
     * stores whatever it receives, null included.
     */
    private List<MessageMetaData> metaData = CollectionsKt.emptyList();
    /**
     * Unlike the string fields, replyMessageId and mentionedUsersIds have no initializer and read
     * as null until set.
     */
    private String replyMessageId;
    private List<String> mentionedUsersIds;
    private String topicId = "";

    public TextMessage() {
    }

    public final String getToId() {
        return toId;
    }

    public final void setToId(String toId) {
        this.toId = toId;
    }

    public final String getMessageText() {
        return messageText;
    }

    public final void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public final List<MessageMetaData> getMetaData() {
        return metaData;
    }

    public final void setMetaData(List<MessageMetaData> metaData) {
        this.metaData = metaData;
    }

    public final String getReplyMessageId() {
        return replyMessageId;
    }

    public final void setReplyMessageId(String replyMessageId) {
        this.replyMessageId = replyMessageId;
    }

    public final List<String> getMentionedUsersIds() {
        return mentionedUsersIds;
    }

    public final void setMentionedUsersIds(List<String> mentionedUsersIds) {
        this.mentionedUsersIds = mentionedUsersIds;
    }

    public final String getTopicId() {
        return topicId;
    }

    public final void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}

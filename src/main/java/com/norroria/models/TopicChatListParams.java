/*
 * Request options for listing the chats in a topic: a page size that defaults to 40 and a topic id
 * that defaults to the empty string.
 */
package com.norroria.models;

import androidx.annotation.Keep;

@Keep
final public class TopicChatListParams {
    private int limit = 40;
    private String topicId = "";

    public int getLimit() {
        return limit;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}

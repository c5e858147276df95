/*
 * Builds a get query in the topic recent chat namespace carrying limit, topic id and topic time as
 * optional string attributes.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Asks for up to limit recent chats of topicId older than topicTime. */
public class IQGetRecentChatListByTopicId extends IQ {
    private final String limit;
    private final String topicId;
    private final String topicTime;

    public IQGetRecentChatListByTopicId(String limit, String topicId, String topicTime) {
        super("query", "urn:xmpp:norroria:recentchat:topic");
        this.limit = limit;
        this.topicId = topicId;
        this.topicTime = topicTime;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Values are sent as given, with no parsing; a null argument omits its attribute instead
        // of failing.
        xml.optAttribute("limit", limit);
        xml.optAttribute("topic_id", topicId);
        xml.optAttribute("topic_time", topicTime);
        xml.setEmptyElement();
        return xml;
    }
}

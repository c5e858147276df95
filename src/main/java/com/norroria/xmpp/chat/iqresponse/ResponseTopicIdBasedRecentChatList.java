/*
 * Reply IQ holding the recent chats of a single topic; like the plain recent-chat reply, it writes
 * only an empty query.
 */
package com.norroria.xmpp.chat.iqresponse;

import com.norroria.xmpp.chat.models.TopicIdRecentChat;

import org.jivesoftware.smack.packet.IQ;

import java.util.List;

/** The reply to IQGetRecentChatListByTopicId: the recent chats of one topic. */
public class ResponseTopicIdBasedRecentChatList extends IQ {
    private final List<TopicIdRecentChat> recentChats;

    public ResponseTopicIdBasedRecentChatList(List<TopicIdRecentChat> recentChats) {
        super("query", "urn:xmpp:norroria:recentchat:topic");
        this.recentChats = recentChats;
    }

    public List<TopicIdRecentChat> getRecentChats() {
        return recentChats;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // The list is not serialized; the child is <query
        // xmlns='urn:xmpp:norroria:recentchat:topic'/>, a namespace distinct from the list without
        // a topic.
        xml.setEmptyElement();
        return xml;
    }
}

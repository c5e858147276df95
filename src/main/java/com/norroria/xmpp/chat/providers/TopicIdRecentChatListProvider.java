/*
 * Builds a ResponseTopicIdBasedRecentChatList from a recent-chat IQ reply, turning its chat child
 * elements into TopicIdRecentChat models.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseTopicIdBasedRecentChatList;
import com.norroria.xmpp.chat.models.TopicIdRecentChat;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <query xmlns='urn:xmpp:norroria:recentchat:topic'><chat .../>...</query>. */
public class TopicIdRecentChatListProvider extends IQProvider<ResponseTopicIdBasedRecentChatList> {
    @Override
    public ResponseTopicIdBasedRecentChatList parse(XmlPullParser parser, int initialDepth,
                                                    XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // ProviderUtils.childModels is given the parser, the IQ child's depth, the child element
        // name "chat" and the model class, and the list it returns goes straight into the
        // response.
        return new ResponseTopicIdBasedRecentChatList(
                ProviderUtils.childModels(parser, initialDepth, "chat", TopicIdRecentChat.class));
    }
}

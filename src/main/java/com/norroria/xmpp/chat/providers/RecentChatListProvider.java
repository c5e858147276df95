/*
 * Builds a ResponseGetRecentChatList from the chat children of a recent chat query, with one
 * TopicIdRecentChat for each chat element.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseGetRecentChatList;
import com.norroria.xmpp.chat.models.TopicIdRecentChat;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <query xmlns='urn:xmpp:norroria:recentchat'><chat .../>...</query> into ResponseGetRecentChatList. */
public class RecentChatListProvider extends IQProvider<ResponseGetRecentChatList> {
    @Override
    public ResponseGetRecentChatList parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // childModels maps each chat element's attributes onto snake_case fields, so an attribute
        // named a_b fills a field named aB. It returns an empty list for a query with no chat
        // children.
        return new ResponseGetRecentChatList(
                ProviderUtils.childModels(parser, initialDepth, "chat", TopicIdRecentChat.class));
    }
}

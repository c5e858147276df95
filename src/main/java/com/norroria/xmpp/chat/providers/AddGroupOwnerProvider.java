/*
 * Parses the group-creation reply by delegating to the shared group-reply parser, supplying only
 * the element name and namespace of the result.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseIQGroup;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses the reply to group creation, <client-join xmlns='urn:xmpp:mix:pam:0'>, like a group reply. */
public class AddGroupOwnerProvider extends IQProvider<ResponseIQGroup> {
    @Override
    public ResponseIQGroup parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // A fresh ResponseIQGroup is built per parse with this reply's element and namespace, and
        // GroupChatProvider.parseGroupReply fills it as it does any other group reply.
        return GroupChatProvider.parseGroupReply(parser, initialDepth,
                new ResponseIQGroup("client-join", "urn:xmpp:mix:pam:0"));
    }
}

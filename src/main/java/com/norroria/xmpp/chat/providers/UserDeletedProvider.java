/*
 * Turns a user-deleted notice into a ResponseDeletedUser that carries its user attribute, without
 * reading any child content.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseDeletedUser;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <user_deleted xmlns='jabber:iq:user_activities' user/> into ResponseDeletedUser. */
public class UserDeletedProvider extends ExtensionElementProvider<ResponseDeletedUser> {
    @Override
    public ResponseDeletedUser parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        ResponseDeletedUser element = new ResponseDeletedUser(parser.getAttributeValue("user"));
        // This consumes whatever lies inside the element up to its closing tag at initialDepth,
        // because Smack expects each provider to return with the parser at its element's end.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return element;
    }
}

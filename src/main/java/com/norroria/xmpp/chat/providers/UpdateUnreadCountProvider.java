/*
 * Reads the jid attribute of an unread-count update element into a ResponseUpdateUnreadCount, then
 * moves the parser past the element's end tag.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseUpdateUnreadCount;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <update_unread_count xmlns='urn:xmpp:receipts' jid/> into ResponseUpdateUnreadCount. */
public class UpdateUnreadCountProvider extends ExtensionElementProvider<ResponseUpdateUnreadCount> {
    @Override
    public ResponseUpdateUnreadCount parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        ResponseUpdateUnreadCount element = new ResponseUpdateUnreadCount(parser.getAttributeValue("jid"));
        // This runs after the attribute is read, because the parser no longer sits on the start
        // tag once it moves on, and the caller's loop needs it at the element's end.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return element;
    }
}

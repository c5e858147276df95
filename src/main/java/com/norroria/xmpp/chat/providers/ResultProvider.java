/*
 * Takes the text of the result child of a contact sync query and returns it in a ResponseIQ tagged
 * with the jabber:iq:contactsync namespace.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseIQ;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <query xmlns='jabber:iq:contactsync'><result>text</result></query> into ResponseIQ. */
public class ResultProvider extends IQProvider<ResponseIQ> {
    @Override
    public ResponseIQ parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // Stays null when the query has no result child.
        String result = null;
        while (true) {
            XmlPullParser.Event event = parser.next();
            if (event == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == initialDepth) {
                // The namespace is fixed here, so this provider can serve only the contact sync
                // query.
                return new ResponseIQ(result, "jabber:iq:contactsync");
            }
            // nextText reads the text and stops on result's end tag; with several result children
            // the last one wins.
            if (event == XmlPullParser.Event.START_ELEMENT && "result".equals(parser.getName())) {
                result = parser.nextText();
            }
        }
    }
}

/*
 * Turns a message lookup reply into a ResponseGetMessage. It scans the query's children for a
 * message element and maps that element's attributes onto ResponseGetMessage.MessageModel through
 * ProviderUtils.fromAttributes.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseGetMessage;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <query xmlns='urn:xmpp:norroria:message'><message .../></query> into ResponseGetMessage. */
public class GetMessageProvider extends IQProvider<ResponseGetMessage> {
    @Override
    public ResponseGetMessage parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // Stays null if the query holds no message element.
        ResponseGetMessage.MessageModel message = null;
        while (true) {
            XmlPullParser.Event event = parser.next();
            if (event == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == initialDepth) {
                return new ResponseGetMessage(message);
            }
            // Only the attributes are used, and fromAttributes does not move the parser, so the
            // loop itself steps through the message's children; a later message element overwrites
            // an earlier one.
            if (event == XmlPullParser.Event.START_ELEMENT && "message".equals(parser.getName())) {
                // Attribute names map to snake_case field names, so an attribute named a_b fills a
                // field named aB.
                message = ProviderUtils.fromAttributes(parser, ResponseGetMessage.MessageModel.class);
            }
        }
    }
}

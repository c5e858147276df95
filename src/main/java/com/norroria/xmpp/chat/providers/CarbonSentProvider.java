/*
 * Turns a message carbon of a stanza sent from another client into a ResponseCarbonSent. It walks
 * the children of the sent element and hands each forwarded child to Smack's ForwardedProvider.
 * The loop returns only on the end tag at initialDepth, so the parser is left on the sent
 * element's close, which is where Smack expects it.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseCarbonSent;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.forward.provider.ForwardedProvider;

import java.io.IOException;

/** Parses <sent xmlns='urn:xmpp:carbons:2'><forwarded xmlns='urn:xmpp:forward:0'>message</forwarded></sent>. */
public class CarbonSentProvider extends ExtensionElementProvider<ResponseCarbonSent> {
    @Override
    public ResponseCarbonSent parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException, SmackParsingException {
        // Stays null when no forwarded child appears, and ResponseCarbonSent is then built with
        // null.
        Forwarded<Message> forwarded = null;
        while (true) {
            XmlPullParser.Event event = parser.next();
            if (event == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == initialDepth) {
                return new ResponseCarbonSent(forwarded);
            }
            // parseForwardedMessage reads the whole forwarded subtree, so the message inside it is
            // not met by this loop; a second forwarded child would replace the first.
            if (event == XmlPullParser.Event.START_ELEMENT && "forwarded".equals(parser.getName())) {
                forwarded = ForwardedProvider.parseForwardedMessage(parser, xmlEnvironment);
            }
        }
    }
}

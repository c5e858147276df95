/*
 * Reads the busy notice's status, type and busy message from the start tag into a
 * ResponseBusySettings, then moves past the element.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseBusySettings;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <busy xmlns='urn:xmpp:receipts' status type busy_message/> into ResponseBusySettings. */
public class BusySettingsProvider extends ExtensionElementProvider<ResponseBusySettings> {
    @Override
    public ResponseBusySettings parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // All three are raw attribute strings; an absent one, such as a missing busy_message,
        // becomes null.
        ResponseBusySettings element = new ResponseBusySettings(parser.getAttributeValue("status"),
                parser.getAttributeValue("type"),
                parser.getAttributeValue("busy_message"));
        // Consumes the element to its end tag so the remaining stanza is parsed from the right
        // position.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return element;
    }
}

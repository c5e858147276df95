/*
 * Wraps the id attribute of a delivered receipt in a ResponseIqDelivered and skips to the
 * element's end tag.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseIqDelivered;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <delivered xmlns='urn:xmpp:receipts' id/> into ResponseIqDelivered. */
public class DeliveredProvider extends ExtensionElementProvider<ResponseIqDelivered> {
    @Override
    public ResponseIqDelivered parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // The id is passed on as a string, or as null when the attribute is absent.
        ResponseIqDelivered element = new ResponseIqDelivered(parser.getAttributeValue("id"));
        // Leaves the parser on the end tag at initialDepth.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return element;
    }
}

/*
 * Wraps the id attribute of a seen receipt in a ResponseIqSeen and skips to the element's end tag.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseIqSeen;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <seen xmlns='urn:xmpp:receipts' id/> into ResponseIqSeen. */
public class SeenProvider extends ExtensionElementProvider<ResponseIqSeen> {
    @Override
    public ResponseIqSeen parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // The id is null when the attribute is absent; no check is made here.
        ResponseIqSeen element = new ResponseIqSeen(parser.getAttributeValue("id"));
        // Leaves the parser on the end tag at initialDepth.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return element;
    }
}

/*
 * Turns an acknowledge extension element into a ResponseIQAcknowledge by reading three attributes
 * at the start tag and then skipping the rest of the element.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseIQAcknowledge;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <acknowledge xmlns='urn:xmpp:receipts' id sent_to type/> into ResponseIQAcknowledge. */
public class AcknowledgeProvider extends ExtensionElementProvider<ResponseIQAcknowledge> {
    @Override
    public ResponseIQAcknowledge parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // Attributes are read while the parser still sits on the start tag; an absent attribute
        // comes back as null and is passed on as such.
        ResponseIQAcknowledge element = new ResponseIQAcknowledge(parser.getAttributeValue("id"),
                parser.getAttributeValue("sent_to"),
                parser.getAttributeValue("type"));
        // Moving to the element's end tag leaves the parser where Smack expects after an
        // extension, so any child content is skipped, not misread.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return element;
    }
}

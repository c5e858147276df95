/*
 * Wraps the id attribute of a recall element in a ResponseRecall and skips to the element's end
 * tag.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseRecall;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <recall xmlns='urn:xmpp:receipts' id/> into ResponseRecall. */
public class RecallProvider extends ExtensionElementProvider<ResponseRecall> {
    @Override
    public ResponseRecall parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // The id is null when the attribute is absent; no check is made here.
        ResponseRecall element = new ResponseRecall(parser.getAttributeValue("id"));
        // Leaves the parser on the end tag at initialDepth.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return element;
    }
}

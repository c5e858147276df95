/*
 * Reads the userblocked notice's blocked user and block type into a ResponseBlockUnblock, then
 * skips to the element's end.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseBlockUnblock;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <userblocked xmlns='urn:xmpp:receipts' blocked_user block_type/> into ResponseBlockUnblock. */
public class BlockUnblockMessageProvider extends ExtensionElementProvider<ResponseBlockUnblock> {
    @Override
    public ResponseBlockUnblock parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // Both values are raw attribute strings; a missing attribute is passed on as null.
        ResponseBlockUnblock element = new ResponseBlockUnblock(parser.getAttributeValue("blocked_user"),
                parser.getAttributeValue("block_type"));
        // Leaves the parser on the element's end tag, as Smack requires before continuing the
        // stanza.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return element;
    }
}

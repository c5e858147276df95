/*
 * Reads the message_id and favourite_type attributes of a favourite element into a
 * ResponseFavourite and skips to the element's end tag.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseFavourite;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <favourite xmlns='urn:xmpp:receipts' message_id favourite_type/> into ResponseFavourite. */
public class FavouriteProvider extends ExtensionElementProvider<ResponseFavourite> {
    @Override
    public ResponseFavourite parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // Both values stay strings, with null for an absent attribute; favourite_type is not
        // checked or converted here.
        ResponseFavourite element = new ResponseFavourite(parser.getAttributeValue("message_id"),
                parser.getAttributeValue("favourite_type"));
        // Skips any children so the parser ends on this element's end tag.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return element;
    }
}

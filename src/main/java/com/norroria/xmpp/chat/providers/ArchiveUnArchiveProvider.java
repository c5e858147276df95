/*
 * Reads the archive notice's user JID, status and type from the start tag into a
 * ResponseArchiveUnArchive and then moves past the element.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseArchiveUnArchive;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <archive xmlns='urn:xmpp:receipts' user_jid status type/> into ResponseArchiveUnArchive. */
public class ArchiveUnArchiveProvider extends ExtensionElementProvider<ResponseArchiveUnArchive> {
    @Override
    public ResponseArchiveUnArchive parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // Values are taken as raw strings; an attribute that is absent yields null rather than an
        // error.
        ResponseArchiveUnArchive element = new ResponseArchiveUnArchive(parser.getAttributeValue("user_jid"),
                parser.getAttributeValue("status"),
                parser.getAttributeValue("type"));
        // Consumes the element up to its end tag so the next stanza content is read from the right
        // place.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return element;
    }
}

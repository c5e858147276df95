/*
 * Reads the user_settings notice's status and type attributes into a ResponseArchivedSettings,
 * then skips to the element's end.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseArchivedSettings;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <user_settings xmlns='urn:xmpp:receipts' status type/> into ResponseArchivedSettings. */
public class ArchivedSettingsProvider extends ExtensionElementProvider<ResponseArchivedSettings> {
    @Override
    public ResponseArchivedSettings parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // Both values are raw attribute strings, null when absent; nothing here checks them.
        ResponseArchivedSettings element = new ResponseArchivedSettings(parser.getAttributeValue("status"),
                parser.getAttributeValue("type"));
        // Without this skip the parser would still sit on the start tag and Smack would misread
        // what follows.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return element;
    }
}

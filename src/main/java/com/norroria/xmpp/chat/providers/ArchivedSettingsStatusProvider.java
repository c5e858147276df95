/*
 * Parses the archive settings query result into a ResponseArchivedSettingsStatus holding its
 * single status attribute, then moves past the query.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseArchivedSettingsStatus;
import org.jivesoftware.smack.util.ParserUtils;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <query xmlns='urn:xmpp:norroria:archive:settings' status/> into ResponseArchivedSettingsStatus. */
public class ArchivedSettingsStatusProvider extends IQProvider<ResponseArchivedSettingsStatus> {
    @Override
    public ResponseArchivedSettingsStatus parse(XmlPullParser parser, int initialDepth,
                                                XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // The status is read from the query's start tag as a raw string; an absent attribute gives
        // null.
        ResponseArchivedSettingsStatus response = new ResponseArchivedSettingsStatus(parser.getAttributeValue("status"));
        // Forwards to the query's end tag so the IQ parse ends where Smack expects, ignoring any
        // children.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return response;
    }
}

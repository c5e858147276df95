/*
 * Parses the busy settings query result into a ResponseBusySettingsStatus holding its status and
 * busy message, then moves past the query.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseBusySettingsStatus;
import org.jivesoftware.smack.util.ParserUtils;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <query xmlns='urn:xmpp:norroria:busy' status busy_message/> into ResponseBusySettingsStatus. */
public class BusySettingsStatusProvider extends IQProvider<ResponseBusySettingsStatus> {
    @Override
    public ResponseBusySettingsStatus parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // Both values come from the query's start tag as raw strings, null when absent.
        ResponseBusySettingsStatus response = new ResponseBusySettingsStatus(parser.getAttributeValue("status"),
                parser.getAttributeValue("busy_message"));
        // Forwards to the query's end tag so the IQ parse finishes where Smack expects, skipping
        // any children.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return response;
    }
}

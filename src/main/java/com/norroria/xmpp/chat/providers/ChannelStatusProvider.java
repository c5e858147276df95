/*
 * Reads the channel_status, type and channel_id attributes of a channel status element into a
 * ResponseChannelStatus, then skips past the element so parsing can go on after it.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseChannelStatus;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <channel_status xmlns='urn:xmpp:receipts' channel_status type channel_id/> into ResponseChannelStatus. */
public class ChannelStatusProvider extends ExtensionElementProvider<ResponseChannelStatus> {
    @Override
    public ResponseChannelStatus parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // The attributes must be read while the parser still sits on the start tag; an absent
        // attribute is passed on as null.
        ResponseChannelStatus element = new ResponseChannelStatus(parser.getAttributeValue("channel_status"),
                parser.getAttributeValue("type"),
                parser.getAttributeValue("channel_id"));
        // Skips any children and stops on the end tag at initialDepth, which a provider must do
        // before returning.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return element;
    }
}

/*
 * Reads the mute_settings, mute_action and user_ids attributes of a mute element into a
 * ResponseMuteDetails and skips to the element's end tag.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseMuteDetails;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <mute xmlns='urn:xmpp:receipts' mute_settings mute_action user_ids/> into ResponseMuteDetails. */
public class MuteStatusProvider extends ExtensionElementProvider<ResponseMuteDetails> {
    @Override
    public ResponseMuteDetails parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // All three values stay strings, with null for an absent attribute; user_ids is not split
        // into a list here.
        ResponseMuteDetails element = new ResponseMuteDetails(parser.getAttributeValue("mute_settings"),
                parser.getAttributeValue("mute_action"),
                parser.getAttributeValue("user_ids"));
        // Skips any children so the parser ends on the end tag at initialDepth.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return element;
    }
}

/*
 * Reads the time_stamp attribute of a timestamp extension element into a ResponseTimeStamp, then
 * moves the parser to the element's end.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseTimeStamp;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <timestamp xmlns='urn:xmpp:messagetime' time_stamp/> into ResponseTimeStamp. */
public class TimeStampProvider extends ExtensionElementProvider<ResponseTimeStamp> {
    @Override
    public ResponseTimeStamp parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        ResponseTimeStamp element = new ResponseTimeStamp(parser.getAttributeValue("time_stamp"));
        // The attribute is read first, while the parser is still on the start tag; forwarding to
        // the end tag at initialDepth afterwards leaves the parser where Smack expects once parse
        // returns.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return element;
    }
}

/*
 * Turns an incoming call element into a CallContentExtension by reading its six attributes and
 * then skipping past the element.
 */
package com.norroria.xmpp.call;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <call xmlns='urn:xmpp:call'/> into CallContentExtension. */
public class CallProvider extends ExtensionElementProvider<CallContentExtension> {
    @Override
    public CallContentExtension parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // getAttributeValue gives null for an absent attribute, and the arguments must follow the
        // constructor's parameter order.
        CallContentExtension call = new CallContentExtension(parser.getAttributeValue("socket_id"),
                parser.getAttributeValue("call_id"), parser.getAttributeValue("call_status"),
                parser.getAttributeValue("call_type"), parser.getAttributeValue("caller_device"),
                parser.getAttributeValue("call_attended_status"));
        // Moves the parser to the element's end tag at initialDepth, so child content is skipped
        // and the enclosing stanza parse resumes in the right place.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return call;
    }
}

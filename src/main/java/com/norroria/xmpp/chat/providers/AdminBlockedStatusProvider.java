/*
 * Reads the admin-block notice's status, JID and type attributes from the start tag into a
 * ResponseAdminBlockedStatus, then advances past the element.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseAdminBlockedStatus;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <admin_block xmlns='urn:xmpp:receipts' admin_blocked_status admin_blocked_jid type/> into ResponseAdminBlockedStatus. */
public class AdminBlockedStatusProvider extends ExtensionElementProvider<ResponseAdminBlockedStatus> {
    @Override
    public ResponseAdminBlockedStatus parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // All three values are raw attribute strings; a missing one becomes null, and none is
        // validated here.
        ResponseAdminBlockedStatus element = new ResponseAdminBlockedStatus(parser.getAttributeValue("admin_blocked_status"),
                parser.getAttributeValue("admin_blocked_jid"),
                parser.getAttributeValue("type"));
        // Skipping to the end tag at initialDepth is required: returning with the parser still on
        // the start tag would leave Smack out of step with the stream.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return element;
    }
}

/*
 * Reads nine attributes of a clear or delete element into a ResponseClearOrDeleteMessage, in the
 * constructor's parameter order, and then skips to the element's end tag.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseClearOrDeleteMessage;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <clear_message xmlns='urn:xmpp:receipts' .../> into ResponseClearOrDeleteMessage. */
public class ClearOrDeleteMessageProvider extends ExtensionElementProvider<ResponseClearOrDeleteMessage> {
    @Override
    public ResponseClearOrDeleteMessage parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // All values stay strings as sent, with null for an absent attribute. Every argument is a
        // String, so the compiler cannot catch a swap: keep this order in step with the
        // constructor, most of all for the similar last_message_id and last_msg_id.
        ResponseClearOrDeleteMessage element = new ResponseClearOrDeleteMessage(parser.getAttributeValue("type"),
                parser.getAttributeValue("deletetype"),
                parser.getAttributeValue("status"),
                parser.getAttributeValue("call_log_ids"),
                parser.getAttributeValue("last_message_id"),
                parser.getAttributeValue("last_msg_id"),
                parser.getAttributeValue("message_ids"),
                parser.getAttributeValue("remove_message_user"),
                parser.getAttributeValue("is_favourite"));
        // Leaves the parser on the end tag at initialDepth, as a provider must.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return element;
    }
}

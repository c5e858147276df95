/*
 * Builds a ChatContentExtension from the attributes of the chat content element and then skips to
 * the element's end tag. Empty broadcast ids become null, and every other attribute is passed on
 * as read.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.ChatContentExtension;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses the <chatcontent xmlns='urn:xmpp:content'/> that ChatContentExtension and GroupChatContentExtension write. */
public class ChatContentProvider extends ExtensionElementProvider<ChatContentExtension> {
    @Override
    public ChatContentExtension parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // A message that is no broadcast is written with empty broadcast ids; readers test them for null.
        ChatContentExtension content = new ChatContentExtension(parser.getAttributeValue("message_type"),
                emptyAsNull(parser.getAttributeValue("broadcast_id")), emptyAsNull(parser.getAttributeValue("broadcast_msgid")),
                parser.getAttributeValue("topic_id"), parser.getAttributeValue("meta_data"),
                parser.getAttributeValue("scheduled_datetime"), parser.getAttributeValue("edit_msg_id"));
        // Skips any children so the parser ends on this element's end tag.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return content;
    }

    /**
     * Maps both null and an empty string to null, so a missing broadcast_id and broadcast_id=""
     * read the same; any other value, a single space included, passes through unchanged.
     */
    private static String emptyAsNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}

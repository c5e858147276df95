/*
 * Fills a GroupMixExtension with the jid and submission-id attributes of a mix element and then
 * skips to the element's end tag.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.GroupMixExtension;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <mix xmlns='urn:xmpp:mix:core:0' jid submission-id/> (sender and id of a group message). */
public class GroupMixProvider extends ExtensionElementProvider<GroupMixExtension> {
    @Override
    public GroupMixExtension parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        GroupMixExtension mix = new GroupMixExtension();
        mix.setJid(parser.getAttributeValue("jid"));
        // The hyphenated submission-id attribute becomes the group message id, which is null when
        // the attribute is absent.
        mix.setGroupMessageId(parser.getAttributeValue("submission-id"));
        // Skipping leaves the parser on the mix element's end tag.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return mix;
    }
}

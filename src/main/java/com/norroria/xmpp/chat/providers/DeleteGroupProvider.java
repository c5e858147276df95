/*
 * Wraps the group_id attribute of a group delete element in a ResponseDelete and skips to the
 * element's end tag.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseDelete;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <groupdelete xmlns='urn:xmpp:receipts' group_id/> into ResponseDelete. */
public class DeleteGroupProvider extends ExtensionElementProvider<ResponseDelete> {
    @Override
    public ResponseDelete parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // group_id is null when the attribute is absent; no check is made here.
        ResponseDelete element = new ResponseDelete(parser.getAttributeValue("group_id"));
        // Without this skip the parser would be left inside the element.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return element;
    }
}

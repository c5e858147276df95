/*
 * Collects the id attribute of each item child of a logout element into the list held by a
 * ResponseLogOut.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseLogOut;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <logout xmlns='urn:xmpp:receipts'><item id/>...</logout> into ResponseLogOut. */
public class LogOutProvider extends ExtensionElementProvider<ResponseLogOut> {
    @Override
    public ResponseLogOut parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // The list keeps document order and is empty when there are no items, and an item without
        // an id adds null; the walk stops at the end tag at initialDepth.
        return new ResponseLogOut(ProviderUtils.childAttributes(parser, initialDepth, "item", "id"));
    }
}

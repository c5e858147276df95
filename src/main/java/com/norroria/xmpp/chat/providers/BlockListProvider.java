/*
 * Collects the jid of each item inside the blocklist into a ResponseBlockList, the list of users
 * this account blocked.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseBlockList;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <blocklist xmlns='urn:xmpp:blocking'><item jid/>...</blocklist> into ResponseBlockList. */
public class BlockListProvider extends IQProvider<ResponseBlockList> {
    @Override
    public ResponseBlockList parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // ProviderUtils.childAttributes reads every item child up to the end at initialDepth.
        return new ResponseBlockList(ProviderUtils.childAttributes(parser, initialDepth, "item", "jid"));
    }
}

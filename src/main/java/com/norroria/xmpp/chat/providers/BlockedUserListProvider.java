/*
 * Collects the jid of each item in the query into a ResponseBlockedList, the users who blocked
 * this account.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseBlockedList;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <query xmlns='urn:xmpp:blocking'><item jid/>...</query> (who blocked me) into ResponseBlockedList. */
public class BlockedUserListProvider extends IQProvider<ResponseBlockedList> {
    @Override
    public ResponseBlockedList parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // Reads every item child up to the query's end at initialDepth and keeps only their jid
        // values.
        return new ResponseBlockedList(ProviderUtils.childAttributes(parser, initialDepth, "item", "jid"));
    }
}

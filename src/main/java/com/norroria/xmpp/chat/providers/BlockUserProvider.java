/*
 * Parses a block element into a ResponseBlockUser holding one JID, and picks the carbon subclass
 * when the IQ is a server push.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseBlockUser;
import com.norroria.xmpp.chat.iqresponse.ResponseCarbonBlockUser;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IqData;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IqProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;
import java.util.List;

/** Parses <block xmlns='urn:xmpp:blocking'><item jid/></block>; a server push (type set) is a carbon. */
public class BlockUserProvider extends IqProvider<ResponseBlockUser> {
    @Override
    public ResponseBlockUser parse(XmlPullParser parser, int initialDepth, IqData iqData,
                                   XmlEnvironment xmlEnvironment) throws XmlPullParserException, IOException {
        List<String> jids = ProviderUtils.childAttributes(parser, initialDepth, "item", "jid");
        // Only the first item counts: for <item jid='a'/><item jid='b'/> the result holds a, and
        // with no item the JID is null.
        String userJid = jids.isEmpty() ? null : jids.get(0);
        // A set IQ becomes ResponseCarbonBlockUser; any other type, such as result, becomes a
        // plain ResponseBlockUser.
        return iqData.getType() == IQ.Type.set ? new ResponseCarbonBlockUser(userJid) : new ResponseBlockUser(userJid);
    }
}

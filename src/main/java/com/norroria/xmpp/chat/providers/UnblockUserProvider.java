/*
 * Parses an unblock IQ in the blocking namespace into a response naming the unblocked user, and
 * picks the carbon subclass when the IQ is of type set.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseUnblockUser;
import com.norroria.xmpp.chat.iqresponse.ResponseCarbonUnblockUser;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IqData;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IqProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;
import java.util.List;

/** Parses <unblock xmlns='urn:xmpp:blocking'><item jid/></unblock>; a server push (type set) is a carbon. */
public class UnblockUserProvider extends IqProvider<ResponseUnblockUser> {
    @Override
    public ResponseUnblockUser parse(XmlPullParser parser, int initialDepth, IqData iqData,
                                   XmlEnvironment xmlEnvironment) throws XmlPullParserException, IOException {
        List<String> jids = ProviderUtils.childAttributes(parser, initialDepth, "item", "jid");
        // Only the first item's jid is kept, so further items are dropped, and an unblock with no
        // item gives null.
        String userJid = jids.isEmpty() ? null : jids.get(0);
        // A set is what the server pushes, so it becomes ResponseCarbonUnblockUser; any other
        // type, such as result, gives a plain ResponseUnblockUser.
        return iqData.getType() == IQ.Type.set ? new ResponseCarbonUnblockUser(userJid) : new ResponseUnblockUser(userJid);
    }
}

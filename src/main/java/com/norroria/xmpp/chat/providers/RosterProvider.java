/*
 * Builds a roster reply as a JSON array string. For each item child the vCard fields are gathered
 * into a JSONObject, the item's jid is added, and the object is appended. The string goes into a
 * ResponseIQ tagged with jabber:iq:roster.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseIQ;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <query xmlns='jabber:iq:roster'><item jid>vCard children</item>...</query> into a JSON contact list. */
public class RosterProvider extends IQProvider<ResponseIQ> {
    @Override
    public ResponseIQ parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // A roster with no items gives the string [], not null.
        JSONArray contacts = new JSONArray();
        while (true) {
            XmlPullParser.Event event = parser.next();
            if (event == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == initialDepth) {
                return new ResponseIQ(contacts.toString(), "jabber:iq:roster");
            }
            if (event == XmlPullParser.Event.START_ELEMENT && "item".equals(parser.getName())) {
                // Read before vcardJson advances past the item's start tag.
                String jid = parser.getAttributeValue("jid");
                JSONObject contact = ProviderUtils.vcardJson(parser);
                try {
                    // It is put after the vCard fields, so the item's jid replaces any vCard field
                    // also named jid.
                    contact.put("jid", jid);
                } catch (JSONException e) {
                    // JSONException is wrapped because parse may only throw IOException or
                    // XmlPullParserException.
                    throw new IOException(e);
                }
                // Contacts are appended in document order.
                contacts.put(contact);
            }
        }
    }
}

/*
 * Turns a user activities query into a list of RecentChatProfiles. The vCard fields of each
 * profile child are gathered as JSON, its username attribute is added, and Gson maps the result
 * onto the model. Profiles appear in the list in document order, and the list is empty when there
 * are none.
 */
package com.norroria.xmpp.chat.providers;

import com.google.gson.Gson;
import com.norroria.xmpp.chat.iqresponse.ResponseQueryVCardProfiles;
import com.norroria.xmpp.chat.models.RecentChatProfiles;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <query xmlns='jabber:iq:user_activities'><profile username>vCard children</profile>...</query>. */
public class QueryVCardProfilesProvider extends IQProvider<ResponseQueryVCardProfiles> {
    @Override
    public ResponseQueryVCardProfiles parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        List<RecentChatProfiles> profiles = new ArrayList<>();
        // One Gson instance is reused for every profile in this reply.
        Gson gson = new Gson();
        while (true) {
            XmlPullParser.Event event = parser.next();
            if (event == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == initialDepth) {
                return new ResponseQueryVCardProfiles(profiles);
            }
            if (event == XmlPullParser.Event.START_ELEMENT && "profile".equals(parser.getName())) {
                // The username must be read before vcardJson moves the parser off the profile
                // start tag.
                String username = parser.getAttributeValue("username");
                JSONObject profile = ProviderUtils.vcardJson(parser);
                try {
                    // It is put after the vCard fields, so it replaces any vCard field that is
                    // also named username.
                    profile.put("username", username);
                } catch (JSONException e) {
                    // JSONException is wrapped because parse may only throw IOException or
                    // XmlPullParserException.
                    throw new IOException(e);
                }
                // Gson uses the default field names here, unlike the snake_case mapping in
                // ProviderUtils.fromAttributes.
                profiles.add(gson.fromJson(profile.toString(), RecentChatProfiles.class));
            }
        }
    }
}

/*
 * Collects the vCard fields under the vCard element as JSON through ProviderUtils.vcardJson and
 * stores them as a string in ResponseIQGetProfile.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseIQGetProfile;
import org.json.JSONObject;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <vCard xmlns='vcard-temp'> with its field children into ResponseIQGetProfile (fields as JSON). */
public class GetVCardProvider extends IQProvider<ResponseIQGetProfile> {
    @Override
    public ResponseIQGetProfile parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) {
        JSONObject profile = ProviderUtils.vcardJson(parser);
        // A vCard with no fields gives an empty string rather than {}, so callers can test for no
        // profile text.
        return new ResponseIQGetProfile(profile.length() == 0 ? "" : profile.toString());
    }
}

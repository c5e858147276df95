package com.norroria.xmpp.chat.providers;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.norroria.flycommons.models.Contact;
import com.norroria.xmpp.chat.utils.XmppUtils;

import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Parsing steps shared by the providers: attributes are snake_case field names, lists are child elements. */
final class ProviderUtils {
    private static final Gson ATTRIBUTES_GSON =
            new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private ProviderUtils() {
    }

    /** Builds a model from the attributes of the element the parser is on. */
    static <T> T fromAttributes(XmlPullParser parser, Class<T> type) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            json.addProperty(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        return ATTRIBUTES_GSON.fromJson(json, type);
    }

    /** Reads the vCard-style children of the element the parser is on, up to its end tag. */
    static JSONObject vcardJson(XmlPullParser parser) {
        JSONObject json = new JSONObject();
        XmppUtils.parseVcard(parser, json);
        return json;
    }

    static Contact vcardContact(XmlPullParser parser) {
        return new Gson().fromJson(vcardJson(parser).toString(), Contact.class);
    }

    /** Collects one attribute of every child element with the given name, up to the end tag at initialDepth. */
    static List<String> childAttributes(XmlPullParser parser, int initialDepth, String element, String attribute)
            throws XmlPullParserException, IOException {
        List<String> values = new ArrayList<>();
        while (true) {
            XmlPullParser.Event event = parser.next();
            if (event == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == initialDepth) {
                return values;
            }
            if (event == XmlPullParser.Event.START_ELEMENT && element.equals(parser.getName())) {
                values.add(parser.getAttributeValue(attribute));
            }
        }
    }

    /** Builds a model from the attributes of every child element with the given name. */
    static <T> List<T> childModels(XmlPullParser parser, int initialDepth, String element, Class<T> type)
            throws XmlPullParserException, IOException {
        List<T> models = new ArrayList<>();
        while (true) {
            XmlPullParser.Event event = parser.next();
            if (event == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == initialDepth) {
                return models;
            }
            if (event == XmlPullParser.Event.START_ELEMENT && element.equals(parser.getName())) {
                models.add(fromAttributes(parser, type));
            }
        }
    }
}

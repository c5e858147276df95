/*
 * Reads a participant-update extension element from a Smack XML pull parser and builds a
 * ResponseAddParticipant whose status, node, sender, message fields, participant list and optional
 * group Contact depend on which child elements appear. parse walks the events in order. It hands
 * start tags to updateResponse or updateStartElement and end tags to updateEndElement, stopping
 * when it returns to the starting depth. The participant and sentUser fields carry the entry being
 * built from its start tag to its end tag. The local userInfo JSON object collects vCard and
 * group-profile values, which Gson later turns into Contact objects.
 */
package com.norroria.xmpp.chat.providers;

import kotlin.jvm.internal.Intrinsics;

import logging.ErrorLogger;

import kotlin.text.StringsKt;

import com.google.gson.Gson;
import com.norroria.FlyExtensions;
import com.norroria.flycommons.LogMessage;
import com.norroria.flycommons.models.Contact;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;
import com.norroria.xmpp.chat.iqresponse.ResponseAddParticipant;
import com.norroria.xmpp.chat.models.Participant;
import com.norroria.xmpp.chat.utils.XmppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParticipantsProvider extends ExtensionElementProvider<ResponseAddParticipant> {

    /**
     * The participant currently being built. As an instance field it keeps its value between parse
     * calls, but "item", "retract" and "info" start tags replace it before it is filled.
     */
    private Participant participant = new Participant();
    /**
     * The sender entry built from a "publisher" start tag. It is added to the list when the
     * matching end tag arrives.
     */
    private Participant sentUser = new Participant();

    public ParticipantsProvider() {
    }

    /**
     * Consumes events until the END_ELEMENT whose depth equals i, the depth the parser started at,
     * then returns the accumulated response. Any exception is logged and the partial response is
     * returned instead of being rethrown.
     */
    @Override
    public ResponseAddParticipant parse(XmlPullParser parser, int i, XmlEnvironment xmlEnvironment) throws XmlPullParserException, IOException, SmackParsingException {
        List<Participant> participants = new ArrayList<>();
        ResponseAddParticipant addParticipantResponse = new ResponseAddParticipant();
        JSONObject userInfo = new JSONObject();
        try {
            while (true) {
                XmlPullParser.Event event = parser.next();
                if (event == null) {
                    continue;
                }
                switch (event) {
                    case START_ELEMENT: {
                        String name = parser.getName();
                        // "items" is matched case-sensitively, while "item" and the other element
                        // names below are matched ignoring case.
                        if (Intrinsics.areEqual("items", name)) {
                            String node = parser.getAttributeValue(null, "node");
                            addParticipantResponse.setNode(node);
                        } else if (StringsKt.equals("item", name, true)) {
                            // A fresh participant for each item, so attributes from an earlier
                            // item are not overwritten in a participant already added to the list.
                            participant = new Participant();
                            updateResponse(participant, addParticipantResponse, parser);
                        } else {
                            // Passes the field's current value, so a "jid" element after a
                            // "retract" fills the participant that the retract created.
                            updateStartElement(name, parser, participants, userInfo, addParticipantResponse, participant);
                        }
                        break;
                    }
                    case END_ELEMENT: {
                        updateEndElement(parser, addParticipantResponse, userInfo, participants);
                        if (parser.getDepth() == i) {
                            // End of stanza section reached
                            if (Intrinsics.areEqual(addParticipantResponse.getStatus(), "group_profile_updated")) {
                                // For a group profile update, the "info" attributes collected in
                                // userInfo become the response Contact, e.g. accessMode "0" when
                                // the attribute is missing.
                                addParticipantResponse.setContact(new Gson().fromJson(userInfo.toString(), Contact.class));
                            }
                            addParticipantResponse.setParticipants(participants);
                            return addParticipantResponse;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Applies the same finishing steps as the normal exit, so callers still receive
            // whatever was parsed before the failure.
            LogMessage.e(e);
            if (Intrinsics.areEqual(addParticipantResponse.getStatus(), "group_profile_updated")) {
                addParticipantResponse.setContact(new Gson().fromJson(userInfo.toString(), Contact.class));
            }
            addParticipantResponse.setParticipants(participants);
            return addParticipantResponse;
        }
    }

    /**
     * Item attributes are copied only when the node is not the messages node, and the admin user
     * only for the participants node.
     */
    private void updateResponse(Participant participant, ResponseAddParticipant addParticipantResponse, XmlPullParser parser) {
        if (!Intrinsics.areEqual("urn:xmpp:mix:nodes:messages", addParticipantResponse.getNode())) {
            participant.setId(parser.getAttributeValue(null, "id"));
            participant.setSubscription(parser.getAttributeValue(null, "subscription"));
            addParticipantResponse.setSentFrom(parser.getAttributeValue("", "publisher"));
        }
        if (Intrinsics.areEqual("urn:xmpp:mix:nodes:participants", addParticipantResponse.getNode())) {
            addParticipantResponse.setAdminUser(parser.getAttributeValue("", "admin_user"));
        }
    }

    private void updateStartElement(String name, XmlPullParser parser, List<Participant> participants,
                                    JSONObject userInfo, ResponseAddParticipant addParticipantResponse, Participant participant) {
        // Records jid and nick on the open participant. The participant is added to the list
        // later, by updateEndElement at the closing tag.
        if (StringsKt.equals("participant", name, true)) {
            participant.setJid(parser.getAttributeValue(null, "jid"));
            participant.setGroupName(parser.getAttributeValue(null, "nick"));
        } else if (StringsKt.equals("body", name, true)) {
            parseMessage(addParticipantResponse, parser, name);
        } else if (StringsKt.equals("retract", name, true)) {
            // A retract only stores the id and marks the status. The removed jid comes from a
            // following "jid" element, handled in the final branch.
            this.participant = new Participant();
            this.participant.setId(parser.getAttributeValue(null, "id"));
            addParticipantResponse.setStatus("remove_participant");
            addParticipantResponse.setSentFrom(parser.getAttributeValue("", "publisher"));
        } else if (StringsKt.equals("info", name, true)) {
            // Takes new_admin if present, otherwise remove_admin, and adds the participant at once
            // because no matching end-tag handling exists for "info".
            this.participant = new Participant();
            this.participant.setJid(parser.getAttributeValue(null, "new_admin") != null ?
                    parser.getAttributeValue(null, "new_admin") : parser.getAttributeValue(null, "remove_admin"));
            participants.add(this.participant);
            addParticipantResponse.setSentFrom(parser.getAttributeValue(null, "done_by"));
            addParticipantResponse.setStatus(parser.getAttributeValue(null, "status"));
            groupProfileUpdatedElementParser(userInfo, parser);
        } else if (StringsKt.equals("publisher", parser.getName(), true)) {
            // The affiliation is fixed to "o" for the sender, and the id comes from the item_id
            // attribute rather than id.
            sentUser = new Participant();
            sentUser.setJid(parser.getAttributeValue(null, "jid"));
            sentUser.setAffiliation("o");
            sentUser.setId(parser.getAttributeValue(null, "item_id"));
        } else if (StringsKt.equals("vcard-temp", parser.getNamespace(), true)) {
            XmppUtils.parseVcardObj(userInfo, parser, parser.getName());
        } else {
            // Only acts while the status is "remove_participant", i.e. after a retract. The
            // participant is added even if reading the text fails, leaving its jid unset.
            if (Intrinsics.areEqual(parser.getName(), "jid") &&
                    Intrinsics.areEqual(addParticipantResponse.getStatus(), "remove_participant")) {
                try {
                    participant.setJid(parser.nextText());
                    LogMessage.e(FlyExtensions.getTAG(this), "#participant provider parsed removed jid-->" + participant.getJid());
                    participants.add(participant);
                } catch (Exception e) {
                    participants.add(participant);
                    ErrorLogger.log("#participant provider parsed error-->", e, FlyExtensions.getTAG(this));
                }
            }
        }
    }

    private void updateEndElement(XmlPullParser parser, ResponseAddParticipant addParticipantResponse,
                                  JSONObject userInfo, List<Participant> participants) {
        if (Intrinsics.areEqual("participant", parser.getName())) {
            // userInfo is cleared after each participant, so a later participant does not carry
            // over vCard fields from an earlier one.
            Contact contact = new Gson().fromJson(userInfo.toString(), Contact.class);
            contact.setJid(participant.getJid());
            participant.setContact(contact);
            participants.add(participant);
            // names() returns a separate array of keys, so removing entries while iterating it
            // does not skip any key.
            JSONArray names = userInfo.names();
            for (int n = 0; names != null && n < names.length(); n++) {
                userInfo.remove(names.optString(n));
            }
        } else if (Intrinsics.areEqual("publisher", parser.getName())) {
            // The sender's Contact uses the response's sentFrom as its jid, not the jid attribute
            // stored on sentUser.
            Contact contact = new Gson().fromJson(userInfo.toString(), Contact.class);
            contact.setJid(addParticipantResponse.getSentFrom());
            sentUser.setContact(contact);
            participants.add(sentUser);
        }
    }

    /**
     * nextText reads the body's text and leaves the parser on its end tag. A failure is logged and
     * leaves any fields already set in place.
     */
    private void parseMessage(ResponseAddParticipant addParticipantResponse, XmlPullParser parser, String name) {
        try {
            if (Intrinsics.areEqual("body", name)) {
                addParticipantResponse.setStatus("message");
                addParticipantResponse.setMessageId(parser.getAttributeValue(null, "message_id"));
                addParticipantResponse.setSentFrom(parser.getAttributeValue(null, "sent_from"));
                addParticipantResponse.setMessageBody(parser.nextText());
            }
        } catch (Exception e) {
            LogMessage.e(e);
        }
    }

    /**
     * Each attribute falls back to a default when missing or empty, e.g. channel_status absent
     * gives channelStatus "1" and description absent gives "".
     */
    private void groupProfileUpdatedElementParser(JSONObject userInfo, XmlPullParser parser) {
        try {
            putValueWithDefault(userInfo, "accessMode", parser.getAttributeValue(null, "accessmode"), "0");
            putValueWithDefault(userInfo, "messageMode", parser.getAttributeValue(null, "messagemode"), "0");
            putValueWithDefault(userInfo, "history", parser.getAttributeValue(null, "history"), "0");
            putValueWithDefault(userInfo, "description", parser.getAttributeValue(null, "description"), "");
            putValueWithDefault(userInfo, "customFeatures", parser.getAttributeValue(null, "customfeatures"), "");
            putValueWithDefault(userInfo, "channelStatus", parser.getAttributeValue(null, "channel_status"), "1");
            putValueWithDefault(userInfo, "inviteUri", parser.getAttributeValue(null, "invite_uri"), "");

        } catch (Exception e) {
            ErrorLogger.log("exception while parsing the groupUpdatedElement-->", e, "#participantProvider");
        }
    }

    /**
     * Both null and zero-length values take the default. Any other value, including whitespace, is
     * stored as given.
     */
    private void putValueWithDefault(JSONObject contact, String key, String value, String defaultValue) throws JSONException {
        if (value == null || value.length() == 0) {
            contact.put(key, defaultValue);
        } else {
            contact.put(key, value);
        }
    }
}

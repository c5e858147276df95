/*
 * Parses a group chat reply query into ResponseIQGroup. parse creates the response with the
 * query's element name and namespace. parseGroupReply then fills that response from the
 * removed_user_jid attribute and from the children it walks. Groups come from attributes,
 * participants from attributes plus vCard children, and details from vCard children; the first
 * group is also stored on its own.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseIQGroup;
import com.norroria.xmpp.chat.models.GroupModel;
import com.norroria.xmpp.chat.models.Participant;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Parses a reply <query xmlns='jabber:iq:mixgroupchat'> into ResponseIQGroup. */
public class GroupChatProvider extends IQProvider<ResponseIQGroup> {
    @Override
    public ResponseIQGroup parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        return parseGroupReply(parser, initialDepth, new ResponseIQGroup("query", "jabber:iq:mixgroupchat"));
    }

    /** Reads removed_user_jid, <result>, <group/>, <participant> (with vCard children) and <details>. */
    static ResponseIQGroup parseGroupReply(XmlPullParser parser, int initialDepth, ResponseIQGroup response)
            throws XmlPullParserException, IOException {
        // Read before the loop because the attribute belongs to the query element, which
        // parser.next() leaves.
        response.setRemovedUserJid(parser.getAttributeValue("removed_user_jid"));
        List<GroupModel> groups = new ArrayList<>();
        List<Participant> participants = new ArrayList<>();
        while (true) {
            XmlPullParser.Event event = parser.next();
            if (event == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == initialDepth) {
                break;
            }
            // Text and end events are skipped, so the switch sees only start tags.
            if (event != XmlPullParser.Event.START_ELEMENT) {
                continue;
            }
            switch (parser.getName()) {
                case "result":
                    // nextText takes the element's text and stops on its end tag; a second result
                    // overwrites the first.
                    response.setResult(parser.nextText());
                    break;
                case "group":
                    // Only the attributes are read; any children are left to the loop, which
                    // ignores names it does not know.
                    groups.add(ProviderUtils.fromAttributes(parser, GroupModel.class));
                    break;
                case "participant":
                    // The attributes must be read before vcardContact advances past the
                    // participant's children, because they cannot be read once the parser has
                    // moved.
                    Participant participant = ProviderUtils.fromAttributes(parser, Participant.class);
                    participant.setContact(ProviderUtils.vcardContact(parser));
                    participants.add(participant);
                    break;
                case "details":
                    // A second details element replaces the first.
                    response.setDetails(ProviderUtils.vcardContact(parser));
                    break;
                default:
                    break;
            }
        }
        response.setGroupModels(groups);
        // Stores the first group in document order, or null when no group element came; a reply
        // with three groups exposes the first of them here and all three in groupModels.
        response.setGroupVard(groups.isEmpty() ? null : groups.get(0));
        response.setParticipants(participants);
        return response;
    }
}

/*
 * Builds a GroupCallExtension for a group call event. Nine attributes of the call element are read
 * first. The child elements are then scanned to fill two JID lists: user children go to users and
 * invite_user children go to inviteUsers. The attributes must be read before the loop, because
 * parser.next() moves off the call element.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.call.GroupCallExtension;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/** Parses <mediacall xmlns='urn:xmpp:call'> (a group call event) into GroupCallExtension. */
public class GroupCallProvider extends ExtensionElementProvider<GroupCallExtension> {
    @Override
    public GroupCallExtension parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // Every attribute is kept as a string and is null when absent; call_time, for one, is not
        // parsed into a number here.
        String roomId = parser.getAttributeValue("room_id");
        String groupId = parser.getAttributeValue("group_id");
        String callMode = parser.getAttributeValue("call_mode");
        String callTime = parser.getAttributeValue("call_time");
        String callType = parser.getAttributeValue("call_type");
        String callStatus = parser.getAttributeValue("call_status");
        String sessionStatus = parser.getAttributeValue("session_status");
        String callerName = parser.getAttributeValue("caller_name");
        String callMetaData = parser.getAttributeValue("call_meta_data");
        // Both lists start empty, so a call with no such children gives empty lists, never null.
        ArrayList<String> users = new ArrayList<>();
        ArrayList<String> inviteUsers = new ArrayList<>();
        while (true) {
            XmlPullParser.Event event = parser.next();
            // Stopping at the end tag at initialDepth leaves the parser where Smack expects it.
            if (event == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == initialDepth) {
                break;
            }
            if (event == XmlPullParser.Event.START_ELEMENT) {
                // Each user or invite_user start tag adds one entry in document order, duplicates
                // included; a child without a jid attribute adds null, and children with other
                // names are skipped.
                if ("user".equals(parser.getName())) {
                    users.add(parser.getAttributeValue("jid"));
                } else if ("invite_user".equals(parser.getName())) {
                    inviteUsers.add(parser.getAttributeValue("jid"));
                }
            }
        }
        return new GroupCallExtension(roomId, groupId, callMode, callTime, callType, callStatus, sessionStatus,
                callerName, callMetaData, users, inviteUsers);
    }
}

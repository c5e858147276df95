/*
 * Builds the group call event element from nine string attributes and two lists of jids, and
 * writes it back as XML. All fields are set once in the constructor. toXML writes the non-null
 * attributes on the opening tag, then one user child per entry of users, then one invite_user
 * child per entry of inviteUsers, then the closing tag. Unlike the one-to-one call element, it
 * always has a separate closing tag, even when both lists are empty.
 */
package com.norroria.xmpp.call;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

import java.util.ArrayList;

/** <mediacall xmlns='urn:xmpp:call' room_id ...><user jid/>...<invite_user jid/>...</mediacall>: a group call event. */
public class GroupCallExtension implements ExtensionElement {
    private final String roomId;
    private final String groupId;
    private final String callMode;
    private final String callTime;
    private final String callType;
    private final String callStatus;
    private final String sessionStatus;
    private final String callerName;
    private final String callMetaData;
    /**
     * Kept as the caller's list, not copied, so changes made to it after construction show up in
     * getUsers and in a later toXML.
     */
    private final ArrayList<String> users;
    private final ArrayList<String> inviteUsers;

    public GroupCallExtension(String roomId, String groupId, String callMode, String callTime, String callType,
                              String callStatus, String sessionStatus, String callerName, String callMetaData,
                              ArrayList<String> users, ArrayList<String> inviteUsers) {
        this.roomId = roomId;
        this.groupId = groupId;
        this.callMode = callMode;
        this.callTime = callTime;
        this.callType = callType;
        this.callStatus = callStatus;
        this.sessionStatus = sessionStatus;
        this.callerName = callerName;
        this.callMetaData = callMetaData;
        this.users = users;
        this.inviteUsers = inviteUsers;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getCallMode() {
        return callMode;
    }

    public String getCallTime() {
        return callTime;
    }

    public String getCallType() {
        return callType;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public String getSessionStatus() {
        return sessionStatus;
    }

    public String getCallerName() {
        return callerName;
    }

    public String getCallMetaData() {
        return callMetaData;
    }

    public ArrayList<String> getUsers() {
        return users;
    }

    public ArrayList<String> getInviteUsers() {
        return inviteUsers;
    }

    @Override
    public String getElementName() {
        return "mediacall";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:call";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.optAttribute("room_id", roomId);
        xml.optAttribute("group_id", groupId);
        xml.optAttribute("call_mode", callMode);
        xml.optAttribute("call_time", callTime);
        xml.optAttribute("call_type", callType);
        xml.optAttribute("call_status", callStatus);
        xml.optAttribute("session_status", sessionStatus);
        xml.optAttribute("caller_name", callerName);
        xml.optAttribute("call_meta_data", callMetaData);
        xml.rightAngleBracket();
        // Both lists must be non-null, since the loops dereference them; for example, users [a@d,
        // b@d] and inviteUsers [c@d] give <user jid='a@d'/><user jid='b@d'/><invite_user
        // jid='c@d'/> in that order.
        for (String user : users) {
            xml.halfOpenElement("user").attribute("jid", user).closeEmptyElement();
        }
        for (String user : inviteUsers) {
            xml.halfOpenElement("invite_user").attribute("jid", user).closeEmptyElement();
        }
        // Writes </mediacall> after the children, matching the opening tag started by the
        // XmlStringBuilder constructor.
        xml.closeElement(this);
        return xml;
    }
}

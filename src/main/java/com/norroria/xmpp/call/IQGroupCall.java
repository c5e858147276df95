/*
 * Builds a set-type IQ whose query child, in the groupcall namespace, carries the call's
 * attributes and two lists of participant jids. The constructor fixes every field and marks the IQ
 * as set. When Smack serialises the stanza, it calls getIQChildElementBuilder, which fills the
 * already half-open query element with the non-null attributes and then adds one child per
 * participant and one per invited participant.
 */
package com.norroria.xmpp.call;

import org.jivesoftware.smack.packet.IQ;

import java.util.List;

/** Starts a group call (CALLING) or invites users to it (INVITEUSERS); the server sends each user a mediacall message. */
public class IQGroupCall extends IQ {
    private final String roomId;
    private final String groupId;
    private final String callType;
    private final String callMode;
    private final String callTime;
    private final String startTime;
    private final String endTime;
    private final String callStatus;
    private final String callFrom;
    private final String callLink;
    private final List<String> participants;
    private final List<String> invitedParticipants;
    private final String callerName;
    private final String callMetaData;

    public IQGroupCall(String roomId, String groupId, String callType, String callMode, String callTime,
                       String startTime, String endTime, String callStatus, String callFrom, String callLink,
                       List<String> participants, List<String> invitedParticipants, String callerName,
                       String callMetaData) {
        // The element name and namespace given here become the query element that
        // getIQChildElementBuilder receives half-open.
        super("query", "urn:xmpp:norroria:groupcall");
        this.roomId = roomId;
        this.groupId = groupId;
        this.callType = callType;
        this.callMode = callMode;
        this.callTime = callTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.callStatus = callStatus;
        this.callFrom = callFrom;
        this.callLink = callLink;
        this.participants = participants;
        this.invitedParticipants = invitedParticipants;
        this.callerName = callerName;
        this.callMetaData = callMetaData;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("room_id", roomId);
        xml.optAttribute("group_id", groupId);
        xml.optAttribute("call_type", callType);
        xml.optAttribute("call_mode", callMode);
        xml.optAttribute("call_time", callTime);
        xml.optAttribute("start_time", startTime);
        xml.optAttribute("end_time", endTime);
        xml.optAttribute("call_status", callStatus);
        xml.optAttribute("call_from", callFrom);
        xml.optAttribute("call_link", callLink);
        xml.optAttribute("caller_name", callerName);
        xml.optAttribute("call_meta_data", callMetaData);
        // Closes the opening query tag because children follow; Smack's IQ writes the closing
        // </query> after this builder and any extensions.
        xml.rightAngleBracket();
        // participants and invitedParticipants must be non-null; for example, participants [a@d]
        // with an empty invitedParticipants gives <participant jid='a@d'/> and nothing else.
        for (String participant : participants) {
            xml.halfOpenElement("participant").attribute("jid", participant).closeEmptyElement();
        }
        for (String participant : invitedParticipants) {
            xml.halfOpenElement("invited_participant").attribute("jid", participant).closeEmptyElement();
        }
        return xml;
    }
}

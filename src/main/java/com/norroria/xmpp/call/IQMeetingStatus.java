/*
 * Builds a set-type IQ carrying one call's status fields as attributes of an empty query element
 * in the meetingstatus namespace. Unlike IQGroupCall, it has no groupId, participant lists, caller
 * name or metadata, and it adds sessionStatus. All fields are fixed at construction.
 */
package com.norroria.xmpp.call;

import org.jivesoftware.smack.packet.IQ;

/** Reports a change of a call's status (other than CALLING/INVITEUSERS) for the call log. */
public class IQMeetingStatus extends IQ {
    private final String roomId;
    private final String callType;
    private final String callMode;
    private final String callTime;
    private final String startTime;
    private final String endTime;
    private final String callStatus;
    private final String sessionStatus;
    private final String callFrom;

    public IQMeetingStatus(String roomId, String callType, String callMode, String callTime, String startTime,
                           String endTime, String callStatus, String sessionStatus, String callFrom) {
        super("query", "urn:xmpp:norroria:meetingstatus");
        this.roomId = roomId;
        this.callType = callType;
        this.callMode = callMode;
        this.callTime = callTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.callStatus = callStatus;
        this.sessionStatus = sessionStatus;
        this.callFrom = callFrom;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Null fields are skipped by optAttribute, so a status update sends only the attributes it
        // has.
        xml.optAttribute("room_id", roomId);
        xml.optAttribute("call_type", callType);
        xml.optAttribute("call_mode", callMode);
        xml.optAttribute("call_time", callTime);
        xml.optAttribute("start_time", startTime);
        xml.optAttribute("end_time", endTime);
        xml.optAttribute("call_status", callStatus);
        xml.optAttribute("session_status", sessionStatus);
        xml.optAttribute("call_from", callFrom);
        // Marks the query as empty, so Smack closes it as <query .../> with no child elements.
        xml.setEmptyElement();
        return xml;
    }
}

/*
 * Mutable bag of every value a group call or call invite message sends: room and group ids, call
 * type, mode, status and times, the caller and a link, participant lists and call metadata.
 * Setters store values as given with no validation, and all times are strings, so nothing here
 * checks their format or range.
 */
package com.norroria.xmpp.chat.models;

import com.norroria.flycommons.models.CallMetaData;

import java.util.List;

/** What a group call (or call invite) IQ carries to the server. */
public class GroupCallMessageParams {
    private String roomId;
    private String groupId;
    private String callType;
    private String callMode;
    private String callTime;
    /**
     * startTime, endTime and callTime are independent strings; nothing in this class ties them
     * together or checks that the end follows the start.
     */
    private String startTime;
    private String endTime;
    private String callStatus;
    private String callFrom;
    private String callLink;
    private String callerName;
    /**
     * participants and invitedParticipants are separate lists; the class does not check that a JID
     * appears in only one of them.
     */
    private List<String> participants;
    private List<String> invitedParticipants;
    /**
     * Held as an array, not a list; the getter returns the very array the setter received, so
     * edits through either reference are shared.
     */
    private CallMetaData[] callMetaDataArray;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getCallMode() {
        return callMode;
    }

    public void setCallMode(String callMode) {
        this.callMode = callMode;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public String getCallFrom() {
        return callFrom;
    }

    public void setCallFrom(String callFrom) {
        this.callFrom = callFrom;
    }

    public String getCallLink() {
        return callLink;
    }

    public void setCallLink(String callLink) {
        this.callLink = callLink;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public List<String> getParticipants() {
        return participants;
    }

    /**
     * Keeps the caller's list reference, so changes made after setting it remain visible through
     * getParticipants.
     */
    public void setParticipants(List<String> participants) {
        this.participants = participants;
    }

    public List<String> getInvitedParticipants() {
        return invitedParticipants;
    }

    public void setInvitedParticipants(List<String> invitedParticipants) {
        this.invitedParticipants = invitedParticipants;
    }

    public CallMetaData[] getCallMetaDataArray() {
        return callMetaDataArray;
    }

    public void setCallMetaDataArray(CallMetaData[] callMetaDataArray) {
        this.callMetaDataArray = callMetaDataArray;
    }
}

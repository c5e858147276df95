/*
 * Groups the details of a call or meeting status message into one mutable object that is passed as
 * a single parameter: room, mode, type, caller, times, and session and call status. Every value is
 * a String with no default, so an unset field reads as null. Nothing here validates or parses the
 * values, and nothing checks the times against each other.
 */
package com.norroria.xmpp.chat.models;

public class SendMeetingStatusMessageParams {
    private String roomId;
    private String callMode;
    private String callType;
    private String callFrom;
    /**
     * callTime, startTime and endTime are free-form strings; their format and units are fixed only
     * by the code that fills and reads them.
     */
    private String callTime;
    private String startTime;
    private String endTime;
    private String sessionStatus;
    private String callStatus;

    public String getCallFrom() {
        return callFrom;
    }

    public String getCallMode() {
        return callMode;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public String getCallTime() {
        return callTime;
    }

    public String getCallType() {
        return callType;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getSessionStatus() {
        return sessionStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setCallFrom(String callFrom) {
        this.callFrom = callFrom;
    }

    public void setCallMode(String callMode) {
        this.callMode = callMode;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setSessionStatus(String sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}

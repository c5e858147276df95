/*
 * Holds the fields of one outgoing one-to-one call signalling message as a mutable bean. Every
 * field starts null and is filled through its setter, and each getter returns whatever was last
 * set. It carries no logic or validation, so any field may still be null when read.
 */
package com.norroria.xmpp.call;

/** What a one-to-one call signalling message carries, and to whom (message id msgId). */
public class CallDetails {
    /**
     * Id of the signalling message stanza, kept apart from callId, which identifies the call.
     */
    private String msgId;
    private String toUser;
    /**
     * From socketId on, the six fields match the parameters of CallContentExtension's constructor
     * in order.
     */
    private String socketId;
    private String callId;
    private String callStatus;
    private String callType;
    private String callerDevice;
    private String callAttendedStatus;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getSocketId() {
        return socketId;
    }

    public void setSocketId(String socketId) {
        this.socketId = socketId;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getCallerDevice() {
        return callerDevice;
    }

    public void setCallerDevice(String callerDevice) {
        this.callerDevice = callerDevice;
    }

    public String getCallAttendedStatus() {
        return callAttendedStatus;
    }

    public void setCallAttendedStatus(String callAttendedStatus) {
        this.callAttendedStatus = callAttendedStatus;
    }
}

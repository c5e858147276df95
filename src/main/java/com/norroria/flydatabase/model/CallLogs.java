/*
 * Mutable holder for one call record: the call id, the two parties, call type and device as
 * strings, a numeric state, three long timestamps and a sync flag. The no-argument constructor
 * leaves the strings null, the numbers 0 and isSynced false, so a new object reports state 0 until
 * setCallState runs.
 */
package com.norroria.flydatabase.model;

/**
 * A call in the log; callState is 0 incoming, 1 outgoing, 2 missed.
 */
public class CallLogs {

    private String callId;
    private String fromUser;
    private String toUser;
    private String callType;
    private String callerDevice;
    /**
     * Stored as a plain int with no range check, so any value can be set here.
     */
    private int callState;
    /**
     * The three times are independent fields; none is derived from another, and setting one leaves
     * the others unchanged.
     */
    private long callTime;
    private long startTime;
    private long endTime;
    private boolean isSynced;

    public CallLogs() {
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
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

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * The boolean getter keeps the get prefix with the field name, so it is getIsSynced rather
     * than isSynced.
     */
    public boolean getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }
}

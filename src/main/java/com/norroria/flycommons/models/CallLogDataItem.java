/*
 * Mutable record of one call log entry: room and group identifiers, caller and callee, participant
 * lists, call type and mode, timings, state, session status and a raw metadata element. Every
 * field except the metadata starts with a non-null default. toString renders all fields, metadata
 * last, for logging.
 */
package com.norroria.flycommons.models;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;

import com.google.gson.annotations.SerializedName;

@Keep
public final class CallLogDataItem {
    /**
     * The tag is metadata, the field name is callMetaDataFromApiResponse and toString labels it
     * metaData, and all three names refer to the same element.
     */
    @SerializedName("metadata")
    private JsonElement callMetaDataFromApiResponse;
    /**
     * The string fields start as empty strings, so a fresh object returns non-null values until a
     * setter passes null.
     */
    @SerializedName("roomId")
    private String roomId = "";
    @SerializedName("groupId")
    private String groupId = "";
    @SerializedName("fromUser")
    private String fromUser = "";
    @SerializedName("toUser")
    private String toUser = "";
    /**
     * userList and inviteUserList are single strings, not collections, and nothing in this class
     * splits them into separate users.
     */
    @SerializedName("userList")
    private String userList = "";
    @SerializedName("inviteUserList")
    private String inviteUserList = "";
    @SerializedName("callType")
    private String callType = "";
    @SerializedName("callMode")
    private String callMode = "";
    @SerializedName("callerDevice")
    private String callerDevice = "";
    /**
     * Times use boxed Long with a default of 0L, so an unset time reads as 0, but a setter may
     * still store null, which any caller that unboxes must handle.
     */
    @SerializedName("startTime")
    private Long startTime = 0L;
    @SerializedName("endTime")
    private Long endTime = 0L;
    @SerializedName("callTime")
    private Long callTime = 0L;
    /**
     * callState is a boxed Integer defaulting to 0, and this class never interprets its numbers.
     */
    @SerializedName("callState")
    private Integer callState = 0;
    @SerializedName("sessionStatus")
    private String sessionStatus = "";

    /**
     * Returns the stored element as is, which may be null, JSON null, an object or any other JSON
     * shape.
     */
    public final JsonElement getCallMetaDataFromApiResponse() {
        return this.callMetaDataFromApiResponse;
    }

    public final String getCallMode() {
        return this.callMode;
    }

    public final Integer getCallState() {
        return this.callState;
    }

    public final Long getCallTime() {
        return this.callTime;
    }

    public final String getCallType() {
        return this.callType;
    }

    public final String getCallerDevice() {
        return this.callerDevice;
    }

    public final Long getEndTime() {
        return this.endTime;
    }

    public final String getFromUser() {
        return this.fromUser;
    }

    public final String getGroupId() {
        return this.groupId;
    }

    public final String getInviteUserList() {
        return this.inviteUserList;
    }

    public final String getRoomId() {
        return this.roomId;
    }

    public final String getSessionStatus() {
        return this.sessionStatus;
    }

    public final Long getStartTime() {
        return this.startTime;
    }

    public final String getToUser() {
        return this.toUser;
    }

    public final String getUserList() {
        return this.userList;
    }

    public final void setCallMetaDataFromApiResponse(JsonElement callMetaDataFromApiResponse) {
        this.callMetaDataFromApiResponse = callMetaDataFromApiResponse;
    }

    public final void setCallMode(String callMode) {
        this.callMode = callMode;
    }

    public final void setCallState(Integer callState) {
        this.callState = callState;
    }

    public final void setCallTime(Long callTime) {
        this.callTime = callTime;
    }

    public final void setCallType(String callType) {
        this.callType = callType;
    }

    public final void setCallerDevice(String callerDevice) {
        this.callerDevice = callerDevice;
    }

    public final void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public final void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public final void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public final void setInviteUserList(String inviteUserList) {
        this.inviteUserList = inviteUserList;
    }

    public final void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public final void setSessionStatus(String sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public final void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public final void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public final void setUserList(String userList) {
        this.userList = userList;
    }

    @Override
    public String toString() {
        // The builder starts with the opening label, and each append below adds one
        // name=value pair in field order.
        StringBuilder builder = new StringBuilder("CallLogDataItem(roomId=");
        builder.append(this.roomId);
        builder.append(", groupId=");
        builder.append(this.groupId);
        builder.append(", fromUser=");
        builder.append(this.fromUser);
        builder.append(", toUser=");
        builder.append(this.toUser);
        builder.append(", userList=");
        builder.append(this.userList);
        builder.append(", inviteUserList=");
        builder.append(this.inviteUserList);
        builder.append(", callType=");
        builder.append(this.callType);
        builder.append(", callMode=");
        builder.append(this.callMode);
        builder.append(", callerDevice=");
        builder.append(this.callerDevice);
        builder.append(", startTime=");
        // StringBuilder appends a null boxed Long as the text null instead of throwing, so
        // toString works whatever the field state.
        builder.append(this.startTime);
        builder.append(", endTime=");
        builder.append(this.endTime);
        builder.append(", callTime=");
        builder.append(this.callTime);
        builder.append(", callState=");
        builder.append(this.callState);
        builder.append(", sessionStatus=");
        builder.append(this.sessionStatus);
        builder.append(", metaData=");
        // An unset element prints null, so a fresh object ends with startTime=0, endTime=0,
        // callTime=0, callState=0, sessionStatus=, metaData=null).
        builder.append(this.callMetaDataFromApiResponse);
        builder.append(')');
        return builder.toString();
    }
}

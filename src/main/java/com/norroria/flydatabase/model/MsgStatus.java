/*
 * Holds one delivery-state row: the message, the recipient jid, and the ack, received and seen
 * times, all kept as Strings. It is a plain bean with no DAO session, so nothing is resolved
 * lazily.
 */
package com.norroria.flydatabase.model;

/**
 * Delivery state of a message for one recipient.
 */
public class MsgStatus {

    /**
     * Every field here is an object type, so each one is null on a new instance, including this
     * boxed id.
     */
    private Long id;
    private String mid;
    private String jid;
    private String chatType;
    private String broadcastMsgId;
    /**
     * Times are Strings, and a stage that has not happened yet stays null rather than zero.
     */
    private String ackTime;
    private String receivedTime;
    private String seenTime;

    public MsgStatus() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getBroadcastMsgId() {
        return broadcastMsgId;
    }

    public void setBroadcastMsgId(String broadcastMsgId) {
        this.broadcastMsgId = broadcastMsgId;
    }

    public String getAckTime() {
        return ackTime;
    }

    public void setAckTime(String ackTime) {
        this.ackTime = ackTime;
    }

    public String getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(String receivedTime) {
        this.receivedTime = receivedTime;
    }

    public String getSeenTime() {
        return seenTime;
    }

    public void setSeenTime(String seenTime) {
        this.seenTime = seenTime;
    }
}

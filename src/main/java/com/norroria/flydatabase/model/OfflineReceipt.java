/*
 * Queues a receipt for a message addressed to toJid, and tracks separately whether the received
 * receipt and the seen receipt have been acknowledged. It is a plain bean with no DAO session.
 */
package com.norroria.flydatabase.model;

/**
 * A receipt still to be sent for a message.
 */
public class OfflineReceipt {

    private String mid;
    private String toJid;
    /**
     * type is a free String, and nothing in this class limits its values.
     */
    private String type;
    /**
     * Both flags start false, so a new receipt is unacknowledged for both stages until a setter
     * marks them.
     */
    private boolean doesReceivedReceiptAcknowledged;
    private boolean doesSeenReceiptAcknowledged;

    public OfflineReceipt() {
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getToJid() {
        return toJid;
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getDoesReceivedReceiptAcknowledged() {
        return doesReceivedReceiptAcknowledged;
    }

    public void setDoesReceivedReceiptAcknowledged(boolean doesReceivedReceiptAcknowledged) {
        this.doesReceivedReceiptAcknowledged = doesReceivedReceiptAcknowledged;
    }

    public boolean getDoesSeenReceiptAcknowledged() {
        return doesSeenReceiptAcknowledged;
    }

    public void setDoesSeenReceiptAcknowledged(boolean doesSeenReceiptAcknowledged) {
        this.doesSeenReceiptAcknowledged = doesSeenReceiptAcknowledged;
    }
}

package com.norroria.flydatabase.model;

/**
 * Id of a message held back while offline.
 */
public class TempMessage {

    private String mid;

    public TempMessage() {
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}

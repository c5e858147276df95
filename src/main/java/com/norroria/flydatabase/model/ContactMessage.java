/*
 * Gson-mapped holder for a shared contact: a message id, a name, and two string lists carried in
 * JSON under phone_number and active_status.
 */
package com.norroria.flydatabase.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Contact card part of a message.
 */
public class ContactMessage {

    private String mid;
    private String name;
    @SerializedName("phone_number")
    private List<String> phoneNumber;
    @SerializedName("active_status")
    private List<String> activeStatus;

    /**
     * Leaves both lists null, so callers must check before iterating.
     */
    public ContactMessage() {
    }

    public ContactMessage(String mid) {
        this.mid = mid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<String> getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(List<String> phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public List<String> getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(List<String> activeStatus) {
        this.activeStatus = activeStatus;
    }
}

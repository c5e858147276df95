/*
 * Holds a local contact's name, mobile number and jid, and trims whitespace on some paths but not
 * on others.
 */
package com.norroria.models;

import androidx.annotation.Keep;

@Keep
public class LocalContact {
    private String name,mobileNumber,jid;

    public String getJid()
    {
        return jid;
    }


    public String getMobileNumber() {
        // Trims on every read, so a number stored untrimmed still comes back trimmed. A null
        // number throws NullPointerException here.
        return mobileNumber.trim();
    }


    public String getname()
    {
        return name;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }


    public void setmobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber.trim();
    }


    public void setname(String name) {
        this.name = name.trim();
    }

    public LocalContact(String name, String mobileNumber) {
        this.name = name.trim();
        this.mobileNumber = mobileNumber.trim();
    }

    /**
     * Stores values exactly as given, unlike the two-argument constructor, so a name of " Ann "
     * stays " Ann ". A null number is accepted here but fails later in getMobileNumber.
     */
    public LocalContact(String jid, String name, String mobileNumber) {
        this.jid = jid;
        this.name = name;
        this.mobileNumber = mobileNumber;
    }

}

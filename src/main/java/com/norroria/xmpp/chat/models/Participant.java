/*
 * Holds one member of a group chat (jid, id, affiliation, subscription, an optional Contact and a
 * block flag) and passes it between Android components as a Parcelable whose whole content is one
 * Gson JSON string. writeToParcel and CREATOR.createFromParcel are the two halves of that format
 * and must stay matched: one writes exactly one string, the other reads exactly one.
 */
package com.norroria.xmpp.chat.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.norroria.flycommons.models.Contact;

@Keep
public class Participant implements Parcelable {
    private String jid;
    private String id;
    private String affiliation;
    private String subscription;
    private Contact contact;
    private String isAdminBlocked;
    /**
     * Starts as "" rather than null, and Gson builds instances through the implicit no-argument
     * constructor, so JSON that lacks this key still gives "".
     */
    private String groupName = "";

    public String getAffiliation() {
        return affiliation;
    }

    public Contact getContact() {
        return contact;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getId() {
        return id;
    }

    public String getIsAdminBlocked() {
        return isAdminBlocked;
    }

    public String getJid() {
        return jid;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAdminBlocked(String isAdminBlocked) {
        this.isAdminBlocked = isAdminBlocked;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new Gson serializes every non-transient field by reflection, the nested Contact
        // included, and by Gson's default it leaves out fields that are null.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<Participant> CREATOR = new Parcelable.Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Participant.class);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };
}

/*
 * Plain data holder for one broadcast list, as handed to BroadcastListener.onGetBroadcastResponse;
 * its accessors neither copy nor check values.
 */
package com.norroria.xmpp.chat.models;

import java.util.List;

/** A broadcast list: its JID, name and participant JIDs. */
public class Broadcast {
    private String jid;
    private String name;
    private List<String> participants;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getParticipants() {
        return participants;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getParticipants.
     */
    public void setParticipants(List<String> participants) {
        this.participants = participants;
    }
}

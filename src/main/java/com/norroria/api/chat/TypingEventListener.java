/*
 * Single callback taking a user JID, an action string and a group JID.
 */
package com.norroria.api.chat;

public interface TypingEventListener {
    void setTypingStatus(String userJid, String action, String groupJid);
}

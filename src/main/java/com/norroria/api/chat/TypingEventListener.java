/*
 * Single callback taking a user JID, an action string and a group JID.
 */
package com.norroria.api.chat;

import com.norroria.flycommons.TypingStatus;

public interface TypingEventListener {
    void setTypingStatus(String userJid, String action, String groupJid);

    default void onChatTypingStatus(String fromUserJid, TypingStatus status) {
    }

    default void onGroupTypingStatus(String groupJid, String fromUserJid, TypingStatus status) {
    }
}

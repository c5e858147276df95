package com.norroria.xmpp.chat.listener;

import com.norroria.flycommons.TypingStatus;

/** Typing states received in one-to-one chats and groups. */
public interface TypingStatusListener {
    void onChatTypingStatus(String fromJid, TypingStatus status);

    void onGroupTypingStatus(String groupId, String fromJid, TypingStatus status);
}

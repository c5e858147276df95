package com.norroria.xmpp.chat.listener;

import com.norroria.xmpp.chat.models.TopicIdRecentChat;

import java.util.List;

/** Receives the recent chat list fetched over XMPP. */
public interface RecentChatListener {
    void onRecentChatListFetched(List<TopicIdRecentChat> recentChats);
}

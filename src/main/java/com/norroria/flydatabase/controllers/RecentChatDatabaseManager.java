/*
 * Reads and writes the Recent table through the shared greenDAO session, one row per jid as its
 * key. Message updates go through buildRecent, which merges the new last message into the stored
 * row and adds to its unread count; clear methods reset that state without removing the row, while
 * delete methods remove it. List queries all start from newestFirst and narrow it by archive flag,
 * topic, roster type or an older-than time for paging.
 */
package com.norroria.flydatabase.controllers;

import androidx.annotation.Keep;

import com.norroria.flydatabase.FlyDatabase;
import com.norroria.flydatabase.FlyDatabaseManager;
import com.norroria.flydatabase.dao.RecentDao;
import com.norroria.flydatabase.dao.RosterDao;
import com.norroria.flydatabase.model.Recent;
import com.norroria.flydatabase.model.Roster;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * Keeps one recent-chat row per conversation: its last message, unread state and archive flag.
 * Lists come newest first by message time; the next page holds the rows older than the given time.
 */
@Keep
public final class RecentChatDatabaseManager {

    /**
     * A null jid returns null without querying the table.
     */
    public Recent getRecentChatOfUser(String jid) {
        return jid == null ? null : FlyDatabase.getDaoSession().getRecentDao().load(jid);
    }

    public void insertOrUpdateRecentChat(Recent recent) {
        FlyDatabase.getDaoSession().getRecentDao().insertOrReplace(recent);
    }

    /**
     * Same insertOrReplace as insertOrUpdateRecentChat, so a missing row is created here too.
     */
    public void updateRecentChat(Recent recent) {
        FlyDatabase.getDaoSession().getRecentDao().insertOrReplace(recent);
    }

    /**
     * Points the chat at its latest message and adds unreadCount to its unread messages; a chat
     * without a row gets one.
     */
    public void updateRecentChat(String mid, String msgTime, String jid, int unreadCount) {
        insertOrUpdateRecentChat(buildRecent(mid, msgTime, jid, unreadCount));
    }

    public void updateRecentChat(String mid, String msgTime, String jid, boolean isUnread) {
        // true adds one unread message; false only moves the last message and its time.
        updateRecentChat(mid, msgTime, jid, isUnread ? 1 : 0);
    }

    public void updateRecentChat(String mid, String msgTime, String jid, int unreadCount, String metaData,
                                 String topicId) {
        Recent recent = buildRecent(mid, msgTime, jid, unreadCount);
        // Both are set even when null, clearing any earlier values.
        recent.setMetaData(metaData);
        recent.setTopicId(topicId);
        insertOrUpdateRecentChat(recent);
    }

    public void updateRecentBroadcastChat(String mid, String msgTime, String jid, int unreadCount) {
        // Broadcast chats are stored exactly like the other message updates.
        updateRecentChat(mid, msgTime, jid, unreadCount);
    }

    /**
     * Archives (and unpins) the chat, adding a row at the given time when it has none.
     */
    public void updateAllArchivedChats(String jid, String time) {
        Recent recent = getRecentChatOfUser(jid);
        if (recent == null) {
            recent = new Recent();
            recent.setJid(jid);
            // A new row has no message id, only the time that places it in the newest-first order.
            recent.setMsgTime(time);
        }
        recent.setIsArchive(true);
        recent.setIsPinned(false);
        insertOrUpdateRecentChat(recent);
    }

    public void clearUnseenMsg(String jid) {
        // A chat without a row is left as is; otherwise the local and server unread counts and the
        // unread marker are all reset.
        Recent recent = getRecentChatOfUser(jid);
        if (recent != null) {
            recent.setUnReadCount(0);
            recent.setIsUnread(false);
            recent.setServerUnreadMessageCount(0);
            recent.setUnreadMessageId(null);
            insertOrUpdateRecentChat(recent);
        }
    }

    /**
     * Recounts the unread messages of the chat as the received messages not yet seen.
     */
    public void clearUnseenMsgByUnreadMessageId(String jid) {
        Recent recent = getRecentChatOfUser(jid);
        if (recent != null) {
            // Unlike clearUnseenMsg, the server unread count and unreadMessageId are left
            // untouched here.
            int unseen = FlyDatabaseManager.MESSAGE.getUnseenMessages(jid).size();
            recent.setUnReadCount(unseen);
            recent.setIsUnread(unseen > 0);
            insertOrUpdateRecentChat(recent);
        }
    }

    /**
     * Keeps the chat in the list but drops its last message and unread state.
     */
    public void clearRecentChatMessage(String jid) {
        Recent recent = getRecentChatOfUser(jid);
        if (recent != null) {
            clearMessage(recent);
        }
    }

    public void clearRecentChatData() {
        // Every row keeps its jid, time and flags, so chats stay listed in the same order.
        for (Recent recent : FlyDatabase.getDaoSession().getRecentDao().loadAll()) {
            clearMessage(recent);
        }
    }

    public void deleteRecentChat(String jid) {
        // Removes the row itself, unlike clearRecentChatMessage.
        FlyDatabase.getDaoSession().getRecentDao().deleteByKey(jid);
    }

    public void deleteAll() {
        FlyDatabase.getDaoSession().getRecentDao().deleteAll();
    }

    /**
     * Archived chats are included; getRecentChatsWithLimits below leaves them out.
     */
    public List<Recent> getRecentChatsWithArchive(int limit) {
        return newestFirst().limit(limit).list();
    }

    public List<Recent> getRecentChatsWithLimits(int limit) {
        return newestFirst().where(RecentDao.Properties.IsArchive.eq(false)).limit(limit).list();
    }

    public List<Recent> getRecentChatsNextSetOfLimitsWithArchive(int limit, String lastMsgTime) {
        // For the next page pass the MsgTime of the last row already shown; lt is strict, so rows
        // with exactly that time are not returned again.
        return newestFirst().where(RecentDao.Properties.MsgTime.lt(lastMsgTime)).limit(limit).list();
    }

    public List<Recent> getRecentChatsNextSetOfLimits(int limit, String lastMsgTime) {
        return newestFirst().where(RecentDao.Properties.IsArchive.eq(false),
                RecentDao.Properties.MsgTime.lt(lastMsgTime)).limit(limit).list();
    }

    /**
     * Unarchived chats whose roster has the given type ("chat" or "groupchat"); a lastMessageTime
     * of 0 asks for the first page.
     */
    public List<Recent> getFilteredRecentChat(int limit, String chatType, long lastMessageTime) {
        QueryBuilder<Recent> queryBuilder = olderThan(lastMessageTime)
                .where(RecentDao.Properties.IsArchive.eq(false));
        // The join is an inner join on jid, so a recent row with no roster row of that jid is left
        // out.
        queryBuilder.join(RecentDao.Properties.Jid, Roster.class, RosterDao.Properties.Jid)
                .where(RosterDao.Properties.RosterType.eq(chatType));
        return queryBuilder.limit(limit).list();
    }

    public List<Recent> getFilteredArchivedChats(int limit, long lastMessageTime) {
        // Only archived rows, paged the same way as getFilteredRecentChat.
        return olderThan(lastMessageTime).where(RecentDao.Properties.IsArchive.eq(true)).limit(limit).list();
    }

    /**
     * Archived and unarchived rows alike, filtered only by topic.
     */
    public List<Recent> getInitialTopicIdBasedChatList(String topicId, int limit) {
        return newestFirst().where(RecentDao.Properties.TopicId.eq(topicId)).limit(limit).list();
    }

    public List<Recent> getTopicIdRecentChatsNextSetOfLimits(String topicId, int limit, String lastMsgTime) {
        return newestFirst().where(RecentDao.Properties.TopicId.eq(topicId),
                RecentDao.Properties.MsgTime.lt(lastMsgTime)).limit(limit).list();
    }

    public List<Recent> getRecentChatWithArchivedList() {
        return newestFirst().list();
    }

    public List<Recent> getRecentChatsSize() {
        // Every row, unsorted and unlimited.
        return FlyDatabase.getDaoSession().getRecentDao().loadAll();
    }

    /**
     * Private chat is turned off, so no chat stays private.
     */
    public void privateChatStatusDisabledForAllUsers(List<String> privateChatList) {
        // Clears the caller's list in place and touches no row; the list must be mutable, or clear
        // throws UnsupportedOperationException.
        privateChatList.clear();
    }

    private Recent buildRecent(String mid, String msgTime, String jid, int unreadCount) {
        Recent recent = getRecentChatOfUser(jid);
        if (recent == null) {
            recent = new Recent();
            recent.setJid(jid);
        }
        recent.setMid(mid);
        recent.setMsgTime(msgTime);
        // Adds to the stored count: a row with 2 unread given unreadCount 1 ends at 3 with
        // isUnread true, while unreadCount 0 keeps 2 and only moves mid and msgTime.
        recent.setUnReadCount(recent.getUnReadCount() + unreadCount);
        recent.setIsUnread(recent.getUnReadCount() > 0);
        return recent;
    }

    private void clearMessage(Recent recent) {
        // msgTime is kept, so the row keeps its place in newest-first lists.
        recent.setMid(null);
        recent.setUnReadCount(0);
        recent.setIsUnread(false);
        recent.setUnreadMessageId(null);
        insertOrUpdateRecentChat(recent);
    }

    private QueryBuilder<Recent> newestFirst() {
        // Base of every list query; the where, limit and join calls add to this builder.
        return FlyDatabase.getDaoSession().getRecentDao().queryBuilder().orderDesc(RecentDao.Properties.MsgTime);
    }

    private QueryBuilder<Recent> olderThan(long lastMessageTime) {
        QueryBuilder<Recent> queryBuilder = newestFirst();
        if (lastMessageTime > 0) {
            // The long is compared as its decimal string, e.g. 1234 gives MsgTime < "1234".
            queryBuilder.where(RecentDao.Properties.MsgTime.lt(String.valueOf(lastMessageTime)));
        }
        return queryBuilder;
    }
}

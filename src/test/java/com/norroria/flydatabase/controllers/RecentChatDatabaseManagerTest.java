/*
 * Checks the recent-chat list: order and paging by message time, one row per chat, archiving and
 * the tab filters, and the unread count. Setup opens the database through DatabaseModule and
 * empties every DAO. Each test works through updateRecentChat; here its last argument is 1 for
 * received messages, which raise the unread count, and 0 for a message this user sends.
 */
package com.norroria.flydatabase.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norroria.di.modules.DatabaseModule;
import com.norroria.flycommons.FlyCommons;
import com.norroria.flydatabase.FlyDatabase;
import com.norroria.flydatabase.model.Message;
import com.norroria.flydatabase.model.MessageDetail;
import com.norroria.flydatabase.model.Recent;

import org.greenrobot.greendao.AbstractDao;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AndroidKeyStoreStandIn;

import static com.norroria.flydatabase.FlyDatabaseManager.MESSAGE;
import static com.norroria.flydatabase.FlyDatabaseManager.RECENT_CHAT;
import static com.norroria.flydatabase.FlyDatabaseManager.ROSTER;

@RunWith(RobolectricTestRunner.class)
public class RecentChatDatabaseManagerTest {

    @Before
    public void openDatabaseAsTheSdkDoes() {
        AndroidKeyStoreStandIn.install();
        FlyCommons.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        new DatabaseModule().initialize();
        for (AbstractDao<?, ?> dao : FlyDatabase.getDaoSession().getAllDaos()) dao.deleteAll();
    }

    @Test
    public void chatListIsNewestFirstAndPagesToOlderChats() {
        // Inserted out of time order (times end 1, 3, 2, 4), so the list order has to come from
        // message time.
        RECENT_CHAT.updateRecentChat("m1", "1700000000000001", "a@chat.example", 0);
        RECENT_CHAT.updateRecentChat("m2", "1700000000000003", "b@chat.example", 0);
        RECENT_CHAT.updateRecentChat("m3", "1700000000000002", "c@chat.example", 0);
        RECENT_CHAT.updateRecentChat("m4", "1700000000000004", "d@chat.example", 0);

        // The newest two come first, the ones ending 4 and 3.
        List<Recent> first = RECENT_CHAT.getRecentChatsWithLimits(2);
        assertEquals(Arrays.asList("d@chat.example", "b@chat.example"), jids(first));
        // Paging from the last row's time returns the older chats without repeating that row.
        assertEquals(Arrays.asList("c@chat.example", "a@chat.example"),
                jids(RECENT_CHAT.getRecentChatsNextSetOfLimits(2, first.get(1).getMsgTime())));

        // A new message moves its chat to the top; the chat keeps one row.
        RECENT_CHAT.updateRecentChat("m5", "1700000000000005", "a@chat.example", 0);
        assertEquals(Arrays.asList("a@chat.example"), jids(RECENT_CHAT.getRecentChatsWithLimits(1)));
        assertEquals("m5", RECENT_CHAT.getRecentChatOfUser("a@chat.example").getMid());
        // Still four rows after the new message, since the chat's row was updated, not added.
        assertEquals(4, RECENT_CHAT.getRecentChatsSize().size());
    }

    @Test
    public void archivingUnpinsAndMovesAChatOutOfTheMainList() {
        // The roster types are what the single and group tabs filter on below.
        ROSTER.insertRoster("a@chat.example", "chat", "live_contact", "both", 1);
        ROSTER.insertRoster("team@mix.chat.example", "groupchat", "", "both", 2);
        RECENT_CHAT.updateRecentChat("m1", "1700000000000001", "a@chat.example", 0);
        RECENT_CHAT.updateRecentChat("m2", "1700000000000002", "team@mix.chat.example", 0);
        Recent pinned = RECENT_CHAT.getRecentChatOfUser("a@chat.example");
        pinned.setIsPinned(true);
        pinned.setPinnedTime("1700000000000009");
        // Pinning is saved by passing the edited Recent back to updateRecentChat.
        RECENT_CHAT.updateRecentChat(pinned);

        RECENT_CHAT.updateAllArchivedChats("a@chat.example", "1700000000000010");
        // This jid has no recent row; archiving it adds one, which shows in the archive lists
        // below.
        RECENT_CHAT.updateAllArchivedChats("z@chat.example", "1700000000000011");
        FlyDatabase.getDaoSession().clear();

        assertFalse(RECENT_CHAT.getRecentChatOfUser("a@chat.example").getIsPinned());
        assertEquals(Arrays.asList("team@mix.chat.example"), jids(RECENT_CHAT.getRecentChatsWithLimits(10)));
        // The full list has three rows: the two archived chats and the unarchived group.
        assertEquals(Arrays.asList("z@chat.example", "team@mix.chat.example", "a@chat.example"),
                jids(RECENT_CHAT.getRecentChatsWithArchive(10)));
        // With 0 both archived chats come back; with the anchor time, only the one whose message
        // time is below it remains.
        assertEquals(Arrays.asList("z@chat.example", "a@chat.example"), jids(RECENT_CHAT.getFilteredArchivedChats(10, 0)));
        assertEquals(Arrays.asList("a@chat.example"),
                jids(RECENT_CHAT.getFilteredArchivedChats(10, 1700000000000005L)));
        // The single and group tabs filter unarchived chats by their roster's type.
        assertEquals(Arrays.asList("team@mix.chat.example"), jids(RECENT_CHAT.getFilteredRecentChat(10, "groupchat", 0)));
        // The single tab is empty because the only one-to-one chat is archived.
        assertTrue(RECENT_CHAT.getFilteredRecentChat(10, "chat", 0).isEmpty());
    }

    @Test
    public void unreadCountAddsUpUntilTheChatIsRead() {
        // Three received messages, each stored with status "D" and counted as unread.
        for (int i = 1; i <= 3; i++) {
            String mid = "in" + i;
            MESSAGE.insertMessage(received(mid, "170000000000000" + i));
            RECENT_CHAT.updateRecentChat(mid, "170000000000000" + i, "a@chat.example", 1);
        }
        // A message this user sends adds nothing.
        RECENT_CHAT.updateRecentChat("out1", "1700000000000004", "a@chat.example", 0);
        Recent recent = RECENT_CHAT.getRecentChatOfUser("a@chat.example");
        // Three received messages give a count of 3; the sent one added nothing.
        assertEquals(3, recent.getUnReadCount());
        assertTrue(recent.getIsUnread());

        // Read on another device: the count is taken again from the messages not yet seen.
        MESSAGE.updateMessageStatus("in1", "S");
        // The count is taken again from the stored messages: one is now "S", so 2 remain.
        RECENT_CHAT.clearUnseenMsgByUnreadMessageId("a@chat.example");
        assertEquals(2, RECENT_CHAT.getRecentChatOfUser("a@chat.example").getUnReadCount());

        RECENT_CHAT.clearUnseenMsg("a@chat.example");
        FlyDatabase.getDaoSession().clear();
        recent = RECENT_CHAT.getRecentChatOfUser("a@chat.example");
        assertEquals(0, recent.getUnReadCount());
        assertFalse(recent.getIsUnread());
        // Clearing the count leaves the last message, the sent one, as the chat's mid.
        assertEquals("out1", recent.getMid());
    }

    private static Message received(String mid, String time) {
        Message message = new Message();
        message.setMid(mid);
        message.setChatUser("a@chat.example");
        message.setChatType("chat");
        message.setMsgType("text");
        message.setMsgTime(time);
        // "D" means delivered but not seen, which is what the recount counts.
        message.setStatus("D");
        MessageDetail body = new MessageDetail(mid);
        body.setMessageType("text");
        body.setMessage("hello " + mid);
        message.setMsgBody(body);
        return message;
    }

    /**
     * Keeps list order, so the assertions check order as well as which chats are listed.
     */
    private static List<String> jids(List<Recent> recents) {
        List<String> jids = new ArrayList<>();
        for (Recent recent : recents) jids.add(recent.getJid());
        return jids;
    }
}

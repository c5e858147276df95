/*
 * Exercises the greenDAO message store through FlyDatabaseManager: storing a sent message with its
 * body, media, status row and recent-chat entry, then how one-to-one and group receipts move a
 * message's delivery status. Setup opens the database through DatabaseModule and deletes every
 * DAO's rows, so nothing carries over between tests. Tests clear the DAO session before reading
 * back, so values come from the database and not from cached entities. message builds a sent text
 * message, and receipt applies one receipt and returns the resulting delivery status.
 */
package com.norroria.flydatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norroria.di.DIContainer;
import com.norroria.di.modules.DatabaseModule;
import com.norroria.flycommons.FlyCommons;
import com.norroria.flydatabase.model.MediaDetail;
import com.norroria.flydatabase.model.Message;
import com.norroria.flydatabase.model.MessageDetail;
import com.norroria.flydatabase.model.MsgStatus;

import org.greenrobot.greendao.AbstractDao;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import standin.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class FlyDatabaseTest {

    private static final String BOB = "bob@chat.example";
    private static final String TEAM = "team@mix.chat.example";

    /** As ChatManager.init opens it: preferences, then the SDK component's database module. */
    @Before
    public void openDatabaseAsTheSdkDoes() {
        AndroidKeyStoreStandIn.install();
        FlyCommons.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        new DatabaseModule().initialize();
        // deleteAll runs on every DAO in the session, so no table keeps rows from another test.
        for (AbstractDao<?, ?> dao : FlyDatabase.getDaoSession().getAllDaos()) dao.deleteAll();
    }

    @Test
    public void sentMessageIsStoredWithItsBodyMediaStatusAndRecentChat() {
        // The DI container hands out the very DaoSession that FlyDatabase holds, not a second one.
        assertSame(FlyDatabase.getDaoSession(), DIContainer.INSTANCE.getInstance(DaoSession.class));
        Message message = message("m1", BOB, "chat", "1700000000000001");
        MediaDetail media = new MediaDetail("m1");
        media.setFileName("photo.jpg");
        media.setFileSize(2048);
        // Media and mentions hang off the body, so they are stored with the message.
        message.getMsgBody().setMedia(media);
        message.getMsgBody().setMentionedUsersIds(Arrays.asList("carol", "dave"));

        // The steps of FlyMessenger.sendMessage.
        FlyDatabaseManager.MESSAGE.insertMessage(message);
        FlyDatabaseManager.MESSAGE_STATUS.insertMessageStatus("m1", BOB, "chat");
        FlyDatabaseManager.RECENT_CHAT.updateRecentChat("m1", "1700000000000001", BOB, 0);
        // DaoSession.clear empties greenDAO's identity scope, so the reads below load rows from
        // the database instead of returning the objects just saved.
        FlyDatabase.getDaoSession().clear();

        Message stored = FlyDatabaseManager.MESSAGE.getMessage("m1");
        assertEquals(BOB, stored.getChatUser());
        assertTrue(stored.getIsSender());
        // The status stays "N", as set in message, since no receipt has arrived yet.
        assertEquals("N", stored.getStatus());
        assertEquals("Hi Bob", stored.getMsgBody().getMessage());
        assertEquals(Arrays.asList("carol", "dave"), stored.getMsgBody().getMentionedUsersIds());
        assertEquals("photo.jpg", stored.getMsgBody().getMedia().getFileName());
        assertEquals(2048, stored.getMsgBody().getMedia().getFileSize());
        assertEquals(BOB, FlyDatabaseManager.MESSAGE_STATUS.getMessageStatus("m1").getJid());
        assertEquals("m1", FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(BOB).getMid());

        // Deleting for oneself hides the message but keeps its row.
        FlyDatabaseManager.MESSAGE.deleteMessage("m1");
        assertNull(FlyDatabaseManager.MESSAGE.getMessage("m1"));
        assertNotNull(FlyDatabaseManager.MESSAGE.getMessageIncludingDeleted("m1"));
    }

    @Test
    public void oneToOneReceiptsOnlyMoveTheStatusForward() {
        FlyDatabaseManager.MESSAGE.insertMessage(message("m2", BOB, "chat", "1700000000000002"));
        FlyDatabaseManager.MESSAGE_STATUS.insertMessageStatus("m2", BOB, "chat");

        // Trace: A, then D; a late A leaves D; S wins; a late D leaves S. The status only moves
        // forward through A, D, S.
        assertEquals("A", receipt(BOB, "m2", "A", "t1"));
        assertEquals("D", receipt(BOB, "m2", "D", "t2"));
        assertEquals("D", receipt(BOB, "m2", "A", "t3"));
        assertEquals("S", receipt(BOB, "m2", "S", "t4"));
        assertEquals("S", receipt(BOB, "m2", "D", "t5"));

        FlyDatabase.getDaoSession().clear();
        MsgStatus row = FlyDatabaseManager.MESSAGE_STATUS.getMessageStatus("m2");
        // Times are still stamped when the status doesn't move: the late A at t3 set ackTime and
        // the late D at t5 set receivedTime.
        assertEquals("t3", row.getAckTime());
        assertEquals("t5", row.getReceivedTime());
        assertEquals("t4", row.getSeenTime());
        assertEquals("S", FlyDatabaseManager.MESSAGE.getMessageDeliveryStatus("m2"));
    }

    @Test
    public void groupMessageIsDeliveredOrSeenOnlyOnceEveryMemberIs() {
        // The sender is listed as a group member, but status rows are added only for the other
        // two.
        for (String member : Arrays.asList("me@chat.example", BOB, "carol@chat.example")) {
            FlyDatabaseManager.GROUP_USER.insertOrUpdateGroupUsers(TEAM, member, "m", member);
        }
        FlyDatabaseManager.MESSAGE.insertMessage(message("g1", TEAM, "groupchat", "1700000000000003"));
        FlyDatabaseManager.MESSAGE_STATUS.insertMessageStatus("g1", BOB, "groupchat");
        FlyDatabaseManager.MESSAGE_STATUS.insertMessageStatus("g1", "carol@chat.example", "groupchat");

        // The server's acknowledgement, as ChatEventsManager passes it.
        FlyDatabaseManager.MESSAGE_STATUS.updateGroupMsgAckStatus("g1", "A", "t0");
        assertEquals("A", FlyDatabaseManager.MESSAGE.getMessageDeliveryStatus("g1"));
        // Trace: one member's D leaves A until the other also delivers; one member's S leaves D
        // until both have seen it.
        assertEquals("A", receipt(BOB, "g1", "D", "t1"));
        assertEquals("D", receipt("carol@chat.example", "g1", "D", "t2"));
        assertEquals("D", receipt(BOB, "g1", "S", "t3"));
        assertEquals("S", receipt("carol@chat.example", "g1", "S", "t4"));
        List<MsgStatus> rows = FlyDatabaseManager.MESSAGE_STATUS.getSeenMsgStatuses("g1");
        // One row per member other than the sender, each still carrying the ack time from the
        // server.
        assertEquals(2, rows.size());
        assertEquals("t0", rows.get(0).getAckTime());
    }

    /**
     * Returns the message's status as it stands after this one receipt.
     */
    private static String receipt(String from, String mid, String status, String time) {
        FlyDatabaseManager.MESSAGE_STATUS.updateMessageStatus(from, mid, status, time);
        return FlyDatabaseManager.MESSAGE.getMessageDeliveryStatus(mid);
    }

    /**
     * The body is built with the same mid as the message, which links it to its message row.
     */
    private static Message message(String mid, String chatUser, String chatType, String time) {
        Message message = new Message();
        message.setMid(mid);
        message.setChatUser(chatUser);
        message.setChatType(chatType);
        message.setMsgType("text");
        message.setMsgTime(time);
        message.setIsSender(true);
        message.setStatus("N");
        MessageDetail body = new MessageDetail(mid);
        body.setMessageType("text");
        body.setMessage("Hi Bob");
        message.setMsgBody(body);
        return message;
    }
}

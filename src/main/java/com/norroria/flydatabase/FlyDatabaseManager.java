/*
 * Groups the SDK's table-level database helpers into one holder of static instances and offers
 * bulk wipe operations over them. Each helper is created once when the class loads. Some are
 * public fields, and others are reached only through getters on the nested Companion, which also
 * hands out a lazily created FlyDatabaseManager. The wipe methods chain helper deletes in a fixed
 * order. deleteAll covers roster, messages, status, recent chats, features, group users, call
 * logs, web login, tags, backups and busy status, and it hands every message-related table plus
 * the on-disk media folder to deleteAllMessages. The narrower variants reuse deleteAllMessages and
 * also clear recent chats, with or without roster and group users.
 */
package com.norroria.flydatabase;

import androidx.annotation.Keep;

import com.norroria.api.ChatManager;
import com.norroria.flydatabase.controllers.AvailableFeatureDatabaseManager;
import com.norroria.flydatabase.controllers.BusyStatusDataBaseManager;
import com.norroria.flydatabase.controllers.CallLogDatabaseManager;
import com.norroria.flydatabase.controllers.ChatTagDataBaseManager;
import com.norroria.flydatabase.controllers.EditMessageDataBaseManager;
import com.norroria.flydatabase.controllers.GroupUserDatabaseManager;
import com.norroria.flydatabase.controllers.MessageAttributesDatabaseManager;
import com.norroria.flydatabase.controllers.MessageDatabaseManager;
import com.norroria.flydatabase.controllers.MessageDetailDatabaseManager;
import com.norroria.flydatabase.controllers.MessageStatusDatabaseManager;
import com.norroria.flydatabase.controllers.MuteStatusDataBaseManager;
import com.norroria.flydatabase.controllers.OfflineActionDatabaseManager;
import com.norroria.flydatabase.controllers.OfflineReceiptDatabaseManager;
import com.norroria.flydatabase.controllers.RecentChatDatabaseManager;
import com.norroria.flydatabase.controllers.ReplyParentMessageDatabaseManager;
import com.norroria.flydatabase.controllers.RosterDatabaseManager;
import com.norroria.flydatabase.controllers.StatusDatabaseManager;
import com.norroria.flydatabase.controllers.VcardDatabaseManager;
import com.norroria.flydatabase.controllers.WebLoginDataBaseManager;
import com.norroria.utils.MediaUtils;

@Keep
public final class FlyDatabaseManager {

    /**
     * Helpers declared private here are reachable from outside the class only through the matching
     * Companion getters, while the public ones are read directly as static fields.
     */
    private static final WebLoginDataBaseManager WEBLOGIN_INSTANCE = new WebLoginDataBaseManager();
    public static final RosterDatabaseManager ROSTER = new RosterDatabaseManager();
    public static final RecentChatDatabaseManager RECENT_CHAT = new RecentChatDatabaseManager();
    public static final MessageDatabaseManager MESSAGE = new MessageDatabaseManager();
    public static final EditMessageDataBaseManager EDIT_MESSAGE = new EditMessageDataBaseManager();
    public static final ReplyParentMessageDatabaseManager PARENTMESSAGE = new ReplyParentMessageDatabaseManager();
    private static final MessageAttributesDatabaseManager MSG_ATTRIBUTES = new MessageAttributesDatabaseManager();
    public static final MessageDetailDatabaseManager MESSAGE_DETAIL = new MessageDetailDatabaseManager();
    public static final OfflineReceiptDatabaseManager OFFLINE_RECEIPTS = new OfflineReceiptDatabaseManager();
    public static final MessageStatusDatabaseManager MESSAGE_STATUS = new MessageStatusDatabaseManager();
    public static final StatusDatabaseManager STATUS = new StatusDatabaseManager();
    public static final GroupUserDatabaseManager GROUP_USER = new GroupUserDatabaseManager();
    public static final VcardDatabaseManager VCARD = new VcardDatabaseManager();

    public static final BusyStatusDataBaseManager BUSY_STATUS = new BusyStatusDataBaseManager();

    public static final MuteStatusDataBaseManager MUTE_STATUS = new MuteStatusDataBaseManager();


    public static final CallLogDatabaseManager CALL_LOGS = new CallLogDatabaseManager();
    public static final OfflineActionDatabaseManager OFFLINE_ACTION = new OfflineActionDatabaseManager();

    public static final ChatTagDataBaseManager CHAT_TAG = new ChatTagDataBaseManager();

    public static final AvailableFeatureDatabaseManager AVAILABLE_FEATURE = new AvailableFeatureDatabaseManager();


    /**
     * Private, so instances come only from Companion.getDatabaseManager. The instance holds no
     * state of its own, so all its methods act on the static helpers.
     */
    private FlyDatabaseManager() {
    }

    /**
     * Holds the accessor methods. Callers reach the singleton through this object or through the
     * static getDatabaseManager shortcut below.
     */
    public static final Companion Companion = new Companion();

    /**
     * Created with the class and returned unchanged by every getDatabaseManager call.
     */
    public static FlyDatabaseManager databaseManager = new FlyDatabaseManager();

    /**
     * Delegates to Companion, so both entry points return the same instance.
     */
    public static final FlyDatabaseManager getDatabaseManager() {
        return Companion.getDatabaseManager();
    }

    public static final class Companion {
        public static final RosterDatabaseManager ROSTER = FlyDatabaseManager.ROSTER;
        public static final RecentChatDatabaseManager RECENT_CHAT = FlyDatabaseManager.RECENT_CHAT;
        public static final MessageDatabaseManager MESSAGE = FlyDatabaseManager.MESSAGE;
        public static final MessageStatusDatabaseManager MESSAGE_STATUS = FlyDatabaseManager.MESSAGE_STATUS;
        public static final GroupUserDatabaseManager GROUP_USER = FlyDatabaseManager.GROUP_USER;
        public static final OfflineActionDatabaseManager OFFLINE_ACTION = FlyDatabaseManager.OFFLINE_ACTION;

        private Companion() {
        }

        // Lazily creates the shared instance on first access
        public final FlyDatabaseManager getDatabaseManager() {
            if (databaseManager == null) setDatabaseManager(new FlyDatabaseManager());

            return databaseManager;
        }

        private void setDatabaseManager(FlyDatabaseManager value) {
            databaseManager = value;
        }

        public final WebLoginDataBaseManager getWEBLOGIN_INSTANCE() {
            return WEBLOGIN_INSTANCE;
        }

        public final CallLogDatabaseManager getCALL_LOGS() {
            return CALL_LOGS;
        }

        public final OfflineActionDatabaseManager getOFFLINE_ACTION() {
            return OFFLINE_ACTION;
        }

        public final ChatTagDataBaseManager getCHAT_TAG() {
            return CHAT_TAG;
        }

        public final AvailableFeatureDatabaseManager getAVAILABLE_FEATURE() {
            return AVAILABLE_FEATURE;
        }

        public final MessageAttributesDatabaseManager getMSG_ATTRIBUTES() {
            return MSG_ATTRIBUTES;
        }

    }

    /**
     * Wipes the group user table directly through the DAO session, since no helper covers it. Both
     * deleteAll and deleteRecentChatAndGroup call it.
     */
    private void deleteAllGroupUsers() {
        FlyDatabase.getDaoSession().getGroupUserDao().deleteAll();
    }

    /**
     * Runs the full reset one helper at a time. An exception thrown by any step stops the sequence
     * and leaves the later tables as they were.
     */
    public final void deleteAll() {
        ROSTER.deleteAllRoster();
        deleteAllMessages();
        STATUS.deleteAll();
        RECENT_CHAT.deleteAll();
        AVAILABLE_FEATURE.deleteAll();
        deleteAllGroupUsers();
        CALL_LOGS.deleteAllCallLog();
        WEBLOGIN_INSTANCE.deleteAllLoginDetails();
        CHAT_TAG.deleteAll();
        // The backup table has no helper here, so its DAO is cleared directly.
        FlyDatabase.getDaoSession().getBackupDao().deleteAll();
        BUSY_STATUS.delete();
    }

    /**
     * Clears every message-side table and then the media folder on disk, so any caller that wipes
     * messages also drops their stored files.
     */
    public final void deleteAllMessages() {
        MESSAGE_DETAIL.deleteAll();
        MESSAGE.deleteAll();
        MSG_ATTRIBUTES.deleteAll();
        MESSAGE_STATUS.deleteAll();
        OFFLINE_RECEIPTS.deleteAll();
        OFFLINE_ACTION.deleteAll();
        PARENTMESSAGE.deleteAllParentMessage();
        EDIT_MESSAGE.delete();
        MUTE_STATUS.delete();
        MediaUtils.INSTANCE.clearMediaFolder$NorroRia_release();
    }

    /**
     * Clears the DAO session's cached entities before and after the deletes, so entities loaded
     * before the wipe are not returned from the session cache afterwards.
     */
    public final void deleteMessageRecentAndGroupUsersTable() {
        FlyDatabase.getDaoSession().clear();
        deleteAllMessages();
        RECENT_CHAT.deleteAll();
        FlyDatabase.getDaoSession().clear();
    }

    /**
     * Deletes only recent chats, roster, group users and messages, so status, call logs, tags, web
     * login, features and backups are kept.
     */
    public final void deleteRecentChatAndGroup()  {
        RECENT_CHAT.deleteAll();
        ROSTER.deleteAllRoster();
        deleteAllGroupUsers();
        deleteAllMessages();
    }

    /**
     * Passes the current private-chat list from ChatManager to the recent-chat helper's
     * privateChatStatusDisabledForAllUsers. That helper decides what changes for each entry.
     */
    public final void privateChatStatusRevoked() {
        RECENT_CHAT.privateChatStatusDisabledForAllUsers(ChatManager.getPrivateChatList());
    }
}

/*
 * Persists Message objects in the MESSAGE table through greenDAO's AbstractDao, keyed by the text
 * MID, with 22 further columns for chat, type, time, status, reply, topic and translation text and
 * nine boolean flags. createTable and dropTable manage the schema, bindValues writes entities into
 * prepared statements, and readKey and readEntity rebuild them from cursor rows. Unlike the plain
 * mapping DAOs, it keeps the DaoSession and passes it to each entity it attaches. Every column's
 * Properties ordinal, createTable position, bind index (ordinal plus one) and cursor offset must
 * stay aligned.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.Message;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE".
 */
public class MessageDao extends AbstractDao<Message, String> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 22 give 23 columns; MID is the only one flagged as primary key.
         */
        public final static Property Mid = new Property(0, String.class, "mid", true, "MID");
        public final static Property ChatUser = new Property(1, String.class, "chatUser", false, "CHAT_USER");
        public final static Property ChatType = new Property(2, String.class, "chatType", false, "CHAT_TYPE");
        public final static Property MsgType = new Property(3, String.class, "msgType", false, "MSG_TYPE");
        public final static Property MsgTime = new Property(4, String.class, "msgTime", false, "MSG_TIME");
        /**
         * The nine boolean properties map to NOT NULL INTEGER columns that hold 1 or 0.
         */
        public final static Property IsSender = new Property(5, boolean.class, "isSender", false, "IS_SENDER");
        public final static Property IsDeleted = new Property(6, boolean.class, "isDeleted", false, "IS_DELETED");
        public final static Property IsFavourite = new Property(7, boolean.class, "isFavourite", false, "IS_FAVOURITE");
        public final static Property IsRecall = new Property(8, boolean.class, "isRecall", false, "IS_RECALL");
        public final static Property IsCarbon = new Property(9, boolean.class, "isCarbon", false, "IS_CARBON");
        public final static Property Status = new Property(10, String.class, "status", false, "STATUS");
        public final static Property ReplyTo = new Property(11, String.class, "replyTo", false, "REPLY_TO");
        public final static Property BroadcastMid = new Property(12, String.class, "broadcastMid", false, "BROADCAST_MID");
        public final static Property GroupChatSender = new Property(13, String.class, "groupChatSender", false, "GROUP_CHAT_SENDER");
        public final static Property MessageInfo = new Property(14, String.class, "messageInfo", false, "MESSAGE_INFO");
        public final static Property MetaData = new Property(15, String.class, "metaData", false, "META_DATA");
        public final static Property TopicId = new Property(16, String.class, "topicId", false, "TOPIC_ID");
        public final static Property IsTranslated = new Property(17, boolean.class, "isTranslated", false, "IS_TRANSLATED");
        public final static Property TranslatedString = new Property(18, String.class, "translatedString", false, "TRANSLATED_STRING");
        public final static Property IsEdited = new Property(19, boolean.class, "isEdited", false, "IS_EDITED");
        public final static Property EditMessageId = new Property(20, String.class, "editMessageId", false, "EDIT_MESSAGE_ID");
        public final static Property IsOriginalMessageAvailable = new Property(21, boolean.class, "isOriginalMessageAvailable", false, "IS_ORIGINAL_MESSAGE_AVAILABLE");
        public final static Property IsSkipMediaCheck = new Property(22, boolean.class, "isSkipMediaCheck", false, "IS_SKIP_MEDIA_CHECK");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null.
     */
    private DaoSession daoSession;

    /**
     * Without a session, attachEntity later passes null to each entity.
     */
    public MessageDao(DaoConfig config) {
        super(config);
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept here as well as in the base class so attachEntity can hand it to entities.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true adds "IF NOT EXISTS" so repeat calls do nothing; false makes them fail on an
        // existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"MID\" TEXT PRIMARY KEY NOT NULL ," + // 0: mid
                "\"CHAT_USER\" TEXT ," + // 1: chatUser
                "\"CHAT_TYPE\" TEXT ," + // 2: chatType
                "\"MSG_TYPE\" TEXT ," + // 3: msgType
                "\"MSG_TIME\" TEXT ," + // 4: msgTime
                "\"IS_SENDER\" INTEGER NOT NULL ," + // 5: isSender
                "\"IS_DELETED\" INTEGER NOT NULL ," + // 6: isDeleted
                "\"IS_FAVOURITE\" INTEGER NOT NULL ," + // 7: isFavourite
                "\"IS_RECALL\" INTEGER NOT NULL ," + // 8: isRecall
                "\"IS_CARBON\" INTEGER NOT NULL ," + // 9: isCarbon
                "\"STATUS\" TEXT ," + // 10: status
                "\"REPLY_TO\" TEXT ," + // 11: replyTo
                "\"BROADCAST_MID\" TEXT ," + // 12: broadcastMid
                "\"GROUP_CHAT_SENDER\" TEXT ," + // 13: groupChatSender
                "\"MESSAGE_INFO\" TEXT ," + // 14: messageInfo
                "\"META_DATA\" TEXT ," + // 15: metaData
                "\"TOPIC_ID\" TEXT ," + // 16: topicId
                "\"IS_TRANSLATED\" INTEGER NOT NULL ," + // 17: isTranslated
                "\"TRANSLATED_STRING\" TEXT ," + // 18: translatedString
                "\"IS_EDITED\" INTEGER NOT NULL ," + // 19: isEdited
                "\"EDIT_MESSAGE_ID\" TEXT ," + // 20: editMessageId
                "\"IS_ORIGINAL_MESSAGE_AVAILABLE\" INTEGER NOT NULL ," + // 21: isOriginalMessageAvailable
                "\"IS_SKIP_MEDIA_CHECK\" INTEGER NOT NULL);"); // 22: isSkipMediaCheck
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Message entity) {
        // Clearing stops a null field from reusing a value bound for the previous message on a
        // reused statement.
        stmt.clearBindings();
        String mid = entity.getMid();
        // A null mid leaves index 1 NULL, which the NOT NULL primary key rejects.
        if (mid != null) {
            stmt.bindString(1, mid);
        }
        String chatUser = entity.getChatUser();
        if (chatUser != null) {
            stmt.bindString(2, chatUser);
        }
        String chatType = entity.getChatType();
        if (chatType != null) {
            stmt.bindString(3, chatType);
        }
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(4, msgType);
        }
        // msgTime is stored as TEXT, so ordering by it compares strings rather than numbers.
        String msgTime = entity.getMsgTime();
        if (msgTime != null) {
            stmt.bindString(5, msgTime);
        }
        // Flags become 1 or 0; isSender (ordinal 5) binds at index 6 through isCarbon (ordinal 9)
        // at index 10.
        stmt.bindLong(6, entity.getIsSender() ? 1L: 0L);
        stmt.bindLong(7, entity.getIsDeleted() ? 1L: 0L);
        stmt.bindLong(8, entity.getIsFavourite() ? 1L: 0L);
        stmt.bindLong(9, entity.getIsRecall() ? 1L: 0L);
        stmt.bindLong(10, entity.getIsCarbon() ? 1L: 0L);
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(11, status);
        }
        String replyTo = entity.getReplyTo();
        if (replyTo != null) {
            stmt.bindString(12, replyTo);
        }
        String broadcastMid = entity.getBroadcastMid();
        if (broadcastMid != null) {
            stmt.bindString(13, broadcastMid);
        }
        String groupChatSender = entity.getGroupChatSender();
        if (groupChatSender != null) {
            stmt.bindString(14, groupChatSender);
        }
        String messageInfo = entity.getMessageInfo();
        if (messageInfo != null) {
            stmt.bindString(15, messageInfo);
        }
        String metaData = entity.getMetaData();
        if (metaData != null) {
            stmt.bindString(16, metaData);
        }
        String topicId = entity.getTopicId();
        if (topicId != null) {
            stmt.bindString(17, topicId);
        }
        // Booleans and nullable strings alternate from here, so each index must be checked against
        // its ordinal, e.g. isTranslated ordinal 17 binds at 18.
        stmt.bindLong(18, entity.getIsTranslated() ? 1L: 0L);
        String translatedString = entity.getTranslatedString();
        if (translatedString != null) {
            stmt.bindString(19, translatedString);
        }
        stmt.bindLong(20, entity.getIsEdited() ? 1L: 0L);
        String editMessageId = entity.getEditMessageId();
        if (editMessageId != null) {
            stmt.bindString(21, editMessageId);
        }
        stmt.bindLong(22, entity.getIsOriginalMessageAvailable() ? 1L: 0L);
        // Index 23 is the last parameter, matching ordinal 22 and the final column.
        stmt.bindLong(23, entity.getIsSkipMediaCheck() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Message entity) {
        // Wraps the Android statement so the same binding code serves both overloads.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(Message entity) {
        // The base class attaches first, then the session is handed to the entity, so attach and
        // session assignment happen together.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads just the key column at offset; NULL becomes a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Builds an empty Message and fills it through the three-argument overload so one mapping
        // serves both.
        Message entity = new Message();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // With offset 0, column 0 is mid and column 22 is isSkipMediaCheck; a larger offset shifts
        // all of them equally.
        entity.setMid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setChatUser(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChatType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMsgType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsgTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Any nonzero value reads as true, so 1 and 2 both give true and only 0 gives false.
        entity.setIsSender(cursor.getShort(offset + 5) != 0);
        entity.setIsDeleted(cursor.getShort(offset + 6) != 0);
        entity.setIsFavourite(cursor.getShort(offset + 7) != 0);
        entity.setIsRecall(cursor.getShort(offset + 8) != 0);
        entity.setIsCarbon(cursor.getShort(offset + 9) != 0);
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setReplyTo(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setBroadcastMid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setGroupChatSender(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMessageInfo(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setMetaData(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTopicId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setIsTranslated(cursor.getShort(offset + 17) != 0);
        entity.setTranslatedString(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setIsEdited(cursor.getShort(offset + 19) != 0);
        entity.setEditMessageId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setIsOriginalMessageAvailable(cursor.getShort(offset + 21) != 0);
        // This is the last column read; a new column needs a setter here at offset + 23 and a
        // matching bind at index 24.
        entity.setIsSkipMediaCheck(cursor.getShort(offset + 22) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(Message entity, long rowId) {
        // The key is the string mid, so the SQLite rowId is not used.
        return entity.getMid();
    }

    @Override
    public String getKey(Message entity) {
        // A null entity returns a null key instead of throwing.
        if(entity != null) {
            return entity.getMid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Message entity) {
        // Dereferences the entity directly, so callers must not pass null.
        return entity.getMid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows an existing Message to be refreshed in place from a cursor.
        return true;
    }
}

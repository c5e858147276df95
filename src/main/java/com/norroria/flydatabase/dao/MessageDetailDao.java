/*
 * Maps MessageDetail objects to rows of the MESSAGE_DETAIL table through greenDAO's AbstractDao,
 * keyed by the text column M_ID. Writes go through bindValues, which fills statement parameters 1
 * to 6 in column order. Reads go through readEntity, which takes the same columns from a cursor
 * starting at a caller-given offset. The mentioned-user list is stored as one TEXT column by a
 * shared ListToStringConverter, and attached entities receive the DaoSession held here.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.ListToStringConverter;
import com.norroria.flydatabase.model.MessageDetail;
import java.util.List;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE_DETAIL".
 */
public class MessageDetailDao extends AbstractDao<MessageDetail, String> {

    public static final String TABLENAME = "MESSAGE_DETAIL";

    /**
     * Properties of entity MessageDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property ordinal i is cursor column offset + i in readEntity and statement
         * parameter i + 1 in bindValues, so ordinals, bind indices and the CREATE TABLE column
         * order must change together.
         */
        public final static Property MId = new Property(0, String.class, "mid", true, "M_ID");
        public final static Property Message = new Property(1, String.class, "message", false, "MESSAGE");
        public final static Property MessageType = new Property(2, String.class, "messageType", false, "MESSAGE_TYPE");
        public final static Property ReplyTo = new Property(3, String.class, "replyTo", false, "REPLY_TO");
        public final static Property NickName = new Property(4, String.class, "nickName", false, "NICK_NAME");
        /**
         * Typed String although the entity field is a List, because the column holds the list in
         * its converted text form.
         */
        public final static Property MentionedUsersIds = new Property(5, String.class, "mentionedUsersIds", false, "MENTIONED_USERS_IDS");
    }

    /**
     * Stays null when the single-argument constructor is used, and attachEntity then passes null
     * to each entity.
     */
    private DaoSession daoSession;

    /**
     * One instance serves both directions: list to string in bindValues, string to list in
     * readEntity.
     */
    private final ListToStringConverter mentionedUsersIdsConverter = new ListToStringConverter();

    public MessageDetailDao(DaoConfig config) {
        super(config);
    }

    public MessageDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_DETAIL\" (" + //
                "\"M_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: mid
                "\"MESSAGE\" TEXT ," + // 1: message
                "\"MESSAGE_TYPE\" TEXT ," + // 2: messageType
                "\"REPLY_TO\" TEXT ," + // 3: replyTo
                "\"NICK_NAME\" TEXT ," + // 4: nickName
                "\"MENTIONED_USERS_IDS\" TEXT);"); // 5: mentionedUsersIds
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageDetail entity) {
        // Statements are reused, so clearing first makes every null field below go in as SQL NULL
        // rather than keeping the previous entity's value.
        stmt.clearBindings();
        String mid = entity.getMid();
        // A null key leaves parameter 1 NULL, which the NOT NULL primary key rejects on insert.
        if (mid != null) {
            stmt.bindString(1, mid);
        }
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(2, message);
        }
        String messageType = entity.getMessageType();
        if (messageType != null) {
            stmt.bindString(3, messageType);
        }
        String replyTo = entity.getReplyTo();
        if (replyTo != null) {
            stmt.bindString(4, replyTo);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(5, nickName);
        }
        List<String> mentionedUsersIds = entity.getMentionedUsersIds();
        // Only a null list leaves the column NULL; any non-null list, empty included, is stored as
        // whatever string the converter returns.
        if (mentionedUsersIds != null) {
            stmt.bindString(6, mentionedUsersIdsConverter.convertToDatabaseValue(mentionedUsersIds));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageDetail entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(MessageDetail entity) {
        super.attachEntity(entity);
        // Passes this DAO's session to each entity the base class attaches, for example after an
        // insert or a load.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public MessageDetail readEntity(Cursor cursor, int offset) {
        MessageDetail entity = new MessageDetail();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageDetail entity, int offset) {
        entity.setMid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMessage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessageType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReplyTo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNickName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // A NULL column yields a null list without calling the converter.
        entity.setMentionedUsersIds(cursor.isNull(offset + 5) ? null : mentionedUsersIdsConverter.convertToEntityProperty(cursor.getString(offset + 5)));
    }

    @Override
    protected final String updateKeyAfterInsert(MessageDetail entity, long rowId) {
        // The key is the entity's own M_ID text, so the SQLite rowId is ignored and the entity is
        // left unchanged.
        return entity.getMid();
    }

    @Override
    public String getKey(MessageDetail entity) {
        if(entity != null) {
            return entity.getMid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageDetail entity) {
        // Dereferences entity, so it needs a non-null argument, unlike getKey.
        return entity.getMid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class write keys back and attach entities after inserts,
        // batch inserts included.
        return true;
    }
}

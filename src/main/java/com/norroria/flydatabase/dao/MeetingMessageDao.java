/*
 * Stores MeetingMessage objects in the MEETING_MESSAGE table through greenDAO's AbstractDao, keyed
 * by the text column MID, with a title, a link and an optional scheduled value. createTable and
 * dropTable manage the schema; bindValues writes an entity into a prepared statement, and readKey
 * and readEntity read one back from a cursor starting at a given offset. All four columns are
 * nullable except MID, so every field goes through a null check on both write and read. The
 * Properties ordinal, the createTable position, the bind index (ordinal plus one) and the cursor
 * offset must stay in step.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.MeetingMessage;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MEETING_MESSAGE".
 */
public class MeetingMessageDao extends AbstractDao<MeetingMessage, String> {

    public static final String TABLENAME = "MEETING_MESSAGE";

    /**
     * Properties of entity MeetingMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * MID, ordinal 0, is the String primary key; the other three properties have ordinals 1 to
         * 3.
         */
        public final static Property Mid = new Property(0, String.class, "mid", true, "MID");
        public final static Property MeetTitle = new Property(1, String.class, "meetTitle", false, "MEET_TITLE");
        public final static Property MeetLink = new Property(2, String.class, "meetLink", false, "MEET_LINK");
        /**
         * Uses a boxed Long and a nullable INTEGER column, so a meeting can be stored with no
         * scheduled value.
         */
        public final static Property MeetScheduledDateTime = new Property(3, Long.class, "meetScheduledDateTime", false, "MEET_SCHEDULED_DATE_TIME");
    }

    public MeetingMessageDao(DaoConfig config) {
        super(config);
    }

    public MeetingMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true gives "CREATE TABLE IF NOT EXISTS", so repeating the call is harmless; false makes
        // the second call fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MEETING_MESSAGE\" (" + //
                "\"MID\" TEXT PRIMARY KEY NOT NULL ," + // 0: mid
                "\"MEET_TITLE\" TEXT ," + // 1: meetTitle
                "\"MEET_LINK\" TEXT ," + // 2: meetLink
                "\"MEET_SCHEDULED_DATE_TIME\" INTEGER);"); // 3: meetScheduledDateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEETING_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MeetingMessage entity) {
        // Statements can be reused, and clearing prevents a null field here from keeping the
        // previous entity's bound value.
        stmt.clearBindings();
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(1, mid);
        }
        String meetTitle = entity.getMeetTitle();
        if (meetTitle != null) {
            stmt.bindString(2, meetTitle);
        }
        String meetLink = entity.getMeetLink();
        if (meetLink != null) {
            stmt.bindString(3, meetLink);
        }
        // Unboxing only after the null check avoids a NullPointerException and leaves index 4 as
        // NULL.
        Long meetScheduledDateTime = entity.getMeetScheduledDateTime();
        if (meetScheduledDateTime != null) {
            stmt.bindLong(4, meetScheduledDateTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MeetingMessage entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Returns the MID column at the entity's starting offset, or null if it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public MeetingMessage readEntity(Cursor cursor, int offset) {
        MeetingMessage entity = new MeetingMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MeetingMessage entity, int offset) {
        entity.setMid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMeetTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMeetLink(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // The isNull check keeps a missing scheduled value as null instead of turning it into 0.
        entity.setMeetScheduledDateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(MeetingMessage entity, long rowId) {
        // The key is the string mid already on the entity, so rowId is ignored.
        return entity.getMid();
    }

    @Override
    public String getKey(MeetingMessage entity) {
        if(entity != null) {
            return entity.getMid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MeetingMessage entity) {
        return entity.getMid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets an existing MeetingMessage be refilled by the three-argument readEntity.
        return true;
    }
}

/*
 * Maps OfflineReceipt rows in OFFLINE_RECEIPT through greenDAO's AbstractDao, keyed by the text
 * column MID. Besides TO_JID and TYPE text, it keeps two primitive booleans as NOT NULL INTEGER
 * flags. bindValues writes the five fields as parameters 1 to 5, and readEntity reads them from a
 * cursor offset. Because the key comes from the entity, inserts leave it unchanged, and no session
 * is handed to entities.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.OfflineReceipt;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "OFFLINE_RECEIPT".
 */
public class OfflineReceiptDao extends AbstractDao<OfflineReceipt, String> {

    public static final String TABLENAME = "OFFLINE_RECEIPT";

    /**
     * Properties of entity OfflineReceipt.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primary key at ordinal 0; ordinals double as cursor offsets and, plus one, as bind
         * parameters.
         */
        public final static Property Mid = new Property(0, String.class, "mid", true, "MID");
        public final static Property ToJid = new Property(1, String.class, "toJid", false, "TO_JID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        /**
         * Primitive boolean, so unlike the text fields these have no null state.
         */
        public final static Property DoesReceivedReceiptAcknowledged = new Property(3, boolean.class, "doesReceivedReceiptAcknowledged", false, "DOES_RECEIVED_RECEIPT_ACKNOWLEDGED");
        public final static Property DoesSeenReceiptAcknowledged = new Property(4, boolean.class, "doesSeenReceiptAcknowledged", false, "DOES_SEEN_RECEIPT_ACKNOWLEDGED");
    }

    public OfflineReceiptDao(DaoConfig config) {
        super(config);
    }

    public OfflineReceiptDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the base class; entities never receive it here.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The two flag columns are NOT NULL because they come from primitives that are always
        // bound.
        db.execSQL("CREATE TABLE " + constraint + "\"OFFLINE_RECEIPT\" (" + //
                "\"MID\" TEXT PRIMARY KEY NOT NULL ," + // 0: mid
                "\"TO_JID\" TEXT ," + // 1: toJid
                "\"TYPE\" TEXT ," + // 2: type
                "\"DOES_RECEIVED_RECEIPT_ACKNOWLEDGED\" INTEGER NOT NULL ," + // 3: doesReceivedReceiptAcknowledged
                "\"DOES_SEEN_RECEIPT_ACKNOWLEDGED\" INTEGER NOT NULL);"); // 4: doesSeenReceiptAcknowledged
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OFFLINE_RECEIPT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OfflineReceipt entity) {
        // Clearing the reused statement makes any skipped null text field go in as SQL NULL.
        stmt.clearBindings();
        String mid = entity.getMid();
        // A null key leaves parameter 1 NULL, which the NOT NULL primary key rejects on insert.
        if (mid != null) {
            stmt.bindString(1, mid);
        }
        String toJid = entity.getToJid();
        if (toJid != null) {
            stmt.bindString(2, toJid);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
        // Bound without a null check: true is stored as 1 and false as 0.
        stmt.bindLong(4, entity.getDoesReceivedReceiptAcknowledged() ? 1L: 0L);
        stmt.bindLong(5, entity.getDoesSeenReceiptAcknowledged() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OfflineReceipt entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key text; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public OfflineReceipt readEntity(Cursor cursor, int offset) {
        OfflineReceipt entity = new OfflineReceipt();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OfflineReceipt entity, int offset) {
        entity.setMid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setToJid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // No isNull check, since the columns are NOT NULL; any non-zero value reads as true.
        entity.setDoesReceivedReceiptAcknowledged(cursor.getShort(offset + 3) != 0);
        entity.setDoesSeenReceiptAcknowledged(cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(OfflineReceipt entity, long rowId) {
        // The key is the entity's own MID, so the SQLite rowId is ignored.
        return entity.getMid();
    }

    @Override
    public String getKey(OfflineReceipt entity) {
        if(entity != null) {
            return entity.getMid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OfflineReceipt entity) {
        // Requires a non-null entity, unlike getKey.
        return entity.getMid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets the base class attach entities after single and batch inserts.
        return true;
    }
}

/*
 * Stores ContactMessage entities in CONTACT_MESSAGE, keyed by a caller-supplied text value
 * returned by getMid, with a name and two List<String> fields. Each list field has its own
 * ListToStringConverter. bindValues converts a list to text for its column, and readEntity
 * converts the column text back with the matching converter, so each field keeps its write and
 * read paths paired. Because the key is text, the SQLite row id is ignored after insert and the
 * entity's own key is used.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.ListToStringConverter;
import com.norroria.flydatabase.model.ContactMessage;
import java.util.List;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONTACT_MESSAGE".
 */
public class ContactMessageDao extends AbstractDao<ContactMessage, String> {

    public static final String TABLENAME = "CONTACT_MESSAGE";

    /**
     * Properties of entity ContactMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Mid = new Property(0, String.class, "mid", true, "MID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Declared as String because it describes the TEXT column, while the entity field is a
         * List converted by phoneNumberConverter.
         */
        public final static Property PhoneNumber = new Property(2, String.class, "phoneNumber", false, "PHONE_NUMBER");
        public final static Property ActiveStatus = new Property(3, String.class, "activeStatus", false, "ACTIVE_STATUS");
    }

    /**
     * There are two separate converter instances, one per list column: PHONE_NUMBER uses
     * phoneNumberConverter for both write and read, and ACTIVE_STATUS uses activeStatusConverter.
     */
    private final ListToStringConverter phoneNumberConverter = new ListToStringConverter();
    private final ListToStringConverter activeStatusConverter = new ListToStringConverter();

    public ContactMessageDao(DaoConfig config) {
        super(config);
    }

    public ContactMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MID is the only NOT NULL column; the other three accept NULL, which is how null fields
        // and null lists are stored.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_MESSAGE\" (" + //
                "\"MID\" TEXT PRIMARY KEY NOT NULL ," + // 0: mid
                "\"NAME\" TEXT ," + // 1: name
                "\"PHONE_NUMBER\" TEXT ," + // 2: phoneNumber
                "\"ACTIVE_STATUS\" TEXT);"); // 3: activeStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactMessage entity) {
        // Clears earlier bindings so that any null field below leaves its parameter as NULL
        // instead of keeping a value from the last entity.
        stmt.clearBindings();
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(1, mid);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        List<String> phoneNumber = entity.getPhoneNumber();
        // A null list is not passed to the converter; it is left unbound and so stored as NULL.
        if (phoneNumber != null) {
            stmt.bindString(3, phoneNumberConverter.convertToDatabaseValue(phoneNumber));
        }
        List<String> activeStatus = entity.getActiveStatus();
        if (activeStatus != null) {
            stmt.bindString(4, activeStatusConverter.convertToDatabaseValue(activeStatus));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactMessage entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ContactMessage readEntity(Cursor cursor, int offset) {
        ContactMessage entity = new ContactMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ContactMessage entity, int offset) {
        entity.setMid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // NULL maps back to null without calling the converter, so a null list round-trips as
        // null; non-NULL text goes through the converter.
        entity.setPhoneNumber(cursor.isNull(offset + 2) ? null : phoneNumberConverter.convertToEntityProperty(cursor.getString(offset + 2)));
        entity.setActiveStatus(cursor.isNull(offset + 3) ? null : activeStatusConverter.convertToEntityProperty(cursor.getString(offset + 3)));
    }

    @Override
    protected final String updateKeyAfterInsert(ContactMessage entity, long rowId) {
        // The rowId argument is not used; the key is the one already set on the entity.
        return entity.getMid();
    }

    @Override
    public String getKey(ContactMessage entity) {
        if(entity != null) {
            return entity.getMid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContactMessage entity) {
        // Needs a non-null entity; an entity whose getMid is null counts as not stored.
        return entity.getMid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

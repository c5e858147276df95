/*
 * Stores Vcard objects in a sixteen-column SQLite table through greenDAO's AbstractDao: an
 * auto-increment integer row id followed by fifteen nullable text columns, with a unique index on
 * JID. The Properties ordinals, the CREATE TABLE column order, the bind indexes in bindValues and
 * the cursor offsets in readEntity all follow one sequence, so a column added or moved must be
 * changed in all four places together. After an insert the row id SQLite assigns is written back
 * into the entity, which then serves as its key for updates and lookups.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.Vcard;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VCARD".
 */
public class VcardDao extends AbstractDao<Vcard, Long> {

    public static final String TABLENAME = "VCARD";

    /**
     * Properties of entity Vcard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * For any property, ordinal n is cursor offset n and bind index n + 1; for example Email
         * is ordinal 4, so it is bound at index 5 and read at offset + 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Jid = new Property(1, String.class, "jid", false, "JID");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static Property ServerUserName = new Property(3, String.class, "serverUserName", false, "SERVER_USER_NAME");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property Image = new Property(5, String.class, "image", false, "IMAGE");
        public final static Property ThumbImage = new Property(6, String.class, "thumbImage", false, "THUMB_IMAGE");
        public final static Property Status = new Property(7, String.class, "status", false, "STATUS");
        public final static Property MobileNo = new Property(8, String.class, "mobileNo", false, "MOBILE_NO");
        public final static Property GroupType = new Property(9, String.class, "groupType", false, "GROUP_TYPE");
        public final static Property ImagePrivacyFlag = new Property(10, String.class, "imagePrivacyFlag", false, "IMAGE_PRIVACY_FLAG");
        public final static Property StatusPrivacyFlag = new Property(11, String.class, "statusPrivacyFlag", false, "STATUS_PRIVACY_FLAG");
        public final static Property LastSeenPrivacyFlag = new Property(12, String.class, "lastSeenPrivacyFlag", false, "LAST_SEEN_PRIVACY_FLAG");
        public final static Property MobileNumberPrivacyFlag = new Property(13, String.class, "mobileNumberPrivacyFlag", false, "MOBILE_NUMBER_PRIVACY_FLAG");
        /**
         * CreatedAt is stored as text like every column after the id, so ordering on it in SQL
         * compares strings, not numbers.
         */
        public final static Property CreatedAt = new Property(14, String.class, "createdAt", false, "CREATED_AT");
        public final static Property UnSentMessage = new Property(15, String.class, "unSentMessage", false, "UN_SENT_MESSAGE");
    }

    public VcardDao(DaoConfig config) {
        super(config);
    }

    public VcardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is also put into the index statement, so with ifNotExists true a
        // repeated call skips both the table and IDX_VCARD_JID instead of failing on the index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id makes SQLite give each new row an id larger than any it has handed
        // out, so ids of deleted rows are not reused.
        db.execSQL("CREATE TABLE " + constraint + "\"VCARD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"JID\" TEXT ," + // 1: jid
                "\"NICK_NAME\" TEXT ," + // 2: nickName
                "\"SERVER_USER_NAME\" TEXT ," + // 3: serverUserName
                "\"EMAIL\" TEXT ," + // 4: email
                "\"IMAGE\" TEXT ," + // 5: image
                "\"THUMB_IMAGE\" TEXT ," + // 6: thumbImage
                "\"STATUS\" TEXT ," + // 7: status
                "\"MOBILE_NO\" TEXT ," + // 8: mobileNo
                "\"GROUP_TYPE\" TEXT ," + // 9: groupType
                "\"IMAGE_PRIVACY_FLAG\" TEXT ," + // 10: imagePrivacyFlag
                "\"STATUS_PRIVACY_FLAG\" TEXT ," + // 11: statusPrivacyFlag
                "\"LAST_SEEN_PRIVACY_FLAG\" TEXT ," + // 12: lastSeenPrivacyFlag
                "\"MOBILE_NUMBER_PRIVACY_FLAG\" TEXT ," + // 13: mobileNumberPrivacyFlag
                "\"CREATED_AT\" TEXT ," + // 14: createdAt
                "\"UN_SENT_MESSAGE\" TEXT);"); // 15: unSentMessage
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_VCARD_JID ON \"VCARD\"" +
                " (\"JID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes IDX_VCARD_JID, so no separate index drop is needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VCARD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Vcard entity) {
        // Statements may be reused, so old bindings are cleared first; every null field then stays
        // unbound and is written as NULL, and a null id lets SQLite choose the row id.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // With a non-null id the insert uses that exact row id instead of letting SQLite pick
            // one.
            stmt.bindLong(1, id);
        }
        String jid = entity.getJid();
        if (jid != null) {
            // Inserting or updating to a non-null jid another row already holds breaks the unique
            // index and the statement fails; NULL jids are not limited by it.
            stmt.bindString(2, jid);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
        String serverUserName = entity.getServerUserName();
        if (serverUserName != null) {
            stmt.bindString(4, serverUserName);
        }
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }
        String thumbImage = entity.getThumbImage();
        if (thumbImage != null) {
            stmt.bindString(7, thumbImage);
        }
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(8, status);
        }
        String mobileNo = entity.getMobileNo();
        if (mobileNo != null) {
            stmt.bindString(9, mobileNo);
        }
        String groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindString(10, groupType);
        }
        String imagePrivacyFlag = entity.getImagePrivacyFlag();
        if (imagePrivacyFlag != null) {
            stmt.bindString(11, imagePrivacyFlag);
        }
        String statusPrivacyFlag = entity.getStatusPrivacyFlag();
        if (statusPrivacyFlag != null) {
            stmt.bindString(12, statusPrivacyFlag);
        }
        String lastSeenPrivacyFlag = entity.getLastSeenPrivacyFlag();
        if (lastSeenPrivacyFlag != null) {
            stmt.bindString(13, lastSeenPrivacyFlag);
        }
        String mobileNumberPrivacyFlag = entity.getMobileNumberPrivacyFlag();
        if (mobileNumberPrivacyFlag != null) {
            stmt.bindString(14, mobileNumberPrivacyFlag);
        }
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(15, createdAt);
        }
        String unSentMessage = entity.getUnSentMessage();
        if (unSentMessage != null) {
            stmt.bindString(16, unSentMessage);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Vcard entity) {
        // Wraps Android's statement in greenDAO's adapter so both statement kinds go through the
        // one binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of this entity's first column in the cursor, so the same code
        // works when other columns come before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Vcard readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and fills it through the three-argument overload, so both read
        // paths decode rows the same way.
        Vcard entity = new Vcard();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Vcard entity, int offset) {
        // Checking isNull first keeps a NULL column as null instead of the value getLong or
        // getString yields for it, so a row without an id reads back with hasKey false.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setServerUserName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setThumbImage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMobileNo(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGroupType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setImagePrivacyFlag(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStatusPrivacyFlag(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLastSeenPrivacyFlag(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMobileNumberPrivacyFlag(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCreatedAt(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUnSentMessage(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    @Override
    protected final Long updateKeyAfterInsert(Vcard entity, long rowId) {
        // Copies the id SQLite assigned into the entity so later updates and deletes on this
        // object find its row; an entity inserted with id null into a table whose highest id so
        // far was 41 comes back with id 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Vcard entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Vcard entity) {
        // False for an entity that was never inserted and has a null id; it dereferences entity,
        // so the argument must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

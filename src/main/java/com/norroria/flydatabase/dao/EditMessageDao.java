/*
 * Persists EditMessage entities in EDIT_MESSAGE, keyed by a caller-supplied text id from
 * getMessageId. Each entity also holds a parent id, an edited text and a list of mentioned user
 * ids. bindValues and readEntity move these four fields through parameters 1 to 4 and columns
 * offset+0 to offset+3 in the same order, converting the list with one shared
 * ListToStringConverter. The text body column is NOT NULL, so inserts depend on the entity having
 * editedTextContent set.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.ListToStringConverter;
import com.norroria.flydatabase.model.EditMessage;
import java.util.List;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "EDIT_MESSAGE".
 */
public class EditMessageDao extends AbstractDao<EditMessage, String> {

    public static final String TABLENAME = "EDIT_MESSAGE";

    /**
     * Properties of entity EditMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The entity property is named messageId while the column is EDIT_MESSAGE_ID; the Property
         * object carries both names, so query builders resolve the column from it.
         */
        public final static Property EDIT_MESSAGE_ID = new Property(0, String.class, "messageId", true, "EDIT_MESSAGE_ID");
        public final static Property PARENT_MESSAGE_ID = new Property(1, String.class, "parentMessageId", false, "PARENT_MESSAGE_ID");
        public final static Property EDITED_TEXT_CONTENT = new Property(2, String.class, "editedTextContent", false, "EDITED_TEXT_CONTENT");
        public final static Property MENTIONED_USERS_IDS = new Property(3, String.class, "mentionedUsersIds", false, "MENTIONED_USERS_IDS");
    }

    /**
     * Shared by bindValues and readEntity, so text written for a list is parsed by the same
     * converter when it is read.
     */
    private final ListToStringConverter mentionedUsersIdsConverter = new ListToStringConverter();

    public EditMessageDao(DaoConfig config) {
        super(config);
    }

    public EditMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // EDITED_TEXT_CONTENT is NOT NULL, so editedTextContent must be non-null before an insert
        // or update. bindValues leaves a null unbound, and SQLite then refuses the row.
        db.execSQL("CREATE TABLE " + constraint + "\"EDIT_MESSAGE\" (" + //
                "\"EDIT_MESSAGE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: messageId
                "\"PARENT_MESSAGE_ID\" TEXT ," + // 1: parentMessageId
                "\"EDITED_TEXT_CONTENT\" TEXT NOT NULL ," + // 2: editedTextContent
                "\"MENTIONED_USERS_IDS\" TEXT);"); // 3: mentionedUsersIds
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EDIT_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EditMessage entity) {
        // Clearing the reused statement makes each skipped null field bind as NULL.
        stmt.clearBindings();
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(1, messageId);
        }
        String parentMessageId = entity.getParentMessageId();
        if (parentMessageId != null) {
            stmt.bindString(2, parentMessageId);
        }
        String editedTextContent = entity.getEditedTextContent();
        if (editedTextContent != null) {
            stmt.bindString(3, editedTextContent);
        }
        List<String> mentionedUsersIds = entity.getMentionedUsersIds();
        if (mentionedUsersIds != null) {
            // Only a non-null list is converted; a null list leaves parameter 4 unbound, so
            // MENTIONED_USERS_IDS is stored as NULL.
            stmt.bindString(4, mentionedUsersIdsConverter.convertToDatabaseValue(mentionedUsersIds));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EditMessage entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public EditMessage readEntity(Cursor cursor, int offset) {
        EditMessage entity = new EditMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EditMessage entity, int offset) {
        entity.setMessageId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setParentMessageId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Read without an isNull check because the column is NOT NULL.
        entity.setEditedTextContent(cursor.getString(offset + 2));
        // NULL maps to a null list, and any other text goes back through the converter.
        entity.setMentionedUsersIds(cursor.isNull(offset + 3) ? null : mentionedUsersIdsConverter.convertToEntityProperty(cursor.getString(offset + 3)));
    }

    @Override
    protected final String updateKeyAfterInsert(EditMessage entity, long rowId) {
        // Returns the message id that the caller set; the SQLite rowId is ignored.
        return entity.getMessageId();
    }

    @Override
    public String getKey(EditMessage entity) {
        if(entity != null) {
            return entity.getMessageId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EditMessage entity) {
        // Expects a non-null entity; a null message id means the entity has no key yet.
        return entity.getMessageId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

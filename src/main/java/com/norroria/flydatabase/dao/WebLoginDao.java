/*
 * Stores WebLogin objects in a five-column SQLite table through greenDAO's AbstractDao: an
 * auto-increment integer row id and four nullable text columns. createTable and dropTable manage
 * the schema, bindValues writes an entity into a statement in column order, and readEntity
 * rebuilds one from a cursor at the same positions. After an insert the assigned row id is copied
 * into the entity and used as its key from then on.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.WebLogin;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WEB_LOGIN".
 */
public class WebLoginDao extends AbstractDao<WebLogin, Long> {

    public static final String TABLENAME = "WEB_LOGIN";

    /**
     * Properties of entity WebLogin.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The constant name, the entity field name and the column name differ here: QrUniqueToken
         * refers to field qrUniqeToken and column QR_UNIQUE_TOKEN, BrowserName to webBrowserName
         * and OsVersion to osName, so queries should go through these constants.
         */
        public final static Property QrUniqueToken = new Property(1, String.class, "qrUniqeToken", false, "QR_UNIQUE_TOKEN");
        public final static Property BrowserName = new Property(2, String.class, "webBrowserName", false, "BROWSER_NAME");
        public final static Property OsVersion = new Property(3, String.class, "osName", false, "OS_VERSION");
        public final static Property LastLoginTime = new Property(4, String.class, "lastLoginTime", false, "LAST_LOGIN_TIME");
    }

    public WebLoginDao(DaoConfig config) {
        super(config);
    }

    public WebLoginDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No index is created, so several rows may hold the same QR_UNIQUE_TOKEN.
        db.execSQL("CREATE TABLE " + constraint + "\"WEB_LOGIN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"QR_UNIQUE_TOKEN\" TEXT ," + // 1: qrUniqeToken
                "\"BROWSER_NAME\" TEXT ," + // 2: webBrowserName
                "\"OS_VERSION\" TEXT ," + // 3: osName
                "\"LAST_LOGIN_TIME\" TEXT);"); // 4: lastLoginTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEB_LOGIN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WebLogin entity) {
        // Clears the bindings left by a previous entity so any null field below is written as
        // NULL, and a null id lets SQLite pick the row id.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String qrUniqeToken = entity.getQrUniqeToken();
        if (qrUniqeToken != null) {
            stmt.bindString(2, qrUniqeToken);
        }
        String webBrowserName = entity.getWebBrowserName();
        if (webBrowserName != null) {
            stmt.bindString(3, webBrowserName);
        }
        String osName = entity.getOsName();
        if (osName != null) {
            stmt.bindString(4, osName);
        }
        String lastLoginTime = entity.getLastLoginTime();
        if (lastLoginTime != null) {
            // LAST_LOGIN_TIME is text, so it is stored exactly as the entity holds it and compares
            // as a string in SQL.
            stmt.bindString(5, lastLoginTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WebLogin entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WebLogin readEntity(Cursor cursor, int offset) {
        WebLogin entity = new WebLogin();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WebLogin entity, int offset) {
        // offset is where this entity's columns start in the cursor; the five fields are read at
        // offset through offset + 4 in column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQrUniqeToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWebBrowserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOsName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastLoginTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(WebLogin entity, long rowId) {
        // Writes the new row id into the entity and returns it as the key; for example, a WebLogin
        // inserted with id null whose row gets id 7 now reports getId() of 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WebLogin entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WebLogin entity) {
        // Dereferences entity, so it needs a non-null argument; a null id means the row has not
        // been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

/*
 * Entry point of the greenDAO schema: registers the DAO of each of the 25 tables, hands their
 * configs to new sessions, and creates or drops all tables in one pass. An OpenHelper subclass
 * opens the database file and creates every table on first open, while DevOpenHelper wipes and
 * recreates them when the schema version rises. A table added to the schema must appear in
 * createAllTables, dropAllTables and the constructor, since each lists the DAOs separately.
 */
package com.norroria.flydatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import com.norroria.flydatabase.dao.AvailableFeaturesDao;
import com.norroria.flydatabase.dao.BackupDao;
import com.norroria.flydatabase.dao.BusyStatusDao;
import com.norroria.flydatabase.dao.CallLogsDao;
import com.norroria.flydatabase.dao.ChatTagDao;
import com.norroria.flydatabase.dao.ContactMessageDao;
import com.norroria.flydatabase.dao.EditMessageDao;
import com.norroria.flydatabase.dao.GroupUserDao;
import com.norroria.flydatabase.dao.LocationMessageDao;
import com.norroria.flydatabase.dao.MediaDetailDao;
import com.norroria.flydatabase.dao.MeetingMessageDao;
import com.norroria.flydatabase.dao.MessageDao;
import com.norroria.flydatabase.dao.MessageDetailDao;
import com.norroria.flydatabase.dao.MsgAttributesDao;
import com.norroria.flydatabase.dao.MsgStatusDao;
import com.norroria.flydatabase.dao.MuteStatusDao;
import com.norroria.flydatabase.dao.OfflineActionDao;
import com.norroria.flydatabase.dao.OfflineReceiptDao;
import com.norroria.flydatabase.dao.RecentDao;
import com.norroria.flydatabase.dao.ReplyParentMessageDao;
import com.norroria.flydatabase.dao.RosterDao;
import com.norroria.flydatabase.dao.StatusDao;
import com.norroria.flydatabase.dao.TempMessageDao;
import com.norroria.flydatabase.dao.VcardDao;
import com.norroria.flydatabase.dao.WebLoginDao;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the DaoMaster base and the open helper; the helper compares it with the
     * version stored in the database file to choose between onCreate and onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each call runs that DAO's CREATE TABLE; with ifNotExists false, a table that already
        // exists makes SQLite throw, so false suits only a database holding none of these tables,
        // as in onCreate.
        VcardDao.createTable(db, ifNotExists);
        RosterDao.createTable(db, ifNotExists);
        GroupUserDao.createTable(db, ifNotExists);
        StatusDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        ReplyParentMessageDao.createTable(db, ifNotExists);
        MessageDetailDao.createTable(db, ifNotExists);
        LocationMessageDao.createTable(db, ifNotExists);
        ContactMessageDao.createTable(db, ifNotExists);
        MediaDetailDao.createTable(db, ifNotExists);
        MsgStatusDao.createTable(db, ifNotExists);
        MsgAttributesDao.createTable(db, ifNotExists);
        RecentDao.createTable(db, ifNotExists);
        TempMessageDao.createTable(db, ifNotExists);
        OfflineReceiptDao.createTable(db, ifNotExists);
        WebLoginDao.createTable(db, ifNotExists);
        CallLogsDao.createTable(db, ifNotExists);
        OfflineActionDao.createTable(db, ifNotExists);
        BackupDao.createTable(db, ifNotExists);
        ChatTagDao.createTable(db, ifNotExists);
        AvailableFeaturesDao.createTable(db, ifNotExists);
        MeetingMessageDao.createTable(db, ifNotExists);
        BusyStatusDao.createTable(db, ifNotExists);
        EditMessageDao.createTable(db, ifNotExists);
        MuteStatusDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, as onUpgrade passes, a table missing from an older schema is skipped
        // instead of raising an error.
        VcardDao.dropTable(db, ifExists);
        RosterDao.dropTable(db, ifExists);
        GroupUserDao.dropTable(db, ifExists);
        StatusDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        ReplyParentMessageDao.dropTable(db, ifExists);
        MessageDetailDao.dropTable(db, ifExists);
        LocationMessageDao.dropTable(db, ifExists);
        ContactMessageDao.dropTable(db, ifExists);
        MediaDetailDao.dropTable(db, ifExists);
        MsgStatusDao.dropTable(db, ifExists);
        MsgAttributesDao.dropTable(db, ifExists);
        RecentDao.dropTable(db, ifExists);
        TempMessageDao.dropTable(db, ifExists);
        OfflineReceiptDao.dropTable(db, ifExists);
        WebLoginDao.dropTable(db, ifExists);
        CallLogsDao.dropTable(db, ifExists);
        OfflineActionDao.dropTable(db, ifExists);
        BackupDao.dropTable(db, ifExists);
        ChatTagDao.dropTable(db, ifExists);
        AvailableFeaturesDao.dropTable(db, ifExists);
        MeetingMessageDao.dropTable(db, ifExists);
        BusyStatusDao.dropTable(db, ifExists);
        EditMessageDao.dropTable(db, ifExists);
        MuteStatusDao.dropTable(db, ifExists);
    }

    /**
     * Wraps the Android database in greenDAO's StandardDatabase and continues in the Database
     * constructor.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Each registerDaoClass builds a DaoConfig for that DAO into daoConfigMap, which both
     * newSession forms pass on; a DAO left out here gets no config in the sessions.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(VcardDao.class);
        registerDaoClass(RosterDao.class);
        registerDaoClass(GroupUserDao.class);
        registerDaoClass(StatusDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(ReplyParentMessageDao.class);
        registerDaoClass(MessageDetailDao.class);
        registerDaoClass(LocationMessageDao.class);
        registerDaoClass(ContactMessageDao.class);
        registerDaoClass(MediaDetailDao.class);
        registerDaoClass(MsgStatusDao.class);
        registerDaoClass(MsgAttributesDao.class);
        registerDaoClass(RecentDao.class);
        registerDaoClass(TempMessageDao.class);
        registerDaoClass(OfflineReceiptDao.class);
        registerDaoClass(WebLoginDao.class);
        registerDaoClass(CallLogsDao.class);
        registerDaoClass(OfflineActionDao.class);
        registerDaoClass(BackupDao.class);
        registerDaoClass(ChatTagDao.class);
        registerDaoClass(AvailableFeaturesDao.class);
        registerDaoClass(MeetingMessageDao.class);
        registerDaoClass(BusyStatusDao.class);
        registerDaoClass(EditMessageDao.class);
        registerDaoClass(MuteStatusDao.class);
    }

    public DaoSession newSession() {
        // Uses the Session identity scope, so within one session loading the same key again
        // returns the same cached object. The cast needs db to wrap an Android SQLiteDatabase, as
        // the SQLiteDatabase constructor gives; any other raw database throws ClassCastException.
        return new DaoSession((SQLiteDatabase) db.getRawDatabase(), IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Same as newSession(), but the caller picks the scope, for example IdentityScopeType.None
        // to build a fresh object on every load.
        return new DaoSession((SQLiteDatabase) db.getRawDatabase(), type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            // SCHEMA_VERSION here is the version the platform stores in the database file and
            // checks on each open.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Runs once, when the file has no tables yet, which is why ifNotExists is false.
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Reached when the stored version is below SCHEMA_VERSION, e.g. raising it to 2 makes
            // a version-1 database drop every table with its rows and rebuild them empty; dropping
            // must come before onCreate, whose CREATE TABLE would fail on the old tables.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}

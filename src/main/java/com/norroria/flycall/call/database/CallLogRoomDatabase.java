/*
 * Declares the Room database for call logs, holds it as a lazily built process-wide singleton and
 * supplies migrations from schema 10 through 14. initDatabase must run before getInstance, which
 * throws NullPointerException while no instance exists. Each migration adds one CallLog column.
 */
package com.norroria.flycall.call.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.norroria.R;
import com.norroria.flycall.call.database.dao.CallLogDao;

import java.util.Objects;

public abstract class CallLogRoomDatabase extends RoomDatabase {

    /**
     * Adds isDisplay as a non-null column defaulting to 1, so rows that existed at version 10 get
     * 1.
     */
    private static final Migration migration10To11 = new Migration(10, 11) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE CallLog ADD COLUMN isDisplay INTEGER DEFAULT 1 NOT NULL");
        }
    };

    /**
     * Adds isCarbonAnswered as non-null; existing rows get 0.
     */
    private static final Migration migration11To12 = new Migration(11, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE CallLog ADD COLUMN isCarbonAnswered INTEGER DEFAULT 0 NOT NULL");
        }
    };

    /**
     * Adds isDeleted as non-null; existing rows get 0.
     */
    private static final Migration migration12To13 = new Migration(12, 13) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE CallLog ADD COLUMN isDeleted INTEGER DEFAULT 0 NOT NULL");
        }
    };

    private static final Migration migration13To14 = new Migration(13, 14) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // callMetadata stays nullable with an empty-string default, matching the DEFAULT '' in
            // the table created for new installs.
            database.execSQL("ALTER TABLE CallLog ADD COLUMN callMetadata TEXT DEFAULT ''");
        }
    };

    public static final Companion Companion = new Companion();

    private static volatile CallLogRoomDatabase instance;


    public abstract CallLogDao callLogDao();

    public static CallLogRoomDatabase getInstance() {
        return Companion.getInstance();
    }

    public static CallLogRoomDatabase initDatabase(Context context) {
        return Companion.initDatabase(context);
    }

    public static final class Companion {
        private Companion() {
        }

        public final CallLogRoomDatabase getInstance() {
            CallLogRoomDatabase callLogRoomDatabase = (CallLogRoomDatabase) CallLogRoomDatabase.instance;
            Objects.requireNonNull(callLogRoomDatabase);
            return callLogRoomDatabase;
        }

        public final CallLogRoomDatabase initDatabase(Context context) {
            // Checked again inside the class lock, so two threads racing here build only one
            // database.
            if (CallLogRoomDatabase.instance == null) {
                synchronized (CallLogRoomDatabase.class) {
                    if (CallLogRoomDatabase.instance == null) {
                        // The file name is "New " followed by the app-name string resource. All
                        // four migrations are registered, so an existing database at any version
                        // from 10 to 13 upgrades step by step to 14.
                        CallLogRoomDatabase.instance = (CallLogRoomDatabase) Room.databaseBuilder(context.getApplicationContext(), CallLogRoomDatabase.class, "New " + context.getResources().getString(R.string.title_app_name)).fallbackToDestructiveMigration().addMigrations(migration10To11, migration11To12, migration12To13, migration13To14).build();
                    }
                }
            }
            Object instance1 = CallLogRoomDatabase.instance;
            Objects.requireNonNull(instance1);
            return (CallLogRoomDatabase) instance1;
        }
    }

}

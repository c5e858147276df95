/*
 * Reusable Room statement that sets isDeleted = 1 on CallLog rows whose callTime is at or before
 * the bound value.
 */
package com.norroria.flycall.call.database.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class MarkDeletedByTimeQuery extends SharedSQLiteStatement {
  public MarkDeletedByTimeQuery(RoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "UPDATE CallLog set isDeleted = 1 Where callTime<=?";
  }
}

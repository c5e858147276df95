/*
 * Reusable Room statement that removes every CallLog row outright, takes no arguments, and removes
 * rows flagged isDeleted too.
 */
package com.norroria.flycall.call.database.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllQuery extends SharedSQLiteStatement {
  public DeleteAllQuery(RoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "delete from CallLog ";
  }
}

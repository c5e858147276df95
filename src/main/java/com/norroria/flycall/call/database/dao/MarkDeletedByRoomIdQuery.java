/*
 * Reusable Room statement that sets isDeleted = 1 on every CallLog row whose roomId equals its
 * single bound argument.
 */
package com.norroria.flycall.call.database.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class MarkDeletedByRoomIdQuery extends SharedSQLiteStatement {
  public MarkDeletedByRoomIdQuery(RoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "UPDATE CallLog set isDeleted = 1 Where roomId =?";
  }
}

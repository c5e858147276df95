/*
 * Reusable Room statement that sets callState and startTime, bound first and second, on CallLog
 * rows whose roomId equals the third argument.
 */
package com.norroria.flycall.call.database.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateCallStateQuery extends SharedSQLiteStatement {
  public UpdateCallStateQuery(RoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "UPDATE CallLog set callState =? ,startTime =? Where roomId =?";
  }
}

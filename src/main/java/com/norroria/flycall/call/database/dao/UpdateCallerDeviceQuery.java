/*
 * Reusable Room statement that sets callerDevice, its first argument, on CallLog rows whose roomId
 * equals the second argument.
 */
package com.norroria.flycall.call.database.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateCallerDeviceQuery extends SharedSQLiteStatement {
  public UpdateCallerDeviceQuery(RoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "UPDATE CallLog set callerDevice =? Where roomId =?";
  }
}

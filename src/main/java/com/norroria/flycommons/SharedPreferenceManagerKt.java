/*
 * Moves SharedPreferences data between stores. copyAllPreferences walks the source's entries and
 * writes each into the target with the put method that matches its runtime type, and
 * clearSharedPreferences empties a store. SharedPreferenceManager.init calls these two in that
 * order for its one-time migration. edit wraps a caller's changes in one editor and applies them
 * together.
 */
package com.norroria.flycommons;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.norroria.FlyExtensions;

import java.util.Iterator;
import java.util.Map;

public final class SharedPreferenceManagerKt {
   static final void copyAllPreferences(SharedPreferences sourcePreferences, SharedPreferences targetPreferences) {
      // getAll returns a copy of the entries, so writes to the target during the loop do not
      // disturb the iteration.
      Iterator iterator = sourcePreferences.getAll().entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         String key = (String)entry.getKey();
         Object value = entry.getValue();
         putTypedValue(targetPreferences, key, value);
      }

   }

   /**
    * Each value gets its own editor and apply, so n entries cause n applies. Set<String> values,
    * which getAll can also return, reach the last branch and are only logged.
    */
   private static final void putTypedValue(SharedPreferences prefs, String key, Object value) {
      if (value instanceof String || value == null) {
         Editor editor = prefs.edit();
         editor.putString(key, (String)value);
         editor.apply();
      } else if (value instanceof Integer) {
         Editor editor = prefs.edit();
         editor.putInt(key, ((Number)value).intValue());
         editor.apply();
      } else if (value instanceof Boolean) {
         Editor editor = prefs.edit();
         editor.putBoolean(key, (Boolean)value);
         editor.apply();
      } else if (value instanceof Float) {
         Editor editor = prefs.edit();
         editor.putFloat(key, ((Number)value).floatValue());
         editor.apply();
      } else if (value instanceof Long) {
         Editor editor = prefs.edit();
         editor.putLong(key, ((Number)value).longValue());
         editor.apply();
      } else {
         LogMessage.v(FlyExtensions.getTAG(prefs), "Unsupported Type: " + value);
      }

   }

   static final void clearSharedPreferences(SharedPreferences preferences) {
      Editor editor = preferences.edit();
      editor.clear();
      editor.apply();
   }

   /**
    * Applies everything the operation puts on the editor in a single apply.
    */
   public static final void edit(SharedPreferences preferences, Function1<? super Editor, Unit> operation) {
      Editor editor = preferences.edit();
      operation.invoke(editor);
      editor.apply();
   }
}

/*
 * Creates activity, broadcast and service PendingIntents, choosing flags from the running SDK
 * level; each method is a stateless static call keyed by the request id and intent.
 */
package com.norroria.flycommons;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.jetbrains.annotations.NotNull;

public final class PendingIntentHelper {

    public static final PendingIntentHelper INSTANCE = new PendingIntentHelper() ;

    private PendingIntentHelper(){}

    /**
     * From Android 12 (S) every PendingIntent must declare its mutability. All versions use
     * FLAG_UPDATE_CURRENT, so the extras of a matching earlier intent are replaced.
     */
    public static PendingIntent getActivity(@NotNull Context context, int id, @NotNull Intent intent){
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                ? PendingIntent.getActivity(context,id,intent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                : PendingIntent.getActivity(context,id,intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getBroadcast(@NotNull Context context, int id, @NotNull Intent intent){
        // From API 33 the broadcast is immutable and updates extras; on Android 12 and 12L it is
        // mutable but lacks FLAG_UPDATE_CURRENT, so an existing matching PendingIntent is returned
        // with its old extras; below 12 only FLAG_UPDATE_CURRENT applies.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                ? PendingIntent.getBroadcast(context,id,intent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    ? PendingIntent.getBroadcast(context,id,intent,PendingIntent.FLAG_MUTABLE)
                    : PendingIntent.getBroadcast(context,id,intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getService(@NotNull Context context, int id, @NotNull Intent intent){
        // From Android 12 the service intent is mutable and, without FLAG_UPDATE_CURRENT, a
        // matching earlier PendingIntent keeps its extras; older versions replace them.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                ? PendingIntent.getService(context,id,intent,PendingIntent.FLAG_MUTABLE)
                : PendingIntent.getService(context,id,intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }
}

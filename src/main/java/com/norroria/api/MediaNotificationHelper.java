/*
 * Lets callers attach a list of action strings to a media notification builder.
 */
package com.norroria.api;

import androidx.core.app.NotificationCompat;

import java.util.List;

public interface MediaNotificationHelper {
   void setMediaNotificationIntentAction(NotificationCompat.Builder notificationBuilder, List<String> actions);
}

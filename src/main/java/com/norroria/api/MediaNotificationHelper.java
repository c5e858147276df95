/*
 * Lets callers attach a list of action strings to a media notification builder.
 */
package com.norroria.api;

import androidx.core.app.m_2;

import java.util.List;

public interface MediaNotificationHelper {
   void setMediaNotificationIntentAction(m_2.e_2 notificationBuilder, List<String> actions);
}

package com.norroria.api.notification

/**
 * One queued push payload with the listener that hears its outcome.
 */
class NotificationModel(
    val notificationData: Map<String, String>,
    val notificationListener: NotificationEventListener
)

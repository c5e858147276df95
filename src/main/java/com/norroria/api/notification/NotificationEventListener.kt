package com.norroria.api.notification

import com.norroria.api.models.ChatMessage

/**
 * Told by PushNotificationManager what a push payload produced, so the app can show or cancel its notification.
 */
interface NotificationEventListener {
    fun onMessageReceived(message: ChatMessage)

    fun onGroupNotification(groupJid: String, titleContent: String, chatMessage: ChatMessage)

    fun onCancelNotification()
}

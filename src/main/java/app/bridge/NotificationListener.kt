/*
 * Passes incoming chat push events back to Flutter through a single method reply. Group and
 * single-message notifications are each logged and answered with the message mapped by
 * ChatMessageMapper; the group JID and title are only logged.
 */
package app.bridge

import com.norroria.api.models.ChatMessage
import com.norroria.api.notification.NotificationEventListener
import com.norroria.flycommons.LogMessage
import io.flutter.plugin.common.MethodChannel.Result

class NotificationListener(private val result: Result) : NotificationEventListener {

    /**
     * A cancellation sends nothing, so the pending reply is not answered through this path.
     */
    override fun onCancelNotification() {
    }

    override fun onGroupNotification(groupJid: String, titleContent: String, chatMessage: ChatMessage) {
        LogMessage.d("push onGroupNotification","groupJid $groupJid titleContent $titleContent chatMessage ${ChatMessageMapper.mapChatMessage(chatMessage)}")
        result.success(ChatMessageMapper.mapChatMessage(chatMessage))

    }

    override fun onMessageReceived(chatMessage: ChatMessage) {
        LogMessage.d("push onMessageReceived",ChatMessageMapper.mapChatMessage(chatMessage))
        result.success(ChatMessageMapper.mapChatMessage(chatMessage))
    }
}

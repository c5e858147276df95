/*
 * Reports a send result to Flutter: the mapped message only when the send succeeded and returned a
 * message, otherwise an error with the throwable's message and the throwable as details.
 */
package app.bridge

import com.norroria.api.SendMessageCallback
import com.norroria.api.models.ChatMessage
import io.flutter.plugin.common.MethodChannel.Result

class SendMessageFlagCallback(private val result: Result) : SendMessageCallback {
    override fun onResponse(isSuccess: Boolean, e: Throwable?, chatMessage: ChatMessage?) {
        if (isSuccess && chatMessage != null) {
            result.success(ChatMessageMapper.mapChatMessage(chatMessage))
        } else {
            result.error("500", e?.message, e)
        }
    }
}

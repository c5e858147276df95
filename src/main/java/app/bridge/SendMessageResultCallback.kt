/*
 * Reports a send result to Flutter by whether a message came back, not by the success flag: any
 * returned message is mapped and sent, otherwise an error with the throwable.
 */
package app.bridge

import com.norroria.api.SendMessageCallback
import com.norroria.api.models.ChatMessage
import io.flutter.plugin.common.MethodChannel.Result

class SendMessageResultCallback(private val result: Result) : SendMessageCallback {
    override fun onResponse(isSuccess: Boolean, e: Throwable?, chatMessage: ChatMessage?) {
        if (chatMessage != null) {
            result.success(ChatMessageMapper.mapChatMessage(chatMessage))
        } else {
            result.error("500", e?.message, e)
        }
    }
}

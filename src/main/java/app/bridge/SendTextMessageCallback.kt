/*
 * Replies to a send-text call with the mapped message, logging the outcome on both paths.
 */
package app.bridge

import io.flutter.plugin.common.MethodChannel

import com.norroria.api.SendMessageCallback
import com.norroria.api.models.ChatMessage
import com.norroria.flycommons.LogMessage

internal class SendTextMessageCallback(
    private val result: MethodChannel.Result,
) : SendMessageCallback {
    override fun onResponse(isSuccess: Boolean, throwable: Throwable?, message: ChatMessage?) {
        if (isSuccess) {
            // The message is mapped once for the log and again for the reply.
            LogMessage.d(
                "sendTextMessage",
                message?.let { ChatMessageMapper.toMap(it) }
            )
            // The reply is sent only when a message is present.
            if (message != null) {
                result.success(ChatMessageMapper.toMap(message))
            }
        } else {
            // Failures are logged with the throwable before the error reply, whose text may be
            // null.
            LogMessage.e("sendTextMessage", throwable)
            result.error("500", throwable?.message, throwable)
        }
    }
}

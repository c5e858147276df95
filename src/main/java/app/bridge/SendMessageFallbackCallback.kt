/*
 * Replies to a send call with the sent message mapped by ChatMessageMapper.toMap, or with an
 * error.
 */
package app.bridge

import io.flutter.plugin.common.MethodChannel

import com.norroria.api.SendMessageCallback
import com.norroria.api.models.ChatMessage

internal class SendMessageFallbackCallback(
    private val result: MethodChannel.Result,
) : SendMessageCallback {
    override fun onResponse(isSuccess: Boolean, throwable: Throwable?, message: ChatMessage?) {
        if (isSuccess) {
            if (message != null) {
                result.success(ChatMessageMapper.toMap(message))
            } else {
                // Success without a message still fails, with fixed text and the throwable as
                // details.
                result.error("500", "message not available", throwable)
            }
        } else {
            result.error(
                "500",
                throwable?.message ?: "",
                throwable
            )
        }
    }
}

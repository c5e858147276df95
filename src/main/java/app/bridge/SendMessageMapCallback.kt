/*
 * Replies to a send call with the sent message mapped by ChatMessageMapper.toMap, or with an
 * error.
 */
package app.bridge

import io.flutter.plugin.common.MethodChannel

import com.norroria.api.SendMessageCallback
import com.norroria.api.models.ChatMessage

internal class SendMessageMapCallback(
    private val result: MethodChannel.Result,
) : SendMessageCallback {
    override fun onResponse(isSuccess: Boolean, throwable: Throwable?, message: ChatMessage?) {
        // Success needs both the flag and a message; anything else is reported as an error whose
        // text may be null.
        if (isSuccess && message != null) {
            result.success(ChatMessageMapper.toMap(message))
        } else {
            result.error("500", throwable?.message, throwable)
        }
    }
}

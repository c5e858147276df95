/*
 * Replies to a send call using only whether a message came back; the success flag is not read.
 */
package app.bridge

import io.flutter.plugin.common.MethodChannel

import com.norroria.api.SendMessageCallback
import com.norroria.api.models.ChatMessage

internal class SendMessageSuccessCallback(
    private val result: MethodChannel.Result,
) : SendMessageCallback {
    override fun onResponse(isSuccess: Boolean, throwable: Throwable?, message: ChatMessage?) {
        // A failed response that still carries a message is sent as success.
        if (message != null) {
            result.success(ChatMessageMapper.toMap(message))
        } else {
            result.error("500", throwable?.message, throwable)
        }
    }
}

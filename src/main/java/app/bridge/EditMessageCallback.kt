/*
 * Replies to an edit-message call with the edited message mapped by ChatMessageMapper.toMap, or
 * with an error.
 */
package app.bridge

import io.flutter.plugin.common.MethodChannel

import com.norroria.api.SendMessageCallback
import com.norroria.api.models.ChatMessage

internal class EditMessageCallback(
    private val result: MethodChannel.Result,
) : SendMessageCallback {
    override fun onResponse(isSuccess: Boolean, throwable: Throwable?, message: ChatMessage?) {
        if (isSuccess) {
            if (message != null) {
                result.success(ChatMessageMapper.toMap(message))
            } else {
                // Success without a message still fails, with fixed text and the throwable as
                // details.
                result.error("500", "Error while editing message", throwable)
            }
        } else {
            // The error text is null when throwable or its message is absent.
            result.error("500", throwable?.message, throwable)
        }
    }
}

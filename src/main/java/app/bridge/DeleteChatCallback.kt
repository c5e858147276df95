/*
 * Replies to a delete-chat call; on success Flutter receives the SDK's message string rather than
 * a boolean.
 */
package app.bridge

import io.flutter.plugin.common.MethodChannel

import com.norroria.api.ChatActionListener

internal class DeleteChatCallback(
    private val result: MethodChannel.Result,
) : ChatActionListener {
    override fun onResponse(isSuccess: Boolean, message: String) {
        if (isSuccess) {
            result.success(message)
        } else {
            // Failure text is fixed; the SDK message goes into the details.
            result.error("500", "Unable to Delete the Chat", message)
        }
    }
}

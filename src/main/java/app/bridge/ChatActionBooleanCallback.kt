/*
 * Turns a chat action listener outcome into a Flutter method reply: true on success, otherwise an
 * error carrying the listener's message.
 */
package app.bridge

import com.norroria.api.ChatActionListener
import io.flutter.plugin.common.MethodChannel.Result

class ChatActionBooleanCallback(private val result: Result) : ChatActionListener {
    override fun onResponse(isSuccess: Boolean, message: String) {
        if (isSuccess) {
            result.success(true)
        } else {
            result.error("500", message, "")
        }
    }
}

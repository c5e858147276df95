/*
 * Forwards a chat action outcome to a Flutter method reply: the success flag itself (true) on
 * success, otherwise an error holding the message.
 */
package app.bridge

import com.norroria.api.ChatActionListener
import io.flutter.plugin.common.MethodChannel.Result

class ChatActionCallback(private val result: Result) : ChatActionListener {
    override fun onResponse(isSuccess: Boolean, message: String) {
        if (isSuccess) {
            result.success(isSuccess)
        } else {
            result.error("500", message, "")
        }
    }
}

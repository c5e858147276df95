/*
 * Answers a Flutter method call from a chat action's outcome: true becomes a success reply
 * carrying true.
 */
package app.bridge

import io.flutter.plugin.common.MethodChannel

import com.norroria.api.ChatActionListener

internal class ChatActionStatusCallback(
    private val result: MethodChannel.Result,
) : ChatActionListener {
    override fun onResponse(flag: Boolean, message: String) {
        if (flag) {
            result.success(flag)
        } else {
            // Failure uses code "500", the SDK message as error text and empty details.
            result.error("500", message, "")
        }
    }
}

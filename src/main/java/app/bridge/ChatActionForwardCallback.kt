/*
 * Passes a chat action's outcome to Flutter as a plain success value, whatever it is.
 */
package app.bridge

import io.flutter.plugin.common.MethodChannel

import com.norroria.api.ChatActionListener

internal class ChatActionForwardCallback(
    private val result: MethodChannel.Result,
) : ChatActionListener {
    override fun onResponse(isSuccess: Boolean, message: String) {
        // False also arrives as a success reply, and the message is dropped.
        result.success(isSuccess)
    }
}

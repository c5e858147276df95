/*
 * Replies to a send call with the sent message serialized by Gson to a JSON string, not a map.
 */
package app.bridge

import io.flutter.plugin.common.MethodChannel

import com.google.gson.Gson
import com.norroria.api.SendMessageCallback
import com.norroria.api.models.ChatMessage

internal class SendMessageJsonCallback(
    private val result: MethodChannel.Result,
) : SendMessageCallback {
    override fun onResponse(isSuccess: Boolean, throwable: Throwable?, message: ChatMessage?) {
        // Success without a message takes the error branch.
        if (isSuccess && message != null) {
            val gson = Gson()
            val messageJson = gson.toJson(message)
            result.success(messageJson)
        } else {
            // The error text is null when throwable or its message is absent.
            result.error("500", throwable?.message, throwable)
        }
    }
}

/*
 * Answers a favourite-message call; success always replies the literal true.
 */
package app.bridge

import io.flutter.plugin.common.MethodChannel

import com.norroria.api.ChatActionListener

internal class FavouriteMessageCallback(
    private val result: MethodChannel.Result,
) : ChatActionListener {
    override fun onResponse(isSuccess: Boolean, message: String) {
        if (isSuccess) {
            result.success(true)
        } else {
            // Failure text is fixed; the SDK message goes into the details.
            result.error("500", "Unable to Favourite the Message", message)
        }
    }
}

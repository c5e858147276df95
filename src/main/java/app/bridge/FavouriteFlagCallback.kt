/*
 * Answers a favourite action from its outcome: true becomes a success reply carrying true.
 */
package app.bridge

import io.flutter.plugin.common.MethodChannel

import com.norroria.api.ChatActionListener

internal class FavouriteFlagCallback(
    private val result: MethodChannel.Result,
) : ChatActionListener {
    override fun onResponse(flag: Boolean, message: String) {
        if (flag) {
            result.success(flag)
        } else {
            // The SDK message is both the error text and the details.
            result.error("500", message, message)
        }
    }
}

/*
 * Logs a successful push token update under the chat manager's log tag; failures are ignored and
 * nothing is sent to Flutter.
 */
package app.bridge

import com.norroria.api.ChatActionListener
import com.norroria.flycommons.LogMessage

internal class TokenUpdateListener(private val chatManager: PluginChatManager) : ChatActionListener {
    override fun onResponse(isSuccess: Boolean, message: String) {
        if (isSuccess) {
            LogMessage.e(chatManager.logTag, "Token updated successfully")
        }
    }
}

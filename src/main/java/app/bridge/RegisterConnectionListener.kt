/*
 * Completes a Flutter registration call when the chat connection comes up. Each connect asks
 * FlyCore to fetch the busy settings, archived settings and archived chats from the server, but
 * the user ID is sent as the reply only on the first connect. A failed connection replies with an
 * error, while disconnect and reconnect events are only logged.
 */
package app.bridge

import com.norroria.api.ChatConnectionListener
import com.norroria.api.FlyCore
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.exception.FlyException
import io.flutter.plugin.common.MethodChannel.Result

class RegisterConnectionListener(private val result: Result, private val userId: String) : ChatConnectionListener {
    /**
     * Guards the reply so that later onConnected calls still refresh the server data but do not
     * answer the same Result a second time.
     */
    private var replied = false
    override fun onConnected() {
        LogMessage.d("RegisterUser", "Chat Manager onConnected")
        FlyCore.getBusySettingsStatusFromServer()
        FlyCore.getArchivedSettingsStatusFromServer()
        FlyCore.getArchivedChatsFromServer()
        if (replied) return
        replied = true
        result.success(userId)
    }

    override fun onConnectionFailed(e: FlyException) {
        LogMessage.d("RegisterUser", "Chat Manager onConnectionFailed")
        result.error("500", e.message, null)
    }

    override fun onDisconnected() {
        LogMessage.d("RegisterUser", "Chat Manager Disconnected")
    }

    override fun onReconnecting() {
        LogMessage.d("RegisterUser", "Chat Manager onReconnecting")
    }
}

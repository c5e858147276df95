package com.norroria.api

import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.FlyCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles the response of the logout request: disconnects, clears the user preferences
 * and notifies the listeners on the main thread.
 */
internal class LogoutCallback(
    private val callback: FlyCallback,
) : FlyCallback {
    override fun flyResponse(isSuccess: Boolean, throwable: Throwable?, data: HashMap<String, Any>) {
        // Local teardown runs whatever isSuccess or throwable say, and the caller is always told
        // success.
        FlyCore.disconnectFromCallAndCloseServerConnection()
        ChatManager.disconnect()
        CallManager.setCurrentUserId("")
        FlyCore.clearUserPreferenceFromChatSDK()
        // Immediate skips a redispatch when already on main; the listener hears of logout before
        // the redirect and the caller's callback.
        FlyCore.scope.launch(Dispatchers.Main.immediate) {
            ChatEventsManager.profileEventsListener?.onLoggedOut()
            FlyCore.redirectToStartActivity()
            callback.flyResponse(true, null, hashMapOf())
        }
    }
}

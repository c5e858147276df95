/*
 * Responds to a failed authorization by tearing down the session, whatever arguments arrive.
 */
package com.norroria.api

import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage

internal object UnauthorizedCallback : FlyCallback {

    override fun flyResponse(
        isSuccess: Boolean,
        throwable: Throwable?,
        data: HashMap<String, Any>
    ) {
        LogMessage.v(ChatEventsManager.TAG, "#UnAuthorized onConnectionFailed")
        // Call and server links close first, then the chat connection, then stored user
        // preferences are cleared.
        FlyCore.disconnectFromCallAndCloseServerConnection()
        ChatManager.disconnect()
        FlyCore.clearUserPreferenceFromChatSDK()
        // As the final step, the logout notice and redirect are handed to
        // ChatEventsManager.runInServiceScope.
        ChatEventsManager.runInServiceScope(LogoutRedirectAction)
    }
}

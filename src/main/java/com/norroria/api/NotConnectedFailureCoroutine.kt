package com.norroria.api

import com.norroria.AppUtils
import com.norroria.FlyExtensions
import com.norroria.R
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import java.util.HashMap

/**
 * Handles the scenario where there is no connection to the XMPP server.
 *
 * This class is responsible for handling the scenario where there is no connection to the XMPP server.
 * It checks if there is network connectivity and adds an appropriate message to the result data.
 * Then, it invokes the callback with a failure response, along with the associated exception.
 *
 * @param data The HashMap containing data related to the scenario when there is no connection to the XMPP server.
 * @param callback The FlyCallback to be invoked upon the completion of handling the scenario.
 */
internal class NotConnectedFailureCoroutine(
    private val data: HashMap<String, Any>,
    private val callback: FlyCallback
) {
    operator fun invoke() {
        // With the network up, only the chat server link is down, so a different message is shown
        // than for no internet.
        if (AppUtils.isNetConnected(ChatManager.applicationContext)) {
            FlyExtensions.addMessage(data, ChatManager.applicationContext.getString(R.string.fly_chat_server_not_connected))
        } else {
            FlyExtensions.addMessage(data, ChatManager.applicationContext.getString(R.string.fly_no_internet_toast_message))
        }
        // The exception text is read back from the map so both match. Code 900 sets this apart
        // from 801 and runs on the caller's thread without a dispatch.
        callback.flyResponse(false, FlyException(FlyExtensions.getMessage(data), 900), data)
    }
}

/*
 * Performs a QR-code web login over a Socket.IO connection to the signal server and stores the new
 * socket in the shared reference. Socket events drive the flow. The "id" event passes the socket
 * and the scanned code to FlyCore.handleSocketConnectionSuccess. A connect error reports failure.
 * "loginStatus" settles the result from its status code together with FlyCore.webLoginSuccess.
 * Both the error handler and the status handler remove the socket listeners. After a login status,
 * the existing client, if one is set, is asked to reconnect.
 */
package com.norroria.api

import com.norroria.addMessage
import com.norroria.flycall.webrtc.SocketIOClient
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.runOnUiThread
import io.socket.client.IO
import io.socket.client.Socket
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class WebChatQrLoginTask(
    private val socket: Ref.ObjectRef<Socket?>,
    private val barcodeResult: String,
    private val flyCallback: FlyCallback,
    private val data: HashMap<String, Any>,
    private val existingClient: Ref.ObjectRef<SocketIOClient?>
): Runnable {
    override fun run() {
            socket.element = IO.socket(CallManager.getSignalServerUrl())
            socket.element!!.connect()
                .on("id") {
                    LogMessage.d("FlyCore", "#qrlogin socket connection success")
                    FlyCore.handleSocketConnectionSuccess(socket.element, barcodeResult, flyCallback)
                }
                .on("connect_error") {
                    LogMessage.d("FlyCore", "#qrlogin socket connection error")
                    runOnUiThread {
                        flyCallback.flyResponse(false, null, data)
                    }
                    FlyCore.removeSocketListeners(socket.element)
                }
                .on("loginStatus") { args ->
                    runOnUiThread {
                        LogMessage.d(
                            "FlyCore",
                            "#qrlogin Web Connection Response" + args.contentToString()
                        )
                        // Only the first event argument is parsed as JSON.
                        val response = JSONObject(args?.get(0).toString())
                        // A 200 counts as success only while webLoginSuccess is still set. Every
                        // outcome that reports clears the flag, so a repeated status does not
                        // report again unless the flag is set anew.
                        if (response.getInt("statusCode") == 200 && FlyCore.webLoginSuccess) {
                            val webLogin = WebLoginDataManager.getBarcodeResult(barcodeResult)
                                // Details are inserted only when they are not already available,
                                // so scanning the same code again does not add them twice.
                                if (!WebLoginDataManager.isWebLoginDetailsAvailable(webLogin)) {
                                    WebLoginDataManager.insertWebLoginDetails(webLogin)
                                }
                            FlyCore.webLoginSuccess = false
                            flyCallback.flyResponse(true, null, data)
                        } else if (response.getInt("statusCode") == 500) {
                            FlyCore.webLoginSuccess = false
                            val errorMsg = response.optString("message")
                            addMessage(data, errorMsg)
                            flyCallback.flyResponse(
                                false,
                                null,
                                data
                            )
                        } else {
                            // Any other status, for example 401, clears the stored web-login
                            // details while the flag is set, yet still reports success. While the
                            // flag is clear, nothing is reported.
                            if (FlyCore.webLoginSuccess) {
                                FlyCore.webLoginSuccess = false
                                WebLoginDataManager.webLoginDetailsCleared()
                                flyCallback.flyResponse(true, null, data)
                            }
                        }
                        // Runs after every loginStatus outcome, including the one that reports
                        // nothing.
                        FlyCore.removeSocketListeners(socket.element)
                        existingClient.element?.connectAfterWebLogin()
                    }
                }
        }

}

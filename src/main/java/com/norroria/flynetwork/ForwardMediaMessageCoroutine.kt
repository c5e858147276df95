/*
 * Sends a request to forward media messages and reports the outcome through a FlyCallback, filling
 * the given response map with status, message, parameters and data. The HTTP result and the status
 * inside the body are checked separately, and only a body status of 200 counts as success.
 * HTTP-level failures go to handleErrorResponse, and thrown exceptions go to handleException. The
 * class below pairs a callback with its result map.
 */
package com.norroria.flynetwork

import com.norroria.addData
import com.norroria.addHttpStatusCode
import com.norroria.addMessage
import com.norroria.addParams
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.exception.FlyException
import com.norroria.flynetwork.model.ForwardRequest
import com.norroria.flynetwork.model.forward.ForwardRequestModel
import java.net.HttpURLConnection

internal suspend fun FlyNetworkSdk.forwardMediaMessage(forwardParams: Pair<Any, List<ForwardRequest>>, responseMap: HashMap<String, Any>, callback: FlyCallback){
    try {
        // Only the second element of forwardParams, the ForwardRequest list, is sent, while
        // addParams later records the whole pair.
        val response = apiCalls.forwardMessages(ForwardRequestModel(forwardParams.second))
        if (response.isSuccessful) {
            LogMessage.d("FLyNetwork","#apicall forwardMediaMessage response success")
            val body = response.body()
            addHttpStatusCode(responseMap, body!!.status.toInt())
            addMessage(responseMap, body.message)
            addParams(responseMap, forwardParams)
            if ((HttpURLConnection.HTTP_OK == body.status.toInt())) {
                addData(responseMap, body)
                // Callbacks are run through runOnBackground rather than directly in this
                // coroutine.
                runOnBackground {
                    callback.flyResponse(true, null, responseMap)
                }
            } else {
                addMessage(responseMap, body.message)
                runOnBackground {
                    // The exception carries the HTTP reason phrase from response.message(), and
                    // the body's own message stays in the map.
                    callback.flyResponse(false, FlyException(response.message(), 801), responseMap)
                }
            }
        } else {
            LogMessage.d("FLyNetwork","#apicall forwardMediaMessage response failure")
            handleErrorResponse(responseMap, response.code(), response.message(), callback)
        }
    } catch (e: Exception) {
        LogMessage.d("FLyNetwork","#apicall forwardMediaMessage response Exception")
        handleException(e, responseMap, callback)
    }
}

/**
 * The result map and callback of one forward request, read by the request callbacks of FlyNetworkSdk.
 */
class ForwardMediaMessageCoroutine(val callback: FlyCallback, val map: HashMap<String, Any>)

/*
 * Asks the server to log out the sessions named in the list and reports the outcome to the
 * callback through the response map. Success needs both a successful HTTP response and a body
 * status of 200. Other body statuses report failure, while HTTP errors and exceptions go to
 * handleErrorResponse and handleException.
 */
package com.norroria.flynetwork

import com.norroria.addData
import com.norroria.addHttpStatusCode
import com.norroria.addMessage
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.exception.FlyException
import java.net.HttpURLConnection

internal suspend fun FlyNetworkSdk.sessionLogout(list : ArrayList<String>, responseMap: HashMap<String, Any>, callback: FlyCallback){
    try {
        val response = apiCalls.sessionLogout(list)
        if (response.isSuccessful) {
            LogMessage.d("FLyNetwork","#apicall #session logout response success")
            // Status and message are nullable here, so each is recorded only when present.
            response.body()?.status?.let { addHttpStatusCode(responseMap, it) }
            response.body()?.message?.let { addMessage(responseMap, it) }
            val body = response.body()
            // A null body fails the !! check and ends up in the catch block below.
            if (body!!.status != null && HttpURLConnection.HTTP_OK == body.status) {
                addData(responseMap, body)
                runOnBackground {
                    callback.flyResponse(true, null, responseMap)
                }
            } else {
                addMessage(responseMap, body.message!!)
                runOnBackground {
                    callback.flyResponse(false, FlyException(response.message(), 801), responseMap)
                }
            }
        } else {
            LogMessage.d("FLyNetwork","#apicall #session logout response failure")
            handleErrorResponse(responseMap, response.code(), response.message(), callback)
        }
    } catch (e: Exception) {
        LogMessage.d("FLyNetwork","#apicall #session logout response exception")
        handleException(e, responseMap, callback)
    }
}

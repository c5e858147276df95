/*
 * Fetches call logs changed since a sync timestamp and branches on the status code inside the
 * response body. Status 200 wraps the filled map and the caller's callback in a CommonDTO and
 * hands it to the network callback's getCallLogSuccess instead of answering the caller directly.
 * Status 204 reports success, any other status reports failure, and HTTP errors and exceptions are
 * delegated to handleErrorResponse and handleException.
 */
package com.norroria.flynetwork

import com.norroria.addData
import com.norroria.addHttpStatusCode
import com.norroria.addMessage
import com.norroria.addParams
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.exception.FlyException
import com.norroria.flycommons.models.CommonDTO
import java.net.HttpURLConnection

internal suspend fun FlyNetworkSdk.getCallLogs(lastSyncedTime:Long, responseMap:HashMap<String, Any>, networkCallback: FlyNetworkCallbackInterface, callback: FlyCallback){
    try {
        val response = apiCalls.getCallLog(lastSyncedTime)
        if (response.isSuccessful) {
            LogMessage.d("FLyNetwork","#apicall getCallLogs response success")
            val body = response.body()
            // A null body throws here, and the catch block handles it.
            val status = body!!.status.toInt()
            addHttpStatusCode(responseMap, status)
            addMessage(responseMap, body.message)
            addParams(responseMap,lastSyncedTime,"lastSyncedTime")
            when (status) {
                HttpURLConnection.HTTP_OK -> {
                    addData(responseMap, body)
                    runOnBackground {
                        networkCallback.getCallLogSuccess(CommonDTO(responseMap,callback))
                    }
                }
                HttpURLConnection.HTTP_NO_CONTENT -> {
                    // Overwrites the body message recorded above, so the caller sees this fixed
                    // text.
                    addMessage(responseMap, "No records found")
                    runOnBackground {
                        callback.flyResponse(true, null, responseMap)
                    }
                }
                else -> {
                    runOnBackground {
                        // The error text is the HTTP reason phrase, and the body message remains
                        // in the map.
                        callback.flyResponse(false, FlyException(response.message(), 801), responseMap)
                    }
                }
            }
        } else {
            LogMessage.d("FLyNetwork","#apicall getCallLogs response failure")
            handleErrorResponse(responseMap, response.code(), response.message(), callback)
        }
    } catch (e: Exception) {
        LogMessage.d("FLyNetwork","#apicall getCallLogs response Exception")
        handleException(e, responseMap, callback)
    }
}

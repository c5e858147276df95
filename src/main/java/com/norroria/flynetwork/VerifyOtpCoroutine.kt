/*
 * Fetches OTP data for a unique id and reports it to the callback through the shared map. For a
 * successful HTTP response, the body status, message and id are written into the map first. The
 * body is added as data and success reported only when that status is 200; otherwise failure is
 * reported with code 801 and the HTTP response message. Callbacks run through the SDK's background
 * runner, while HTTP failures and exceptions go to the SDK's error and exception handlers.
 */
package com.norroria.flynetwork

import com.norroria.FlyExtensions
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.exception.FlyException
import java.net.HttpURLConnection

class VerifyOtpCoroutine(private val sdk: FlyNetworkSdk, private val uniqueId: String, private val map: HashMap<String, Any?>, private val callback: FlyCallback) {

    suspend operator fun invoke() {
        try {
            val response = sdk.apiCalls.pinGetOtp(uniqueId)
            if (response.isSuccessful) {
                LogMessage.d("FLyNetwork", "#apicall verifyOTP  response success")
                FlyExtensions.addHttpStatusCode(map, response.body()!!.status!!)
                FlyExtensions.addMessage(map, response.body()!!.message!!)
                FlyExtensions.addParams(map, uniqueId, "uniqueId")

                val statusCode = response.body()!!.status!!
                // For example, a body status of 400 still leaves status, message and uniqueId in
                // the map that the failure callback receives, but no data entry.
                if (HttpURLConnection.HTTP_OK == statusCode) {
                    FlyExtensions.addData(map, response.body()!!)
                    sdk.runOnBackground{callback.flyResponse(true, null, map)}
                } else {
                    sdk.runOnBackground {
                        callback.flyResponse(false,
                            FlyException(
                                response.message(),
                                801
                            ), map)
                    }
                }
            } else {
                LogMessage.d("FLyNetwork", "#apicall verifyOTP  response failure")
                sdk.handleErrorResponse(map, response.code(), response.message(), callback)
            }
        } catch (ex: Exception) {
            LogMessage.d("FLyNetwork", "#apicall verifyOTP  response Exception")
            sdk.handleException(ex, map, callback)
        }
    }
}

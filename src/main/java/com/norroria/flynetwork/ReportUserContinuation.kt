/*
 * Sends a user or group report through apiCalls and routes the outcome to the callback. A response
 * body with status 200 adds the server message to map and schedules ReportUserSuccessAction
 * through executeCodeInMainThread. Any other body status, a non-2xx or empty response, or a thrown
 * exception goes to handleErrorResponse.
 */
package com.norroria.flynetwork

import com.norroria.FlyExtensions
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flynetwork.model.moderation.ReportUser

suspend fun FlyNetworkSdk.reportUserContinuation(user: ReportUser, map: HashMap<String, Any?>, callback : FlyCallback){
    try {
        val response = apiCalls.reportUserOrGroup(user)
        if (response.isSuccessful && response.body() != null) {

            if (response.body()!!.status == null || 200 != response.body()!!.status) {
                LogMessage.d("FLyNetwork", "#apicall reportUser failure response")
                // This branch asserts that status and message are non-null, so a null status
                // throws here.
                handleErrorResponse(map, response.body()!!.status!!,response.body()!!.message!!,callback)
            } else {
                FlyExtensions.addMessage(map, response.body()!!.message!!)
                executeCodeInMainThread (ReportUserSuccessAction(callback, map))
            }

        }
        else {
            LogMessage.d("FLyNetwork", "#apicall reportUser response failure")
            handleErrorResponse(map, response.code(), response.message(),callback)
        }
    } catch (e: Exception) {
        LogMessage.d("FLyNetwork", "#apicall reportUser response Exception")
        // Any thrown exception, including a failed non-null assertion above, is reported as code
        // 500 with apiExceptionMessage.
        handleErrorResponse(map, 500, apiExceptionMessage, callback)
    }
}

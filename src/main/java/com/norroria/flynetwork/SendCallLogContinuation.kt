/*
 * Builds a call-log entry from the arguments plus fixed defaults and posts it through apiCalls. On
 * a 2xx response it records the body status, the message and the sent fields into map. A body
 * status of 200 also adds the body as data and schedules SendCallLogSuccessAction; any other
 * status schedules SendCallLogFailureAction. Non-2xx responses go to handleErrorResponse, and
 * thrown exceptions go to handleException.
 */
package com.norroria.flynetwork

import com.norroria.FlyExtensions
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs

suspend fun FlyNetworkSdk.sendCallLogContinuation(callId: String, callStatus: String, callType: String, socketId: String, toUser: String, map: java.util.HashMap<String, Any?>, fnci: FlyNetworkCallbackInterface, callback : FlyCallback){
    try {
        // Both times, endTime and callAttendStatus are always sent as "0", and fromUser is read
        // from Prefs.getUserJID().
        val callLog = HashMap<String,String>()
        callLog["callAttendStatus"] = "0"
        callLog["callId"] = callId
        callLog["callStatus"] = callStatus
        callLog["callTime"] = "0"
        callLog["callType"] = callType
        callLog["callerDevice"] = "android"
        callLog["endTime"] = "0"
        callLog["fromUser"] = Prefs.getUserJID()
        callLog["socketId"] = socketId
        callLog["startTime"] = "0"
        callLog["toUser"] = toUser
        val responseBody = apiCalls.sendCallLog(callLog)
        if (responseBody.isSuccessful) {
            LogMessage.d("FLyNetwork", "#apicall sendCallLog response success")
            // Status and message are asserted non-null, so a missing one throws and ends in the
            // catch block.
            FlyExtensions.addHttpStatusCode(map, responseBody.body()!!.status!!)
            FlyExtensions.addMessage(map, responseBody.body()!!.message!!)
            FlyExtensions.addParams(map, callLog)
            if (200 == responseBody.body()!!.status!!) {
                FlyExtensions.addData(map, responseBody.body()!!)
                executeCodeInMainThread(SendCallLogSuccessAction(fnci, map,callback))
            } else {
                executeCodeInMainThread(SendCallLogFailureAction(callback, responseBody, map))
            }
        } else {
            LogMessage.d("FLyNetwork", "#apicall sendCallLog response failure")
            handleErrorResponse(map, responseBody.code(), responseBody.message(),callback)
        }
    } catch (e: java.lang.Exception) {
        LogMessage.d("FLyNetwork", "#apicall sendCallLog response Exception")
        handleException(e, map, callback)
    }
}

/*
 * Runs the delete-messages call for a media deletion and hands the outcome to the callback along
 * with the shared map. The extension function fills the map with the body's status, message and
 * the request. It then wraps the callback and map in a DeleteMediaMessageContinuation and passes
 * one of its nested callables to executeCodeInMainThread. ResponseSuccess reports success, while
 * ResponseFailure reports failure with code 801. Non-successful HTTP responses and thrown
 * exceptions go to the SDK's error and exception handlers instead.
 */
package com.norroria.flynetwork

import com.norroria.FlyExtensions
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.exception.FlyException
import com.norroria.flynetwork.DeleteMediaMessageContinuation.ResponseFailure
import com.norroria.flynetwork.DeleteMediaMessageContinuation.ResponseSuccess
import com.norroria.flynetwork.model.DeleteRequest
import retrofit2.Response

class DeleteMediaMessageContinuation(private val callback: FlyCallback, private val map: HashMap<String, Any?>) {
    /**
     * Keeps the whole Response, so the failure message is read from the HTTP response message when
     * invoked, not from the body.
     */
    class ResponseFailure(private val continuation: DeleteMediaMessageContinuation, private val response: Response<*>) : () -> Unit {
        override fun invoke() {
            continuation.callback.flyResponse(false, FlyException(response.message(), 801), continuation.map)
        }
    }
    class ResponseSuccess(private val continuation: DeleteMediaMessageContinuation) : () -> Unit {
        override fun invoke() {
            continuation.callback.flyResponse(true, null, continuation.map)
        }
    }
}

suspend fun FlyNetworkSdk.deleteMediaMessageContinuation(deleteRequest: DeleteRequest, map: java.util.HashMap<String, Any?>, callback : FlyCallback){
    try {
        val call = apiCalls.deleteMessages(deleteRequest)
        if (call.isSuccessful) {
            LogMessage.d("FLyNetwork", "#apicall deleteMediaMessage response success")
            // A null body, status or message throws here and is caught below, so the map may
            // already hold some of these entries when the exception handler runs.
            FlyExtensions.addHttpStatusCode(map, call.body()!!.status!!)
            FlyExtensions.addMessage(map, call.body()!!.message!!)
            FlyExtensions.addParams(map, deleteRequest)
            if (200 == call.body()!!.status!!) {
                FlyExtensions.addData(map, call.body()!!)
                executeCodeInMainThread(ResponseSuccess(DeleteMediaMessageContinuation(callback, map)))
            } else {
                FlyExtensions.addMessage(map, call.body()!!.message!!)
                executeCodeInMainThread(ResponseFailure(DeleteMediaMessageContinuation(callback, map), call))
            }
        } else {
            LogMessage.d("FLyNetwork", "#apicall deleteMediaMessage response failure")
            handleErrorResponse(map,call.code(),call.message(),callback)
        }
    } catch (e: java.lang.Exception) {
        LogMessage.d("FLyNetwork", "#apicall deleteMediaMessage response Exception")
        handleException(e, map, callback)
    }
}

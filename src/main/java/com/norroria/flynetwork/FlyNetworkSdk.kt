package com.norroria.flynetwork

import com.norroria.FlyExtensions
import com.norroria.R
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.exception.FlyException
import com.norroria.flycommons.models.CommonDTO
import com.norroria.flynetwork.model.calllog.CallLogsPostRequest
import retrofit2.Response
import java.util.HashMap
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class FlyNetworkSdk {

    /**
     * Syncs call logs. A 2xx reply counts as success only when the body status is also 200; any
     * other status reports failure with no exception.
     */
    private suspend fun callLogPostRequest(
        request: CallLogsPostRequest,
        map: HashMap<String, Any?>,
        fnci: FlyNetworkCallbackInterface,
        callback: FlyCallback
    ){
        try {
            apiCalls.syncCallLogs(request).run {
                when {
                    isSuccessful -> {
                        LogMessage.d("FLyNetwork", "#apicall callLogPostRequest callLogsPostRequest response success")
                        // Status and message go into the map before branching, so both outcomes
                        // carry them. A missing body or field throws here and is handled by the
                        // catch below.
                        FlyExtensions.addHttpStatusCode(map, body()!!.status!!)
                        FlyExtensions.addMessage(map, body()!!.message!!)
                        when (body()!!.status!!) {
                            200 -> {
                                // On status 200 the result goes to fnci instead of straight to
                                // callback; fnci receives the callback in the CommonDTO.
                                FlyExtensions.addData(map, body()!!)
                                runOnBackground {
                                    fnci.callLogSyncSuccess(CommonDTO(map, callback))
                                }
                            }
                            else -> runOnBackground { callback.flyResponse(false, null, map) }
                        }
                    }
                    else -> {
                        LogMessage.d("FLyNetwork", "#apicall callLogPostRequest callLogsPostRequest response failure")
                        // Non-2xx replies pass the HTTP code and reason phrase, not body fields.
                        handleErrorResponse(map, code(), message(), callback)
                    }
                }
            }
        } catch (e: Exception) {
            LogMessage.d("FLyNetwork", "#apicall callLogPostRequest callLogsPostRequest response Exception")
            handleApiException(e, map, callback)
        }
    }

    /**
     * Keyed as CoroutineExceptionHandler, so adding it to a context replaces any other handler
     * there. It only logs and never rethrows.
     */
    private class LoggingExceptionHandler: AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogMessage.e("FLyNetwork",exception)
        }
    }

    private suspend fun logout(
        map: HashMap<String, Any?>, callback: FlyCallback
    ){
        try {
            apiCalls.logout().run {
                when {
                    isSuccessful -> {
                        LogMessage.d("FLyNetwork", "#apicall logout response success")
                        FlyExtensions.addHttpStatusCode(map, body()!!.status!!)
                        FlyExtensions.addMessage(map, body()!!.message!!)
                        // A body status other than 200 fails with code 801 and the HTTP reason
                        // phrase, even though the HTTP call succeeded.
                        when (body()!!.status) {
                            200 -> {
                                FlyExtensions.addData(map, body()!!)
                                runOnBackground {
                                    callback.flyResponse(true, null, map)
                                }
                            }
                            else -> {
                                FlyExtensions.addMessage(map, body()!!.message!!)
                                runOnBackground {
                                    callback.flyResponse(
                                        false,
                                        FlyException(message(), 801),
                                        map
                                    )
                                }
                            }
                        }
                    }
                    else -> {
                        LogMessage.d("FLyNetwork", "#apicall logout response failure")
                        handleErrorResponse(map, code(), message(), callback)
                    }
                }

            }
        } catch (e: Exception) {
            LogMessage.d("FLyNetwork", "#apicall logout response exception")
            handleApiException(e, map, callback)
        }
    }

    /**
     * These report classes are ()->Unit objects, so a fixed outcome can be handed to anything that
     * runs a plain function.
     */
    class SuccessReport(private val callback: FlyCallback, private val map: HashMap<String, Any?>): (()->Unit){
        override fun invoke() {
            callback.flyResponse(true, null, map)
        }
    }

    class SuccessReportAlt(private val callback: FlyCallback, private val map: HashMap<String, Any?>): (()->Unit){
        override fun invoke() {
            callback.flyResponse(true, null, map)
        }
    }

    class FailureReport(private val callback: FlyCallback, private val exception: Exception, private val map: HashMap<String, Any?>): (()->Unit){
        override fun invoke() {
            callback.flyResponse(false, exception, map)
        }
    }

    class NetworkErrorReport(private val callback: FlyCallback, private val map: HashMap<String, Any?>): (()->Unit){
        override fun invoke() {
            callback.flyResponse(false, FlyException(FlyExtensions.getString(R.string.fly_network_error), 805), map)
        }
    }

    /**
     * The HTTP status code becomes the exception code, e.g. a 404 reply gives a FlyException with
     * code 404.
     */
    class ResponseFailureReport(private val callback: FlyCallback, private val response: Response<*>, private val map: HashMap<String, Any?>): (()->Unit){
        override fun invoke() {
            callback.flyResponse(false, FlyException(response.message(), response.code()), map)
        }
    }

    class FailedReport(private val callback: FlyCallback, private val map: HashMap<String, Any?>): (()->Unit){
        override fun invoke() {
            callback.flyResponse(false, FlyException("Failed", 801), map)
        }
    }

    class NetworkErrorFallback(private val callback: FlyCallback, private val map: HashMap<String, Any?>): (()->Unit){
        override fun invoke() {
            callback.flyResponse(false, FlyException(FlyExtensions.getString(R.string.fly_network_error), 805), map)
        }
    }

    /**
     * Reads the callback and map from parent when invoked, not when constructed.
     */
    class StatusSuccessActionA(private val parent: CheckBackupAvailableContinuation): (()->Unit){
        override fun invoke() {
            parent.callback.flyResponse(true, null, parent.map)
        }
    }

    class StatusSuccessActionB(private val parent: CheckBackupAvailableContinuation): (()->Unit){
        override fun invoke() {
            parent.callback.flyResponse(true, null, parent.map)
        }
    }

    class StatusFailureAction(private val parent: CheckBackupAvailableContinuation): (()->Unit){
        override fun invoke() {
            parent.callback.flyResponse(false, FlyException("STATUS _FAILED", 805), parent.map)
        }
    }

}

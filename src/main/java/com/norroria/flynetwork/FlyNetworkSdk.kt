/*
 * Exposes the SDK's network requests as fire-and-forget calls that each start a coroutine and
 * report back through a FlyCallback. Every entry point creates a fresh HashMap, except
 * callLogPostRequest, which takes the caller's map. That map is filled with status code, message,
 * params and data while the call runs, and is then handed to the callback. The private suspend
 * functions and the small request classes share one pattern: call apiCalls, branch on HTTP success
 * and then on the body's status field, and route failures to handleErrorResponse and exceptions to
 * handleApiException or handleException. Each result is delivered by passing a lambda or a
 * Function0 object to runOnBackground.
 */
package com.norroria.flynetwork

import android.content.Context
import android.os.Build
import com.norroria.flycommons.Prefs
import com.norroria.flynetwork.model.DeleteRequest
import com.norroria.flynetwork.model.ForwardRequest
import com.norroria.flynetwork.model.chatsummary.ChatSummaryRequestModel
import com.norroria.flynetwork.model.moderation.ReportUser
import java.io.File
import kotlinx.coroutines.launch
import com.norroria.FlyExtensions
import com.norroria.R
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.exception.FlyException
import com.norroria.flycommons.models.CommonDTO
import com.norroria.flynetwork.model.calllog.CallLogsPostRequest
import com.norroria.flynetwork.model.contactus.ContactUsRequest
import retrofit2.Response
import java.util.HashMap
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The constructor passes all three API clients straight to FlyNetworkController. The members here
 * reach only the authenticated apiCalls client.
 */
class FlyNetworkSdk(context: Context, openApiCalls: ApiCalls, apiCalls: ApiCalls, backupApiCalls: BackupApiCalls) :
    FlyNetworkController(context, openApiCalls, apiCalls, backupApiCalls) {

    // Entry points of the calls implemented beside this class; each runs on the IO scope.
    fun checkBackupAvailable(callback: FlyCallback) = launch { checkBackupAvailable(HashMap(), callback) }
    fun createMeetLink(callback: FlyCallback) = launch { createMeetLink(HashMap(), callback) }
    /**
     * The reason and feedback strings are handed unchanged to DeleteAccountCoroutine, which is
     * invoked like a function.
     */
    fun deleteAccount(reason: String, feedback: String, callback: FlyCallback, fnci: FlyNetworkCallbackInterface) =
        launch { DeleteAccountCoroutine(this@FlyNetworkSdk, reason, feedback, HashMap(), callback)() }
    fun deleteMediaMessage(deleteRequest: DeleteRequest, callback: FlyCallback) = launch { deleteMediaMessageContinuation(deleteRequest, HashMap(), callback) }
    @Suppress("UNCHECKED_CAST")
    fun forwardMediaMessage(params: Pair<*, *>, callback: FlyCallback, fnci: FlyNetworkCallbackInterface) =
        launch { forwardMediaMessage(params as Pair<Any, List<ForwardRequest>>, HashMap(), callback) }
    fun getCallLogs(lastSyncedTime: Long, callback: FlyCallback, fnci: FlyNetworkCallbackInterface) = launch { getCallLogs(lastSyncedTime, HashMap(), fnci, callback) }
    /**
     * page and size become the offset and limit of FetchCallLogsCoroutine. For example,
     * fetchCallLogs(t, 2, 20) ends up calling getCallLog(t, 2, 20).
     */
    fun fetchCallLogs(lastSyncedTime: Long, page: Int, size: Int, callback: FlyCallback) =
        launch { FetchCallLogsCoroutine(this@FlyNetworkSdk, lastSyncedTime, page, size, HashMap(), callback)() }
    fun getChatSummaryForGroupChat(model: ChatSummaryRequestModel, callback: FlyCallback) = launch { ChatSummaryAction(this@FlyNetworkSdk, model, HashMap(), callback).run() }
    fun logout(callback: FlyCallback) = launch { logout(HashMap(), callback) }
    fun removeProfilePicture(callback: FlyCallback) = launch { RemoveProfilePictureCoroutine(this@FlyNetworkSdk, HashMap(), callback)() }
    fun reportUserOrGroup(reportUser: ReportUser, callback: FlyCallback) = launch { reportUserContinuation(reportUser, HashMap(), callback) }
    /**
     * The continuation takes its arguments in the order callId, callStatus, callType, socketId,
     * toUser, which differs from this method's parameter order. Keep the mapping by name when
     * editing either side.
     */
    fun sendCallLog(callId: String, socketId: String, callType: String, toUser: String, callStatus: String, callback: FlyCallback, fnci: FlyNetworkCallbackInterface) =
        launch { sendCallLogContinuation(callId, callStatus, callType, socketId, toUser, HashMap(), fnci, callback) }
    fun sendContactUsInfo(request: ContactUsRequest, callback: FlyCallback) = launch { SendContactUsInfoCoroutine(this@FlyNetworkSdk, request, HashMap(), callback)() }
    fun sendFeedback(description: String, fileToken: String, appVersion: String, callback: FlyCallback) =
        launch { SendFeedbackCoroutine(this@FlyNetworkSdk, description, fileToken, appVersion, HashMap(), callback)() }
    fun sessionLogout(socketIds: ArrayList<String>, callback: FlyCallback) = launch { sessionLogout(socketIds, HashMap(), callback) }
    /**
     * Unlike the other entry points, this one fills the caller's map, so whatever the caller
     * already put in it is returned along with the results.
     */
    fun callLogPostRequest(request: CallLogsPostRequest, data: HashMap<String, Any?>, callback: FlyCallback, fnci: FlyNetworkCallbackInterface) =
        launch { callLogPostRequest(request, data, fnci, callback) }
    fun syncTrialContacts(licenseKey: String, callback: FlyCallback, fnci: FlyNetworkCallbackInterface) =
        launch { SyncTrialContactsAction(this@FlyNetworkSdk, licenseKey, Prefs.getString("username"), HashMap(), callback).run() }
    fun uploadProfilePicture(file: File, callback: FlyCallback) = launch { uploadProfilePicture(file, HashMap(), callback) }
    fun verifyOTP(uniqueId: String, callback: FlyCallback) = launch { VerifyOtpCoroutine(this@FlyNetworkSdk, uniqueId, HashMap(), callback)() }

    /**
     * Posts call logs. A successful sync is handed to fnci.callLogSyncSuccess, not to the
     * callback, wrapped in a CommonDTO so that the receiver can answer the callback itself.
     */
    private suspend fun callLogPostRequest(
        request: CallLogsPostRequest,
        map: HashMap<String, Any?>,
        fnci: FlyNetworkCallbackInterface,
        callback: FlyCallback
    ){
        try {
            // The non-null assertions on body() and status throw NullPointerException when the
            // body is missing, and the surrounding catch routes that to handleApiException.
            apiCalls.syncCallLogs(request).run {
                when {
                    isSuccessful -> {
                        LogMessage.d("FLyNetwork", "#apicall callLogPostRequest callLogsPostRequest response success")
                        FlyExtensions.addHttpStatusCode(map, body()!!.status!!)
                        FlyExtensions.addMessage(map, body()!!.message!!)
                        // The body status is checked separately from the HTTP result. An
                        // HTTP-successful response whose body status is not 200 reports false with
                        // a null exception, and only the map's status code and message explain
                        // why.
                        when (body()!!.status!!) {
                            200 -> {
                                FlyExtensions.addData(map, body()!!)
                                runOnBackground {
                                    // The cast to HashMap<String, Any> is unchecked, so null
                                    // values already in the map stay in it.
                                    fnci.callLogSyncSuccess(CommonDTO(map as HashMap<String, Any>, callback))
                                }
                            }
                            else -> runOnBackground { callback.flyResponse(false, null, map) }
                        }
                    }
                    else -> {
                        LogMessage.d("FLyNetwork", "#apicall callLogPostRequest callLogsPostRequest response failure")
                        // Non-2xx responses pass the HTTP code and reason phrase, not any body
                        // content, to the shared error handler.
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
     * Logs any uncaught coroutine exception under the FLyNetwork tag when installed in a coroutine
     * context. It does not rethrow, and it does not notify a callback.
     */
    private class LoggingExceptionHandler: AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogMessage.e("FLyNetwork",exception)
        }
    }

    /**
     * Calls the logout endpoint. The caller hears success only when HTTP succeeds and the body
     * status is 200.
     */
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
                        // Here status is compared without !!, so a null status reaches the else
                        // branch. In practice, though, the !! on the line above has already thrown
                        // for a null status.
                        when (body()!!.status) {
                            200 -> {
                                FlyExtensions.addData(map, body()!!)
                                runOnBackground {
                                    callback.flyResponse(true, null, map)
                                }
                            }
                            else -> {
                                // The message is written again with the same value, and the
                                // FlyException then carries the HTTP reason phrase from message()
                                // with code 801. The body's own message reaches the caller only
                                // through the map.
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
     * A Function0 that reports success with the captured map when runOnBackground or any caller
     * invokes it.
     */
    class SuccessReport(private val callback: FlyCallback, private val map: HashMap<String, Any?>): (()->Unit){
        override fun invoke() {
            callback.flyResponse(true, null, map)
        }
    }

    /**
     * Reports success with the captured map, exactly like SuccessReport.
     */
    class SuccessReportAlt(private val callback: FlyCallback, private val map: HashMap<String, Any?>): (()->Unit){
        override fun invoke() {
            callback.flyResponse(true, null, map)
        }
    }

    /**
     * Passes the captured exception through as-is, so the caller sees the original type and
     * message.
     */
    class FailureReport(private val callback: FlyCallback, private val exception: Exception, private val map: HashMap<String, Any?>): (()->Unit){
        override fun invoke() {
            callback.flyResponse(false, exception, map)
        }
    }

    /**
     * Reports code 805 with the localized network-error string, resolved when invoke runs rather
     * than when the object is built.
     */
    class NetworkErrorReport(private val callback: FlyCallback, private val map: HashMap<String, Any?>): (()->Unit){
        override fun invoke() {
            callback.flyResponse(false, FlyException(FlyExtensions.getString(R.string.fly_network_error), 805), map)
        }
    }

    /**
     * Uses the response's HTTP code as the exception code. For example, a 404 with reason "Not
     * Found" is reported as FlyException("Not Found", 404).
     */
    class ResponseFailureReport(private val callback: FlyCallback, private val response: Response<*>, private val map: HashMap<String, Any?>): (()->Unit){
        override fun invoke() {
            callback.flyResponse(false, FlyException(response.message(), response.code()), map)
        }
    }

    /**
     * Reports a fixed "Failed" message with code 801, whatever the response held.
     */
    class FailedReport(private val callback: FlyCallback, private val map: HashMap<String, Any?>): (()->Unit){
        override fun invoke() {
            callback.flyResponse(false, FlyException("Failed", 801), map)
        }
    }

    /**
     * Reports the same 805 network-error result as NetworkErrorReport.
     */
    class NetworkErrorFallback(private val callback: FlyCallback, private val map: HashMap<String, Any?>): (()->Unit){
        override fun invoke() {
            callback.flyResponse(false, FlyException(FlyExtensions.getString(R.string.fly_network_error), 805), map)
        }
    }

    /**
     * Reads callback and map from the given CheckBackupAvailableContinuation when invoked, so
     * anything added to that map before invocation is included.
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

    /**
     * Reports a fixed "STATUS _FAILED" message with code 805 through the continuation's callback
     * and map.
     */
    class StatusFailureAction(private val parent: CheckBackupAvailableContinuation): (()->Unit){
        override fun invoke() {
            parent.callback.flyResponse(false, FlyException("STATUS _FAILED", 805), parent.map)
        }
    }


/**********************************************************************************
 ****************************** Call Log API Call *********************************
 **********************************************************************************/

    private class FetchCallLogsCoroutine(
        private val sdk: FlyNetworkSdk,
        private val lastSyncedTime: Long,
        private val offset: Int,
        private val limit: Int,
        private val map: HashMap<String, Any?>,
        private val callback: FlyCallback
    ) {
        /**
         * Records the body status, message and lastSyncedTime param in the map before branching,
         * so the callback receives them in every HTTP-success case.
         */
        suspend operator fun invoke() {
            try {
                val response = sdk.apiCalls.getCallLog(lastSyncedTime, offset, limit)
                if (response.isSuccessful) {
                    LogMessage.d("FLyNetwork", "#apicall getCallLogs response success")
                    // status is converted with toInt() on both reads. Both conversions must agree
                    // for the when below to match the recorded code.
                    FlyExtensions.addHttpStatusCode(map, response.body()!!.status.toInt())
                    FlyExtensions.addMessage(map, response.body()!!.message)
                    FlyExtensions.addParams(map, lastSyncedTime, "lastSyncedTime")
                    when (response.body()!!.status.toInt()) {
                        200 -> {
                            FlyExtensions.addData(map, response.body()!!)
                            sdk.runOnBackground(FetchCallLogsSuccessCallback(this))
                        }
                        // A body status of 204 still reports success, with the message replaced by
                        // "No records found" and no data added.
                        204 -> {
                            FlyExtensions.addMessage(map, "No records found")
                            sdk.runOnBackground(FetchCallLogsNoRecordsCallback(this))
                        }
                        else -> sdk.runOnBackground(FetchCallLogsFailureCallback(this, response))
                    }
                } else {
                    LogMessage.d("FLyNetwork", "#apicall getCallLogs response failure")
                    sdk.handleErrorResponse(map, response.code(), response.message(), callback)
                }
            } catch (exception: Exception) {
                LogMessage.d("FLyNetwork", "#apicall getCallLogs response Exception")
                // This uses handleException, whereas the controller-level functions above use
                // handleApiException.
                sdk.handleException(exception, map, callback)
            }
        }

        /**
         * Reports success for status 200. At that point the map already holds the call-log body
         * under the data added above.
         */
        private class FetchCallLogsSuccessCallback(
            private val coroutine: FetchCallLogsCoroutine
        ) : Function0<Unit> {
            override fun invoke() {
                coroutine.callback.flyResponse(true, null, coroutine.map)
            }
        }

        /**
         * Reports success for status 204. The map holds the "No records found" message and no
         * data.
         */
        private class FetchCallLogsNoRecordsCallback(
            private val coroutine: FetchCallLogsCoroutine
        ) : Function0<Unit> {
            override fun invoke() {
                coroutine.callback.flyResponse(true, null, coroutine.map)
            }
        }

        private class FetchCallLogsFailureCallback(
            private val coroutine: FetchCallLogsCoroutine,
            private val response: Response<*>
        ) : Function0<Unit> {
            override fun invoke() {
                coroutine.callback.flyResponse(false, FlyException(response.message(), 801), coroutine.map)
            }
        }
    }

    /**********************************************************************************
     ************************** Contact Us FeedBack Call  *********************************
     **********************************************************************************/

    private class SendContactUsInfoCoroutine(
        private val sdk: FlyNetworkSdk,
        private val request: ContactUsRequest,
        private val map: HashMap<String, Any?>,
        private val callback: FlyCallback
    ) {
        /**
         * Sends the contact-us request. A blank title is the only argument check.
         */
        suspend operator fun invoke() {
            try {
                if (request.title.isEmpty()) {
                    // This validation error is thrown inside the try, so it reaches the caller
                    // through handleException just like a network exception. The request is never
                    // sent.
                    throw FlyException("Arguments cannot be empty", 803)
                }
                val response = sdk.apiCalls.sendFeedBack(request)
                if (response.isSuccessful) {
                    LogMessage.d("FLyNetwork", "#apicall sendContactUsInfo response success")
                    // The status code is always recorded as 200 on HTTP success, because this
                    // response is not checked for a body status.
                    FlyExtensions.addHttpStatusCode(map, 200)
                    // A missing body or message yields an empty message rather than an exception,
                    // unlike sendFeedback below.
                    FlyExtensions.addMessage(map, response.body()?.message ?: "")
                    sdk.runOnBackground(SendContactUsInfoSuccessCallback(this))
                } else {
                    LogMessage.d("FLyNetwork", "#apicall sendContactUsInfo response failure")
                    sdk.handleErrorResponse(map, response.code(), response.message(), callback)
                }
            } catch (exception: Exception) {
                LogMessage.d("FLyNetwork", "#apicall sendContactUsInfo response Exception")
                sdk.handleException(exception, map, callback)
            }
        }

        private class SendContactUsInfoSuccessCallback(
            private val coroutine: SendContactUsInfoCoroutine
        ) : Function0<Unit> {
            override fun invoke() {
                coroutine.callback.flyResponse(true, null, coroutine.map)
            }
        }

        /**
         * Reports failure with the HTTP reason phrase and code 801 for the given response and map.
         */
        private class ContactUsFailureNotifier(
            private val callback: FlyCallback,
            private val response: Response<*>,
            private val map: HashMap<String, Any?>
        ) : Function0<Unit> {
            override fun invoke() {
                callback.flyResponse(false, FlyException(response.message(), 801), map)
            }
        }

        /**
         * Builds the same failure result as ContactUsFailureNotifier.
         */
        private class ContactUsFailureNotifierCopy(
            private val callback: FlyCallback,
            private val response: Response<*>,
            private val map: HashMap<String, Any?>
        ) : Function0<Unit> {
            override fun invoke() {
                callback.flyResponse(false, FlyException(response.message(), 801), map)
            }
        }
    }

    /**********************************************************************************
     *************************** Feed Back Call  *********************************
     **********************************************************************************/

    private class SendFeedbackCoroutine(
        private val sdk: FlyNetworkSdk,
        private val description: String,
        private val fileToken: String,
        private val appVersion: String,
        private val map: HashMap<String, Any?>,
        private val callback: FlyCallback
    ) {
        /**
         * Submits feedback. Validation, the request, map filling and delivery happen in that order
         * inside one try.
         */
        suspend operator fun invoke() {
            try {
                // All three strings must be non-empty. Any empty one throws code 803 before the
                // request is made, and the catch reports it through handleException.
                if (description.isEmpty() || fileToken.isEmpty() || appVersion.isEmpty()) {
                    throw FlyException("Arguments cannot be empty", 803)
                }
                // The platform string, the OS release version and the device manufacturer are
                // added from Build, so callers supply only the app version, description and file
                // token.
                val response = sdk.apiCalls.sendFeedBack("android", Build.VERSION.RELEASE,
                    Build.MANUFACTURER, appVersion, description, fileToken)
                if (response.isSuccessful) {
                    LogMessage.d("FLyNetwork", "#apicall sendFeedback response success")
                    FlyExtensions.addHttpStatusCode(map, 200)
                    // A missing body throws NullPointerException here, and the catch reports it as
                    // an exception even though HTTP succeeded.
                    FlyExtensions.addMessage(map, response.body()!!.message)
                    // The description and fileToken are echoed into the map so that the callback
                    // can match the result to what was sent.
                    FlyExtensions.addParams(map, description, "description")
                    FlyExtensions.addParams(map, fileToken, "fileToken")
                    sdk.runOnBackground(SendFeedbackSuccessCallback(this))
                } else {
                    LogMessage.d("FLyNetwork", "#apicall sendFeedback response failure")
                    sdk.handleErrorResponse(map, response.code(), response.message(), callback)
                }
            } catch (exception: Exception) {
                LogMessage.d("FLyNetwork", "#apicall sendFeedback response Exception")
                sdk.handleException(exception, map, callback)
            }
        }

        private class SendFeedbackSuccessCallback(
            private val coroutine: SendFeedbackCoroutine
        ) : Function0<Unit> {
            override fun invoke() {
                coroutine.callback.flyResponse(true, null, coroutine.map)
            }
        }
    }

    /**
     * Reports success for a ForwardMediaMessageCoroutine, reading its callback and map when
     * invoked.
     */
    private class RequestSuccessCallback(
        private val coroutine: ForwardMediaMessageCoroutine
    ) : Function0<Unit> {
        override fun invoke() {
            coroutine.callback.flyResponse(true, null, coroutine.map)
        }
    }

    /**
     * Reports failure for a forward request with the response's reason phrase and a fixed code of
     * 801, not the HTTP code.
     */
    private class RequestFailureCallback(
        private val coroutine: ForwardMediaMessageCoroutine,
        private val response: Response<*>
    ) : Function0<Unit> {
        override fun invoke() {
            coroutine.callback.flyResponse(
                false,
                FlyException(response.message(), 801),
                coroutine.map
            )
        }
    }
}

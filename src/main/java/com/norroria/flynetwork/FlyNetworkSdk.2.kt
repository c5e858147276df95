package com.norroria.flynetwork

import android.os.Build
import com.norroria.FlyExtensions
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.exception.FlyException
import com.norroria.flynetwork.model.contactus.ContactUsRequest
import retrofit2.Response

class FlyNetworkSdk : FlyNetworkController() {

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
         * Fetches call logs changed since lastSyncedTime, paged by offset and limit, and reports
         * the result through callback.
         */
        suspend operator fun invoke() {
            try {
                val response = sdk.apiCalls.getCallLog(lastSyncedTime, offset, limit)
                if (response.isSuccessful) {
                    LogMessage.d("FLyNetwork", "#apicall getCallLogs response success")
                    // A successful HTTP response is assumed to carry a body, and the body's status
                    // text is parsed as an integer. A missing body or a non-numeric status throws
                    // here, and the catch below routes that to handleException.
                    FlyExtensions.addHttpStatusCode(map, response.body()!!.status.toInt())
                    FlyExtensions.addMessage(map, response.body()!!.message)
                    FlyExtensions.addParams(map, lastSyncedTime, "lastSyncedTime")
                    // This branches on the status inside the body, not the HTTP code. 200 attaches
                    // the payload, 204 still reports success without data, and any other value
                    // reports failure with code 801.
                    when (response.body()!!.status.toInt()) {
                        200 -> {
                            FlyExtensions.addData(map, response.body()!!)
                            sdk.runOnBackground(FetchCallLogsSuccessCallback(this))
                        }
                        204 -> {
                            // Replaces the server message added above, so a 204 result always
                            // carries this fixed text.
                            FlyExtensions.addMessage(map, "No records found")
                            sdk.runOnBackground(FetchCallLogsNoRecordsCallback(this))
                        }
                        else -> sdk.runOnBackground(FetchCallLogsFailureCallback(this, response))
                    }
                } else {
                    LogMessage.d("FLyNetwork", "#apicall getCallLogs response failure")
                    // HTTP-level failures take the HTTP code and reason, since no body status is
                    // read on this path.
                    sdk.handleErrorResponse(map, response.code(), response.message(), callback)
                }
            } catch (exception: Exception) {
                LogMessage.d("FLyNetwork", "#apicall getCallLogs response Exception")
                sdk.handleException(exception, map, callback)
            }
        }

        /**
         * Reads the callback and map from the coroutine that scheduled it, so it sees every entry
         * added before scheduling.
         */
        private class FetchCallLogsSuccessCallback(
            private val coroutine: FetchCallLogsCoroutine
        ) : Function0<Unit> {
            override fun invoke() {
                coroutine.callback.flyResponse(true, null, coroutine.map)
            }
        }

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
                // Uses the HTTP reason phrase, not the message from the body.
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
        suspend operator fun invoke() {
            try {
                // Only the title is checked. An empty title throws 803, and the local catch hands
                // it to handleException before any network call is made.
                if (request.title.isEmpty()) {
                    throw FlyException("Arguments cannot be empty", 803)
                }
                val response = sdk.apiCalls.sendFeedBack(request)
                if (response.isSuccessful) {
                    LogMessage.d("FLyNetwork", "#apicall sendContactUsInfo response success")
                    // Records 200 for any successful HTTP code, not the actual code returned.
                    FlyExtensions.addHttpStatusCode(map, 200)
                    // A missing body gives an empty message here, whereas sendFeedback's success
                    // path throws on a missing body.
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

        private class ContactUsFailureNotifier(
            private val callback: FlyCallback,
            private val response: Response<*>,
            private val map: HashMap<String, Any?>
        ) : Function0<Unit> {
            override fun invoke() {
                callback.flyResponse(false, FlyException(response.message(), 801), map)
            }
        }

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
        suspend operator fun invoke() {
            try {
                // If any one of the three values is empty, this fails with 803 before the request
                // is sent.
                if (description.isEmpty() || fileToken.isEmpty() || appVersion.isEmpty()) {
                    throw FlyException("Arguments cannot be empty", 803)
                }
                // The platform name, OS release and device manufacturer are read from the device,
                // not passed in by the caller.
                val response = sdk.apiCalls.sendFeedBack("android", Build.VERSION.RELEASE,
                    Build.MANUFACTURER, appVersion, description, fileToken)
                if (response.isSuccessful) {
                    LogMessage.d("FLyNetwork", "#apicall sendFeedback response success")
                    FlyExtensions.addHttpStatusCode(map, 200)
                    // The entries are added to the map before the callback is scheduled, so the
                    // callback sees the complete map.
                    FlyExtensions.addMessage(map, response.body()!!.message)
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
     * Reports success with the map held by the ForwardMediaMessageCoroutine it wraps.
     */
    private class RequestSuccessCallback(
        private val coroutine: ForwardMediaMessageCoroutine
    ) : Function0<Unit> {
        override fun invoke() {
            coroutine.callback.flyResponse(true, null, coroutine.map)
        }
    }

    /**
     * Reports failure code 801, using the HTTP reason phrase as the message.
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

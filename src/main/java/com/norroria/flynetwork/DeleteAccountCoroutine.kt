/*
 * Sends a delete-account request built from the name and reason, and reports the outcome to the
 * callback along with the shared map. Success needs two things: a successful HTTP response that
 * has a body, and a body status equal to 200. Only then is a success message added to the map and
 * the callback invoked through the SDK's background runner. Every other outcome, including a
 * thrown exception, goes through the SDK's error handler; exceptions are reported with code 500
 * and the SDK's exception message.
 */
package com.norroria.flynetwork

import com.norroria.FlyExtensions
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flynetwork.model.deleteaccount.DeleteAccountRequest
import java.net.HttpURLConnection

@Suppress("SENSELESS_COMPARISON")
internal class DeleteAccountCoroutine(private val sdk: FlyNetworkSdk, private val name: String, private val reason : String, private val map: HashMap<String, Any?>, private val callback: FlyCallback) {

    suspend operator fun invoke() {
        try {

            val deleteAccountRequest = DeleteAccountRequest(name,reason)
            val response = sdk.apiCalls.deleteAccount(deleteAccountRequest)
            val responseBody = response.body()
            if (response.isSuccessful && responseBody != null) {
                val statusCode = responseBody.status
                // The HTTP layer can succeed while the body still carries another status, such as
                // HTTP 200 with body status 403, which takes the failure branch.
                if(statusCode!=null && HttpURLConnection.HTTP_OK  == statusCode){
                    LogMessage.d("FLyNetwork", "#apicall deleteAccount response Success")
                    FlyExtensions.addMessage(map, "Delete Account API Success")
                    sdk.runOnBackground { callback.flyResponse(true, null, map)}
                }else{
                    LogMessage.d("FLyNetwork", "#apicall deleteAccount failure response")
                    // a missing status or message throws here and is reported as an exception below
                    sdk.handleErrorResponse(map, statusCode!!,responseBody.message!!, callback)
                }
            } else {
                LogMessage.d("FLyNetwork", "#apicall deleteAccount response failure")
                sdk.handleErrorResponse(map, response.code(), response.message(), callback)
            }
        } catch (exception: Exception) {
            LogMessage.d("FLyNetwork", "#apicall deleteAccount response Exception-->$exception")
            val error = sdk.apiExceptionMessage
            sdk.handleErrorResponse(map, HttpURLConnection.HTTP_INTERNAL_ERROR, error, callback)
        }
    }

}

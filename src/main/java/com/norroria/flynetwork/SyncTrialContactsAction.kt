/*
 * Sends the license key and username to the trial-contacts sync endpoint and reports the outcome
 * to the caller's FlyCallback. On an HTTP 2xx it records a fixed success message in the result map
 * and queues the success callback on the SDK's background runner; other responses and thrown
 * exceptions go to the SDK's error and exception handlers with the same map.
 */
package com.norroria.flynetwork

import com.norroria.addMessage
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage

class SyncTrialContactsAction(
   private val sdk: FlyNetworkSdk,
   private val licenseKey: String,
   private val username: String,
   val resultMap: HashMap<String, Any>,
   val callback: FlyCallback) {

   /**
    * Returns the same HashMap instance as resultMap, not a copy.
    */
   val map: HashMap<String, Any>
      get() = resultMap

   private var syncTrialContactsSuccessCallback: SyncTrialContactsSuccessCallback = SyncTrialContactsSuccessCallback(this)

   suspend fun run() {
      try {
         val parameter = HashMap<String, String>()
         parameter["licenseKey"] = licenseKey
         parameter["username"] = username
         val response = sdk.apiCalls.syncTrialContacts(parameter)
         // Only the HTTP status is checked here; the response body is never inspected.
         if (response.isSuccessful) {
            LogMessage.d("FLyNetwork", "#apicall syncTrialContacts response Success")
            resultMap.addMessage("SyncTrialContacts API Success")
            run(syncTrialContactsSuccessCallback)
         } else {
            LogMessage.d("FLyNetwork", "#apicall syncTrialContacts response failure")
            sdk.handleErrorResponse(resultMap, response.code(), response.message(), callback)
         }
      } catch (e: Exception) {
         LogMessage.d("FLyNetwork", "#apicall syncTrialContacts response Exception")
         sdk.handleException(e, resultMap, callback)
      }
   }

   private suspend fun run(runnable: () -> Unit) {
      sdk.runOnBackground(runnable)
   }

}

/*
 * Fetches a chat summary for the request model, copies the server message and summary data into
 * the shared result map, then hands the map to the caller's FlyCallback through a success or
 * failure callback queued on the SDK's background runner. Exceptions skip both callbacks and go to
 * the SDK's exception handler.
 */
package com.norroria.flynetwork

import com.norroria.addMessage
import com.norroria.addParams
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flynetwork.model.chatsummary.ChatSummaryRequestModel
import com.norroria.flynetwork.model.chatsummary.ChatSummaryResponse
import retrofit2.Response

class ChatSummaryAction(private val sdk: FlyNetworkSdk,
                        val model: ChatSummaryRequestModel,
                        val map: HashMap<String, Any>,
                        val callback: FlyCallback) {

   private var chatSummarySuccessCallback: ChatSummarySuccessCallback = ChatSummarySuccessCallback(this)

   suspend fun run() {
      try {
         val response: Response<ChatSummaryResponse> = sdk.apiCalls.fetchChatSummary(model)
         // Success needs both an HTTP 2xx and a body status of 200; a 2xx with any other body
         // status takes the failure branch.
         if (response.isSuccessful && response.body()!!.status == 200) {
            LogMessage.d("FLyNetwork", "#apicall #chatsummary getChatSummaryForGroupChat response success")
            LogMessage.d("FLyNetwork", "#apicall #chatsummary getChatSummaryForGroupChat response success ${response.body()?.data}")
            response.body()!!.message?.let { map.addMessage(it) }
            response.body()?.data?.let { map.addParams(it, "CHAT_SUMMARY") }
            run(chatSummarySuccessCallback)
         } else {
            LogMessage.d("FLyNetwork", "#apicall #chatsummary getChatSummaryForGroupChat response failure")
            response.body()?.message?.let { map.addMessage(it) }
            run(ChatSummaryFailureCallback(this, response))
         }
      } catch (e: Exception) {
         LogMessage.d("FLyNetwork", "#apicall #chatsummary getChatSummaryForGroupChat response Exception")
         sdk.handleException(e, map, callback)
      }
   }

   /**
    * Both callbacks are queued only after the map has been filled above, so FlyCallback sees the
    * added message and params.
    */
   private suspend fun run(runnable: () -> Unit) {
      sdk.runOnBackground(runnable)
   }

}

package com.norroria.flynetwork

import com.norroria.flycommons.exception.FlyException
import com.norroria.flynetwork.model.chatsummary.ChatSummaryResponse
import retrofit2.Response

/**
 * Reports a chat summary failure with code 804 and the message from the body.
 */
class ChatSummaryFailureCallback(private val action: ChatSummaryAction,private val response: Response<ChatSummaryResponse>) : () -> Unit {

   override fun invoke() {
      // The error text comes from the response body, or from the HTTP status line when there is no body.
      action.callback.flyResponse(false, FlyException(response.body()?.message ?: response.message(), 804), action.map)
   }

}

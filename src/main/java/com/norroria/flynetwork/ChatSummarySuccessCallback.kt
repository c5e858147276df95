/*
 * Reports success with no exception, passing the action's result map to its callback.
 */
package com.norroria.flynetwork

class ChatSummarySuccessCallback(private val action: ChatSummaryAction) : () -> Unit {
   override fun invoke() {
      action.callback.flyResponse(true, null, action.map)
   }
}

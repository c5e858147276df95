/*
 * Clears every conversation in two stages: a revoke call through DeleteApiUtils on the SDK's API
 * calls, then, only when that revoke succeeds, local deletion of all messages and recent chats
 * followed by a clear-all stanza over XMPP. The caller's listener gets success only after the
 * stanza succeeds, and failure from the revoke, the stanza or a thrown exception.
 */
package com.norroria.api

import com.norroria.flycommons.LogMessage
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.runOnUiThread
import com.norroria.utils.DeleteApiUtils
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.StanzaResponseListener

 suspend fun clearAllConversation(listener: ChatActionListener) {
     try {
         val deleteApiUtils = DeleteApiUtils()
         deleteApiUtils.deleteType = DeleteApiUtils.DeleteType.DELETE_ALL_CONVERSATION
         deleteApiUtils.setRevokeListener(object : DeleteApiUtils.OnRevoke {
             override fun isRevokeSuccessful(isSuccess: Boolean) {
                 LogMessage.d("ChatManager", "#chat#group clearAllConversation isSuccess: $isSuccess")
                 if (isSuccess) {
                     // Local data is wiped before the stanza is sent, so a stanza failure is
                     // reported while messages and recent chats are already gone.
                     FlyDatabaseManager.databaseManager?.deleteAllMessages()
                     FlyDatabaseManager.RECENT_CHAT.clearRecentChatData()
                     FlyXMPP.getXMPPController()
                         .sendClearAllMessages("chat", object : StanzaResponseListener {
                             override fun onSuccess(response: Any?) {
                                 LogMessage.d(
                                     "ChatManager",
                                     "#chat#group clearAllConversation IQ success response received"
                                 )
                                 // The listener is called directly here, not through
                                 // runOnUiThread, unlike ClearAllChatsAction below.
                                 listener.onResponse(true, "clearAllConversation success")
                                 runOnUiThread(ClearAllChatsAction)
                             }

                             override fun onFailure(message: String) {
                                 listener.onResponse(false, "clearAllConversation failure")
                                 LogMessage.e(
                                     "ChatManager",
                                     "#chat#group clearAllConversation IQ failure response received"
                                 )
                             }
                         })
                 } else {
                     listener.onResponse(false, "clearAllConversation API failure")
                 }
             }
         })
         deleteApiUtils.revokeAccess(ChatManager.getSdkComponent().exposeApiCalls())
     } catch (e: Exception) {
         LogMessage.e("ChatManager", e.message)
         listener.onResponse(false, "clearAllConversation API failure")
     }
 }

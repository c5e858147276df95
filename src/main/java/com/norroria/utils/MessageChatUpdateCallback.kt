/*
 * Finishes a chat-history load by recomputing the total record count for the chat in
 * MessageChatUtils.chatJid. It then passes the prepared messages, the paging direction and the
 * caller's callback from UpdateChatMessageCompletion to MessageChatUtils.messageDataCallback.
 */
package com.norroria.utils

import com.norroria.flycommons.LogMessage

class MessageChatUpdateCallback(private val updateParams: UpdateChatMessageCompletion) {
    fun run() {
        LogMessage.d(" #messageChatHistory ", "Local DB For loop Completd...")
        MessageChatUtils.setTotalRecordMessageCount(MessageChatUtils.chatJid)
        LogMessage.d(" #messageChatHistory ", "Mark as Read initiated...")
        LogMessage.d(" #messageChatHistory ", "CallBack initiated...")
        MessageChatUtils.messageDataCallback(
            updateParams.messages,
            updateParams.chatParams.direction,
            updateParams.callback
        )
        LogMessage.d(" #messageChatHistory ", "CallBack success...")
    }
}

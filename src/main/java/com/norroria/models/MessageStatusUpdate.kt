/*
 * Pairs message list data with a chat type string as one Java-serializable value.
 */
package com.norroria.models

import com.norroria.flynetwork.model.messageChat.MessageListData
import java.io.Serializable

data class MessageStatusUpdate(
    val chat: MessageListData,
    val messageChatType: String
) : Serializable

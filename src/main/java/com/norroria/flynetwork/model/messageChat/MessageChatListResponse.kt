/*
 * Wraps a chat-list reply: a Data payload with an error flag, message and status code.
 */
package com.norroria.flynetwork.model.messageChat

import androidx.annotation.Keep

@Keep
data class MessageChatListResponse(
    val data: Data? = null,
    val error: Boolean? = null,
    val message: String? = null,
    val status: Int? = null
)

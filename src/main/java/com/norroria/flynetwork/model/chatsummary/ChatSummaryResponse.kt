/*
 * Status, message and text data of the chat summary reply.
 */
package com.norroria.flynetwork.model.chatsummary

import androidx.annotation.Keep

@Keep
data class ChatSummaryResponse(
    val status: Int? = null,
    val message: String? = null,
    val data: String? = null
)

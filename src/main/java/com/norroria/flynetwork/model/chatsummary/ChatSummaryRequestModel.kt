package com.norroria.flynetwork.model.chatsummary

import androidx.annotation.Keep

/**
 * Asks for a summary of the chats of the given jids.
 */
@Keep
data class ChatSummaryRequestModel(
    val licenseKey: String,
    val jids: List<String>
)

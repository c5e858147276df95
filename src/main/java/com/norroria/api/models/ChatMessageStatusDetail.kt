/*
 * Holds a message id with its sent, delivered and seen times, all stored as strings.
 */
package com.norroria.api.models

import androidx.annotation.Keep

@Keep
data class ChatMessageStatusDetail(
    var messageId:String,
    var sentTime:String,
    var deliveredTime:String,
    var seenTime:String,
)

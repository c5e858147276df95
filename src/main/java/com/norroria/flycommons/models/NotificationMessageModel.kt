package com.norroria.flycommons.models

import androidx.annotation.Keep

/**
 * All five fields are required and non-null, because none has a default.
 */
@Keep
data class NotificationMessageModel(
    val fromUser:String,
    val toUser:String,
    val fromUserName:String,
    val toUserName:String,
    val message:String
)

/*
 * Packs message id, recipient, chat type, context and updated URL and id into one parameter
 * object; metadata and topic default to empty.
 */
package com.norroria.models

import android.content.Context
import androidx.annotation.Keep

@Keep
data class ForwardMessageParams(
    var messageId: String,
    var toUser: String,
    var chatType: String,
    var context: Context,
    var updatedUrl: String,
    var updatedMessageId: String,
    var messageMetaData: String? = "",
    var topicId: String? =""
)

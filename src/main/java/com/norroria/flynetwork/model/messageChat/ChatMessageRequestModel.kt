/*
 * Describes a chat message request; only chatType and participant are required, while the rest
 * default, such as a limit of 100 and skipping deleted messages.
 */
package com.norroria.flynetwork.model.messageChat

import androidx.annotation.Keep
import com.norroria.flycommons.models.MetaDataMessageList

@Keep
data class ChatMessageRequestModel(
        var chatType: String,
        var participant: String,
        var messageId: String = "",
        var direction : String = "",
        var limit : Int = 100 ,
        var messageMetaData : MetaDataMessageList? = MetaDataMessageList(),
        var topicId: String = "",
        var skipDeleted: Boolean = true,
)

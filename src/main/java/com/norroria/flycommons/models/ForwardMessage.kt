package com.norroria.flycommons.models

/**
 * One media message to forward: the new message id, the source message, its file and the
 * recipient. updatedFileUrl is the file id the forward request returned for the copy.
 */
class ForwardMessage(
    val updatedMessageId: String,
    val messageId: String,
    val fileId: String?,
    val messageTime: String?,
    val toUser: String,
    val chatType: String,
    val updatedFileUrl: String? = null
) {
    constructor(forwardMessage: ForwardMessage, updatedFileUrl: String) : this(
        forwardMessage.updatedMessageId,
        forwardMessage.messageId,
        forwardMessage.fileId,
        forwardMessage.messageTime,
        forwardMessage.toUser,
        forwardMessage.chatType,
        updatedFileUrl
    )
}

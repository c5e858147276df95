package com.norroria.utils

import com.norroria.flycommons.FlyCallback
import com.norroria.flydatabase.model.Message
import com.norroria.flynetwork.model.messageChat.ChatMessageRequestModel

/**
 * What is left to do once a page of chat history is stored: the stored messages, the request that
 * fetched them and the callback to answer.
 */
class UpdateChatMessageCompletion(
    val messages: List<Message>,
    val chatParams: ChatMessageRequestModel,
    val callback: FlyCallback
)

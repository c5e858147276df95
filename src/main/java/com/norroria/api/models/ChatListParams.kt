/*
 * Groups a chat-list type, a last-message time and a limit, defaulting to SingleChat, 0L and 40.
 */
package com.norroria.api.models

data class ChatListParams(
    val chatListType: ChatListType = ChatListType.SingleChat,
    val lastMessageTime: Long = 0L,
    val limit: Int = 40
)

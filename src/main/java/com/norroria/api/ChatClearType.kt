package com.norroria.api

/**
 * Whether a chat's messages were cleared or the chat itself was deleted.
 */
enum class ChatClearType {
    ClearChat,
    DeleteChat
}

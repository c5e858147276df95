package com.norroria.flycommons

/**
 * Chat type of a message, named after the chatType strings stored with it.
 */
enum class ChatTypeEnum {
    chat,
    groupchat,
    broadcast
}

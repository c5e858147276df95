package com.norroria.flycommons.models

/**
 * Message type of a chat message, named after the msgType strings stored with it.
 */
enum class MessageType {
    text,
    auto_text,
    image,
    video,
    audio,
    file,
    contact,
    location,
    meet,
    notification
}

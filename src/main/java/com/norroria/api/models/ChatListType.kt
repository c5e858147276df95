package com.norroria.api.models

/**
 * Which recent-chat list a page is fetched for.
 */
enum class ChatListType {
    SingleChat,
    GroupChat,
    Archived
}

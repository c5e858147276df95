package com.norroria.api

/**
 * Whether messages were deleted on this device only or recalled for everyone.
 */
enum class MessageDeleteType {
    DeleteForEveryone,
    DeleteForMe
}

package com.norroria.flycall.webrtc

import java.util.UUID

/** Ids for call messages. */
object MessageUtils {
    @JvmStatic
    fun generateUUIDForMessage(): String = UUID.randomUUID().toString()
}

/*
 * Writes debug logs tagged with the tag FlyExtensions derives from the producer. process logs the
 * text it is given, and invoking the object logs a fixed API-call message.
 */
package com.norroria.media

import com.norroria.FlyExtensions
import com.norroria.flycommons.LogMessage
import kotlinx.coroutines.channels.ProducerScope

class MediaUploadApiLogger(private val producer: ProducerScope<UploadResult>) : () -> Unit {
    fun process(message: String) {
        LogMessage.d(FlyExtensions.getTAG(producer), message)
    }

    override fun invoke() {
        LogMessage.d(
            FlyExtensions.getTAG(producer),
            "MediaUpload API called"
        )
    }
}

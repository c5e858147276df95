package com.norroria.utils

import com.norroria.flycommons.FlyUtils
import com.norroria.flydatabase.model.Message
import java.io.File

/**
 * Media type and media file checks for messages.
 */
object MediaChecker {

    @JvmStatic
    fun isMediaType(messageType: String?): Boolean = messageType != null && FlyUtils.isMediaType(messageType)

    /**
     * True when the message's media has a local path and the file is there.
     */
    @JvmStatic
    fun checkIfMediaFileExists(message: Message): Boolean {
        val localPath = message.msgBody?.media?.localPath
        return !localPath.isNullOrEmpty() && File(localPath).exists()
    }
}

package com.norroria.api.utils

import com.norroria.flycommons.LogMessage
import java.io.File
import java.io.IOException

/**
 * File helpers for conversation media folders.
 */
object ConversationUtils {

    /**
     * Creates the folder if needed and a ".nomedia" file in it, so media scanners skip the folder.
     */
    @JvmStatic
    fun createDotNoMediaFile(folderPath: String) {
        try {
            val folder = File(folderPath)
            if (!folder.exists()) folder.mkdirs()
            val noMedia = File(folder, ".nomedia")
            if (!noMedia.exists()) noMedia.createNewFile()
        } catch (e: IOException) {
            LogMessage.e("ConversationUtils", "createDotNoMediaFile: $e")
        }
    }
}

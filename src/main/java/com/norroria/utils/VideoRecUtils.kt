package com.norroria.utils

import android.content.ContextWrapper

/**
 * Folders of the media the user sent.
 */
object VideoRecUtils {

    /**
     * The Sent folder of the media type: Video, Image, Audio or File; other types get a folder of
     * their own name.
     */
    @JvmStatic
    fun getSentUploadedFileParentPath(mediaType: String, contextWrapper: ContextWrapper, isPublicDirectoryPath: Boolean): String {
        val folderName = when (mediaType) {
            "video" -> "Video"
            "image" -> "Image"
            "audio" -> "Audio"
            "file" -> "File"
            else -> mediaType
        }
        return MediaUtils.getSentPath(folderName, contextWrapper, isPublicDirectoryPath)
    }
}

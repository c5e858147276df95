package com.norroria.utils

import java.io.File

/**
 * Free-space checks on the storage media files are written to.
 */
object MemoryInfoHelper {

    private fun availableBytes(): Long = File(FilePathUtils.getExternalStorage()).usableSpace

    @JvmStatic
    fun isDownloadStorageAvailable(fileSize: Long): Boolean = availableBytes() > fileSize

    @JvmStatic
    fun isTransferPossible(fileSize: Long): Boolean = availableBytes() > fileSize
}

package com.norroria.utils

import android.os.StatFs

/**
 * Free-space checks on the storage media files are written to.
 */
object MemoryInfoHelper {

    private fun availableBytes(): Long = StatFs(FilePathUtils.getExternalStorage()).availableBytes

    @JvmStatic
    fun isDownloadStorageAvailable(fileSize: Long): Boolean = availableBytes() > fileSize

    @JvmStatic
    fun isTransferPossible(fileSize: Long): Boolean = availableBytes() > fileSize
}

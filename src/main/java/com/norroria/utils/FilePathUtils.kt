package com.norroria.utils

import android.content.ContextWrapper
import com.norroria.flycommons.FlyCommons

/**
 * Root folders the media folders live under: the app's external files folder and its media folder.
 */
object FilePathUtils {

    @JvmStatic
    fun getExternalStorage(): String = MediaUtils.getfileDownloadExternalStorageFileDirectory().absolutePath

    @JvmStatic
    fun getMediaDirs(): String =
        MediaUtils.getfileDownloadExternalStorageMediaDirectory(ContextWrapper(FlyCommons.applicationContext)).absolutePath

    @JvmStatic
    fun getFileSentExternalStorage(contextWrapper: ContextWrapper): String =
        MediaUtils.getfileDownloadExternalStorageMediaDirectory(contextWrapper).absolutePath
}

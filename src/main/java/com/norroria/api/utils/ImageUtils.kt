package com.norroria.api.utils

import android.graphics.Bitmap
import android.util.Base64
import com.norroria.api.ChatManager
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.utils.MediaUtils
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Sizes and thumbnails of image and video messages, and the files they are uploaded from.
 */
object ImageUtils {

    const val TAG = "ImageUtils"

    /** Longest side of a media bubble in the web client. */
    private const val WEB_MAX_SIDE = 250

    fun createFolderIfNotExist(path: String) {
        val folder = File(path)
        if (!folder.exists()) folder.mkdirs()
    }

    /**
     * A new file in the upload folder, named by the time and ending in the given extension; null when the folder can't be made.
     */
    fun getUploadFile(parentPath: String, fileName: String): File? =
        MediaUtils.getFile(parentPath, fileName).takeIf { it.parentFile?.isDirectory == true }

    fun getWebWidthAndHeight(width: Int?, height: Int?): Pair<Int, Int> = fitInto(width, height, WEB_MAX_SIDE)

    /**
     * Fits the media into 60% of the device width stored by ChatManager.calculateAndStoreDeviceWidth.
     */
    fun getMobileWidthAndHeight(width: Int?, height: Int?): Pair<Int, Int> {
        var deviceWidth = SharedPreferenceManager.instance.getInt(SharedPreferenceManager.DEVICE_WIDTH)
        if (deviceWidth <= 0) deviceWidth = ChatManager.applicationContext.resources.displayMetrics.widthPixels
        return fitInto(width, height, deviceWidth * 6 / 10)
    }

    /**
     * The frame scaled to the given size as a base64 JPEG, or "" when there is no frame.
     */
    fun getVideoThumbImage(bitmap: Bitmap?, size: Pair<Int, Int>): String {
        if (bitmap == null || size.first <= 0 || size.second <= 0) return ""
        val scaled = Bitmap.createScaledBitmap(bitmap, size.first, size.second, true)
        val out = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, 50, out)
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)
    }

    private fun fitInto(width: Int?, height: Int?, maxSide: Int): Pair<Int, Int> {
        if (width == null || height == null || width <= 0 || height <= 0) return Pair(0, 0)
        return if (width >= height) Pair(maxSide, height * maxSide / width)
        else Pair(width * maxSide / height, maxSide)
    }
}

package com.norroria.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.norroria.flycommons.LogMessage
import java.io.File
import java.io.FileOutputStream

/**
 * Scales profile images down before they are uploaded.
 */
object ImageCompressor {

    private const val MAX_SIDE = 1024

    private const val JPEG_QUALITY = 80

    /**
     * Decodes the image at a power-of-two scale whose longer side is at most 1024 pixels and writes
     * it as a JPEG into the cache folder. Returns null when the file is not a readable image.
     */
    @JvmStatic
    fun resizeImageFile(file: File, context: Context): File? {
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, bounds)
            var sampleSize = 1
            while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) {
                sampleSize *= 2
            }
            val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            val bitmap = BitmapFactory.decodeFile(file.absolutePath, options) ?: return null
            val resizedFile = File(context.cacheDir, "resized_" + file.nameWithoutExtension + ".jpg")
            FileOutputStream(resizedFile).use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
            resizedFile
        } catch (e: Exception) {
            LogMessage.e(e)
            null
        }
    }
}

package com.norroria.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.norroria.flycommons.LogMessage
import java.io.File
import java.io.FileOutputStream

/**
 * Re-encodes an image as JPEG at the given quality. The result goes to the destination file, or
 * into resourcePath under the destination's name when a folder is given.
 */
class AsynTaskImageCompression(
    private val resourcePath: String?,
    private val sourceFile: File,
    private val destinationFile: File,
    private val quality: Int,
    private val listener: ImageCompressionListener
) {

    interface ImageCompressionListener {
        fun onCompressed(mediaId: Int, compressedPath: String)
        fun onCompressionFailed(mediaId: Int)
    }

    fun compressImage() {
        val mediaId = sourceFile.hashCode()
        try {
            // Decoded fully first, so source and destination may be the same file.
            val bitmap = BitmapFactory.decodeFile(sourceFile.absolutePath)
            if (bitmap == null) {
                listener.onCompressionFailed(mediaId)
                return
            }
            val target = if (resourcePath.isNullOrEmpty()) destinationFile else File(resourcePath, destinationFile.name)
            target.parentFile?.mkdirs()
            val written = FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
            bitmap.recycle()
            if (written) listener.onCompressed(mediaId, target.absolutePath) else listener.onCompressionFailed(mediaId)
        } catch (e: Exception) {
            LogMessage.e(" #FileUploadTask ", "Image compression failed: $e")
            listener.onCompressionFailed(mediaId)
        }
    }

    companion object {
        private var compressionQuality = 30

        @JvmStatic
        fun setCompressionQuality(quality: Int) {
            compressionQuality = quality
        }

        @JvmStatic
        fun compress(inputPath: String, outputPath: String, listener: ImageCompressionListener) =
            AsynTaskImageCompression(null, File(inputPath), File(outputPath), compressionQuality, listener).compressImage()
    }
}

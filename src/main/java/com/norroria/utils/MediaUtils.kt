/*
 * Builds file names and folder paths for the app's media, deletes its media folders, reads media
 * durations, copies files and opens files in another app. The sent-media path starts in
 * getSentPath, which gives a per-type ".../Sent" folder. getImageFilePath, getVideoFilePath and
 * getMediaEncryptPath pass that folder to a timestamped-file factory. When the factory returns
 * null because the folder could not be created, they retry under the getExternalStorage root.
 * ChatManager.isPrivateStorageEnable is read on each call: it picks the storage root and adds a
 * dot prefix to the media folder name.
 */
package com.norroria.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.core.content.ContextCompat

import com.norroria.R
import com.norroria.TAG
import com.norroria.api.ChatManager
import com.norroria.api.utils.ConversationUtils
import com.norroria.api.utils.ImageUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.exception.FlyException
import com.norroria.media.MediaCopyOperationLister
import com.norroria.media.MediaUploadService

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

object MediaUtils {

    /**
     * Creates the folder if missing, ignoring whether mkdirs succeeds. Returns a File named from
     * the timestamp plus the extension, which must include its dot (".jpg"). Only the File object
     * is made, not the file on disk. Two calls in the same millisecond give the same name. A null
     * path makes File(String) throw NullPointerException.
     */
    @JvmStatic
    fun getFile(path: String?, extension: String): File {
        val folder = File(path)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val dateFormatSnap: String =  SimpleDateFormat("yyyyMMdd_HHmmssSS", Locale.getDefault()).format(Date())
        val timeStamp: String = dateFormatSnap
        return File(path, "${timeStamp}${extension}")
    }

    /**
     * Unlike getFile, this returns null when the folder is missing and cannot be created. Callers
     * use that null to switch to a fallback folder. Names get an "IMG_" prefix.
     */
    @JvmStatic
    fun getImageFile(path: String?, extension: String): File? {
        val folder = File(path)
        if (!folder.exists()) {
            if (folder.mkdirs())
               LogMessage.d(" #FileUploadTask ", "Image File directory created")
            else {
             LogMessage.d(" #FileUploadTask ", "Image File directory create Failed")
                return null
            }
        }
        val dateFormatSnap: String =  SimpleDateFormat("yyyyMMdd_HHmmssSS", Locale.getDefault()).format(Date())
        val timeStamp: String = dateFormatSnap
        return File(path, "IMG_${timeStamp}${extension}")
    }

    /**
     * Same contract as getImageFile, but names get a "VID_" prefix.
     */
    @JvmStatic
    fun getVideoFile(path: String?, extension: String): File? {
        val folder = File(path)
        if (!folder.exists()) {
            if (folder.mkdirs())
               LogMessage.d(" #FileUploadTask ", "videoFile directory created")
            else {
               LogMessage.d(" #FileUploadTask ", "videoFile directory create Failed")
                return null
            }
        }
        val dateFormatSnap: String =  SimpleDateFormat("yyyyMMdd_HHmmssSS", Locale.getDefault()).format(Date())

        val timeStamp: String = dateFormatSnap
        return File(path, "VID_${timeStamp}${extension}")
    }

    /**
     * Deletes depth-first, so each directory is empty before its own delete. It stops at the first
     * child that fails and leaves the remaining entries in place. A path that is neither a file
     * nor a directory, such as one that does not exist, returns false.
     */
    private fun deleteDir(dir: File) : Boolean {
        if (dir.isDirectory) {
            val children: Array<String>? = dir.list()
            if (children != null) {
                for (i in children.indices) {
                    val success = deleteDir(File(dir, children[i]))
                    if (!success) {
                        return false
                    }
                }
            }
            // The directory is now empty so delete it
            return dir.delete()
        } else if (dir.isFile) {
            return dir.delete()
        } else {
            return false
        }

    }

    /**
     * Removes everything inside dir but keeps dir itself. It returns true when dir is not a
     * directory or cannot be listed, and false as soon as one child fails.
     */
    private fun deleteDirContents(dir: File) : Boolean {
        if (dir.isDirectory) {
            val children: Array<String>? = dir.list()
            if (children != null) {
                for (i in children.indices) {
                    val success = deleteDir(File(dir, children[i]))
                    if (!success) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Private storage adds a leading dot to the name. An exception from the first ChatManager call
     * returns "". An exception from the second can return just ".".
     */
    @JvmStatic
    fun getMediaFolderName(): String {
        var folderName = ""
        var hidden = ""
        try {
            if (ChatManager.isPrivateStorageEnable) {
                hidden = "."
            }
            folderName = ChatManager.getMediaFolderName()

        } catch (e: Exception) {
            LogMessage.e(TAG, e.toString())
        }
        return "$hidden$folderName"
    }

    /**
     * Uses the raw ChatManager folder name with spaces removed and no dot prefix, so it can differ
     * from getMediaFolderName. For example, "My Chat" gives ".../MyChat/Export files".
     */
    @JvmStatic
    @Throws(FlyException::class)
    fun getExportPath(): String {
        val path = ("${FilePathUtils.getExternalStorage()}" +
                "${File.separator}${ChatManager.getMediaFolderName().replace(" ", "")}" +
                "${File.separator}Export files")
        return path
    }

    /**
     * Deletes any existing "<name>.txt" so the caller writes a fresh file. If that delete fails,
     * the existing file is returned anyway.
     */
    @JvmStatic
    fun getExportFile(path: String?, name: String): File{
        val folder = File(path)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val exportFile = File(path, "${name}.txt")
        if(exportFile.exists()) {
            if(exportFile.delete()){
                LogMessage.d(TAG, "${name}.txt exist file is deleted!!")
            }
        }
        return exportFile
    }


    /**
     * Result shape: "<root>/<media folder>/<folderName>/Sent". The root is the sent external
     * storage of contextWrapper when the flag is true, otherwise getExternalStorage. The path goes
     * to createDotNoMediaFile on every call.
     */
    @JvmStatic
    fun getSentPath(folderName: String, contextWrapper: ContextWrapper, isSentExternalStorage: Boolean): String{
        val path = if (isSentExternalStorage) {
            "${FilePathUtils.getFileSentExternalStorage(contextWrapper)}${File.separator}${getMediaFolderName()}" +
                    "${File.separator}$folderName${File.separator}Sent"
        } else {
            "${FilePathUtils.getExternalStorage()}${File.separator}${getMediaFolderName()}" +
                    "${File.separator}$folderName${File.separator}Sent"
        }
        ConversationUtils.createDotNoMediaFile(path)
        return path
    }

    /**
     * Ceiling division by 5 MiB. A 12 MiB file gives 2 full parts plus a remainder, so 3 parts. An
     * empty file gives 0. A null file throws through the non-null assertion.
     */
    fun getTotalFileParts(file: File?): Int {
        val maxSize = 5 * 1024 * 1024  // 5mb

        val fileSize = file!!.length()
        var totalPart = (fileSize / maxSize).toInt()

        val remainder = fileSize % maxSize
        if (remainder > 0) totalPart += 1

        return totalPart
    }

    /**
     * Empties the folder, then deletes it. Both return values are ignored, so a partial failure is
     * silent.
     */
    private fun clearMediaDirectory() {
        try {
            val dir = File("${FilePathUtils.getMediaDirs()}${File.separator}${getMediaFolderName()}")
            if (dir.exists()&& dir.isDirectory) {
                deleteDirContents(dir)
                dir.delete()
            }
        } catch (e: Exception) {
            LogMessage.e("FlyCore", "#clearAppData Exception $e")
        }
    }

    private fun clearFileDirectory() {
        try {
            val dir = File("${FilePathUtils.getExternalStorage()}${File.separator}${getMediaFolderName()}")
            if (dir.exists()&& dir.isDirectory) {
                deleteDirContents(dir)
                dir.delete()
            }
        } catch (e: Exception) {
            LogMessage.e("FlyCore", "#clearAppData Exception $e")
        }
    }

    /**
     * Clears the storage-root folder first, then the media-dirs folder. Each helper catches its
     * own exceptions, so a failure in the first does not stop the second.
     */
    internal fun clearMediaFolder() {
        try {
            clearFileDirectory()
            clearMediaDirectory()
        } catch (e: Exception) {
            LogMessage.e("FlyCore", "#clearAppData Exception $e")
        }
    }

    fun getMediaDuration(audioPath: String?) : Long {
        // If reading the metadata throws or finds no duration, this default makes the method return 0.
        var duration = "00"
        try {
            val uri: Uri = Uri.parse(audioPath)
            val path = uri.path
            val retriever: MediaMetadataRetriever = CustomMediaMetadataRetriever()
            try {
                retriever.setDataSource(path)
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) ?: duration
            } finally {
                retriever.release()
            }
        } catch (e: Exception) {
            LogMessage.e("Acme Chat", e)
        }
        return duration.toLong()
    }

    /**
     * The first entry of getExternalFilesDirs is the app's directory on primary external storage.
     */
    fun getfileDownloadExternalStorageFileDirectory(): File {
        return ContextCompat.getExternalFilesDirs(ChatManager.getApplicationContext(), null)[0]
    }

    /**
     * Falls back to the files directory when the system reports no external media directories.
     */
    fun getfileDownloadExternalStorageMediaDirectory(contextWrapper: ContextWrapper): File {
        val paths = contextWrapper.externalMediaDirs
        return if (paths != null && paths.isNotEmpty()) {
            contextWrapper.externalMediaDirs[0]
        } else {
            getfileDownloadExternalStorageFileDirectory()
        }
    }

    /**
     * sourcePath must contain a dot, because the extension is cut from the last dot inclusive. A
     * path like "/a.b/file" gives ".b/file" as the extension. The first attempt uses sent external
     * storage unless private storage is on.
     */
    fun getImageFilePath(sourcePath : String, contextWrapper: ContextWrapper): String {
        val path: String = getSentPath("Image", contextWrapper, !ChatManager.isPrivateStorageEnable)
        val fileExt: String = sourcePath.substring(sourcePath.lastIndexOf("."))
        val file: File? = getImageFile(path,fileExt) ?: getImageFile(
            getSentPath("Image", contextWrapper, false),
            fileExt
        )
        LogMessage.d(" #FileUploadTask ", "getImageFilePath path ${file!!.absolutePath}.")
        return file.absolutePath
    }

    fun getVideoFilePath(sourcePath : String, contextWrapper: ContextWrapper): String {
        val path: String = getSentPath("Video", contextWrapper, !ChatManager.isPrivateStorageEnable)
        val fileExt: String = sourcePath.substring(sourcePath.lastIndexOf("."))
        // Same two-step fallback as getImageFilePath, using the "VID_" factory.
        val file: File? = getVideoFile(path, fileExt) ?: getVideoFile(getSentPath("Video",contextWrapper, false), fileExt)
        LogMessage.d(" #FileUploadTask ", "getVideoFilePath path ${file!!.absolutePath}.")
        return file.absolutePath
    }

    /**
     * mediaType can be video, image, audio, file
     * */
    fun getMediaEncryptPath(mediaType: String, sourcePath : String, contextWrapper: ContextWrapper): String {
        val mediaFolderType: String
        val fileName: String
        when (mediaType) {
            "video" -> {
                mediaFolderType = "Video"
                fileName = "ENC_VID_"
            }
            "image" -> {
                mediaFolderType = "Image"
                fileName = "ENC_IMG_"
            }
            "audio" -> {
                mediaFolderType = "Audio"
                fileName = "ENC_AUD_"
            }
            "file" -> {
                mediaFolderType = "File"
                fileName = "ENC_FILE_"
            }
            else -> {
                // Any other mediaType gets no subfolder and no prefix, so the file lands directly
                // under the media folder's Sent directory.
                mediaFolderType = ""
                fileName = ""
            }
        }
        val path: String = getSentPath(mediaFolderType,contextWrapper, !ChatManager.isPrivateStorageEnable)
        val fileExt: String = sourcePath.substring(sourcePath.lastIndexOf("."))
        // Name example: prefix "ENC_IMG_", then the timestamp, then ".png". The retry uses the
        // getExternalStorage root.
        val encryptedMediaFile: File? = getEncryptedMediaFile(path,fileExt,fileName) ?: getEncryptedMediaFile(getSentPath(mediaFolderType,contextWrapper, false),fileExt,fileName)
        LogMessage.d(" #FileUploadTask ", "EncryptedMediaFile path ${encryptedMediaFile!!.absolutePath}.")
        return encryptedMediaFile.absolutePath
    }

    /**
     * encryptPath is used as the file-name prefix, not as a folder. Returns null only when the
     * folder cannot be created.
     */
    @JvmStatic
    fun getEncryptedMediaFile(folder: String?, extension: String, encryptPath: String): File? {
        val encFolder = File(folder)
        if (!encFolder.exists()) {
            if (encFolder.mkdirs())
                LogMessage.d(" #FileUploadTask ", "EncryptedMediaFile directory created.")
            else {
                LogMessage.d(" #FileUploadTask ", "EncryptedMediaFile directory create Failed.")
                return null
            }
        }
        val dateFormatSnap: String =  SimpleDateFormat("yyyyMMdd_HHmmssSS", Locale.getDefault()).format(Date())
        val timeStamp: String = dateFormatSnap
        return File(folder, "$encryptPath$timeStamp$extension")
    }

    /**
     * Returns null only when folder creation throws. The file itself is not created.
     */
    fun getUploadedFilePath(path: String, fileName: String): File? {
        return try {
            ImageUtils.createFolderIfNotExist(path)
            File(path, fileName)
        } catch (e: Exception) {
            Log.e(ImageUtils.TAG, e.toString())
            null
        }
    }

    suspend fun copy(sourceFile: File?, targetFile: File?, mediaCopyOperationLister: MediaCopyOperationLister) {
        withContext(Dispatchers.IO) {
            // The memory check runs before the target is created. In that case only onMemoryError
            // fires, with no cancel or completion callback.
            if (!MemoryInfoHelper.isTransferPossible(sourceFile!!.length())) {
                mediaCopyOperationLister.onMemoryError()
                return@withContext
            }
            var isDeleted = false
            if (!targetFile!!.exists()) {
                targetFile.createNewFile()
            }
            var sourceStream: FileInputStream? = null

            try {
                sourceStream = FileInputStream(sourceFile)
                val sourceFileChannel: FileChannel = sourceStream.channel
                var targetStream: FileOutputStream? = null
                try {
                    targetStream = FileOutputStream(targetFile)
                    val targetFileChannel: FileChannel = targetStream.channel
                    val sourceSize: Long = sourceFileChannel.size()
                    var currentPosition: Long = 0
                    // Copies in chunks of at most 1 MiB so cancellation is checked between chunks.
                    // The position advances by the bytes transferTo actually moved, which can be
                    // fewer than requested. A 2.5 MiB file takes chunks of 1, 1 and 0.5 MiB.
                    while (currentPosition < sourceSize) {
                        if (isActive) {
                            currentPosition += sourceFileChannel.transferTo(currentPosition,
                                min(1048576L, (sourceSize - currentPosition)), targetFileChannel)
                        } else {
                            // Cancellation is treated like a failure, so the partial target is
                            // deleted below.
                            isDeleted = true
                            break
                        }
                    }
                } finally {
                    // The target stream is closed before the outer finally closes the source.
                    targetStream?.close()
                }
            } catch (exce: Exception) {
                LogMessage.e(exce)
                isDeleted = true
            } finally {

                try {
                    sourceStream?.close()
                } catch (exc: IOException) {
                    LogMessage.e(exc)
                }

                // Both failure and cancellation end here with the target deleted and onCancel. A
                // full copy reports onCopyCompleted.
                if(isDeleted){
                    deleteFile(targetFile)
                    mediaCopyOperationLister.onCancel()
                }else{
                    mediaCopyOperationLister.onCopyCompleted()
                }
            }

        }


    }

    /**
     * Only success is logged. A false return from delete passes silently.
     */
    fun deleteFile(file: File) {
        try {
            if(file.delete()){
                LogMessage.d(MediaUploadService.TAG, "deleteFile: Success")
            }
        } catch (exce: java.lang.Exception) {
            LogMessage.e(exce)
        }
    }

    /**
     * Returns the text after the last dot, without the dot: "a.tar.gz" gives "gz". The index must
     * be greater than 0, so ".nomedia" and names with no dot return null.
     */
    fun getFileExtension(file: File): String? {
        val fileName = file.name
        var extension: String?
        val lastDotIndex = fileName.lastIndexOf('.')

        extension = if (lastDotIndex > 0) {
            fileName.substring(lastDotIndex + 1)
        } else {
            null
        }
        return extension
    }

    @JvmStatic
    fun openMediaFile(context: Context, path: String?) {
        val file = File(path)
        val url = file.absolutePath
        // With no dot, lastIndexOf gives -1 and the whole path is used as the extension lookup
        // key.
        val mimeType =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(url.substring(url.lastIndexOf('.')+1))
        val intent = Intent(Intent.ACTION_VIEW)
        // The read grant lets the receiving app open the content URI that FileProvider produces.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(
            FileProvider.getUriForFile(
                context,ChatManager.getFileProviderAuthority(), file), mimeType)
        try {
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                // The same message is shown when no app can handle the intent and when any step
                // inside the try throws.
                Toast.makeText(context, R.string.fly_info_file_viewing_message,Toast.LENGTH_LONG).show()
            }
        }catch (e: java.lang.Exception){
            Toast.makeText(context, R.string.fly_info_file_viewing_message,Toast.LENGTH_LONG).show()
        }
    }
}

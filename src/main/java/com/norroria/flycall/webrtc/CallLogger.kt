/*
 * Sends call-related log messages to logcat, a shared file logger and a text file in the app's
 * external files directory, depending on flags read from CallManager. callLog goes through
 * callIssueLog, which adds a description of the thread and caller before the debug outputs.
 * callTestingLog and unReadLog log through LogMessage instead. When export is enabled, all three
 * append the plain message to the file through writeCallLog, one timestamped line per call.
 * callLogExportToChosenApp shares that file through a FileProvider chooser and deleteCallLogFile
 * removes it; both rebuild the same path and report the outcome with toasts.
 */
package com.norroria.flycall.webrtc

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.norroria.api.ChatManager
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.FileLoggerUtil
import com.norroria.flycommons.LogMessage
import com.norroria.views.CustomToast
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Paths
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Keep
object CallLogger {
    private val TAG: String = CallLogger::class.java.simpleName
    /**
     * Tags longer than this are cut only below API 24 (N); from N on, the full tag is passed to
     * Log.
     */
    private const val MAX_TAG_LENGTH = 23
    private const val YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss"
    /**
     * Joined onto the directory from getCallLogFilePath, so writing, exporting and deleting all
     * rebuild the same path from it.
     */
    private var CALL_ISSUE_FILE_NAME = "callLogs.txt"

    /**
     * Read from CallManager on every access, so callTestingLog and unReadLog follow later changes
     * to CallManager.isCallLogExportEnabled.
     */
    private val isCallLogExportEnabled get() = CallManager.isCallLogExportEnabled

    private fun callIssueLog(tag: String?, message: String?, isError: Boolean? = false) {
        if (CallManager.isDebugLogEnabled) {
            // Only this debug path gets the caller prefix; the export file further down receives
            // the raw message.
            val callMessage = createCallMessage(message!!)
            Log.d(getCallTrimmedTag(tag!!), callMessage)
            FileLoggerUtil.INSTANCE.write(callMessage)
        }
        // Like callTestingLog and unReadLog, this checks CallManager on every call. A null
        // message throws here or in the debug branch above.
        if (CallManager.isCallLogExportEnabled) {
            writeCallLog(message!!, isError)
        }
    }

    /**
     * Logs informational messages with the specified tag and message.
     *
     * @param tag   The tag used to categorize the log message.
     * @param message The informational message to be logged.
     * @param isError State to Capture the Error Message in Logs
     */
    @JvmStatic
    fun callLog(tag: String?, message: String?, isError: Boolean? = false) {
        callIssueLog(tag, message, isError)
    }

    /**
     * Log Message in Console for developer debug
     */
    @JvmStatic
    fun callQualityLog(logMessage: String, isError: Boolean = false) {
        // Goes only to the console: this never writes the file, whatever the export flag says.
        if (!isError) {
            LogMessage.d("CALL_QUALITY_TEST", logMessage)
        } else {
            LogMessage.e("CALL_QUALITY_TEST", logMessage)
        }
    }

    /**
     * Export / Stored the logs on storage path "callLogs.txt" only when isCallLogExportEnabled is enabled
     * Log Message in Console for developer debug
     */
    @JvmStatic
    fun callTestingLog(logMessage: String?, isError: Boolean = false) {
        // Unlike callLog, no caller prefix is added and CallManager.isDebugLogEnabled is not
        // checked here.
        if (!isError) {
            LogMessage.d("CALL_DEV_TEST", logMessage)
        } else {
            LogMessage.e("CALL_DEV_TEST", logMessage)
        }
        if(isCallLogExportEnabled)//Export Call Logs is enabled on the developer side through CallManager
            writeCallLog(logMessage!!, isError)
    }

    /**
     * For example, "ICE connected" from a caller frame becomes "[main(2): Foo.kt:onIce:42] - ICE
     * connected". When no frame qualifies, the message is returned unchanged.
     */
    private fun createCallMessage(message: String): String {
        val func = getCallFunctionName()
        return when (func) {
            null -> message
            else -> "$func - $message"
        }
    }

    // Describes the current thread and the first caller frame outside this logger
    private fun getCallFunctionName(): String? {
        val st = Thread.currentThread().stackTrace
        if (st.isEmpty()) return null
        // Native frames and frames whose class is Thread or CallLogger are skipped, so the first
        // frame left is the code that called into this logger.
        for (element in st) {
            if (element.isNativeMethod) continue
            if (element.className == Thread::class.java.name) continue
            if (element.className == CallLogger::class.java.name) continue
            return "[" + Thread.currentThread().name + "(" + Thread.currentThread()
                .id + "): " + element.fileName + ":" + element.methodName + ":" + element.lineNumber + "]"
        }
        // Reached when every frame was skipped, and createCallMessage then leaves the message
        // bare.
        return null
    }

    private fun getCallLogFilePath(): String {
        var path = ""

        try {
            // Below Q, an empty directory array falls back to the shared external storage root. On
            // Q and later it falls back to "", which gives "/callLogs.txt".
            path = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val files =
                    ContextCompat.getExternalFilesDirs(ChatManager.applicationContext, null)
                if (files.isNotEmpty()) {
                    files[0].absolutePath
                } else {
                    Environment.getExternalStorageDirectory().absolutePath
                }
            } else {
                val file = ContextCompat.getExternalFilesDirs(ChatManager.applicationContext, null)
                if (file.isNotEmpty() && file[0].absolutePath != null)
                    file[0].absolutePath
                else
                    ""
            }
        } catch (e: java.lang.NullPointerException) {
            // The exception is only logged, so path stays "" and the method still returns
            // "/callLogs.txt".
            LogMessage.e(TAG, "getCallLogFilePath exception $e")
        }

        // For example, the directory "/x/files" gives "/x/files/callLogs.txt".
        return path + File.separator + CALL_ISSUE_FILE_NAME
    }

    private fun getCallTrimmedTag(tag: String): String {
        var tag = tag
        // For example, a 30-character tag on API 23 becomes its first 23 characters.
        if (tag.length > MAX_TAG_LENGTH && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            tag = tag.substring(0, MAX_TAG_LENGTH)
        }
        return tag
    }

    private fun infoLog(tag: String, message: String) {
        // The stack walk runs before the flag check, so it happens even when debug logging is off.
        val message = createCallMessage(message)
        if (CallManager.isDebugLogEnabled) {
            Log.i(getCallTrimmedTag(tag), message)
        }
    }

    @JvmStatic
    fun unReadLog(message: String?) {
        // The null check only happens when export is enabled; otherwise a null message goes
        // straight to LogMessage.
        LogMessage.d("UNREAD_COUNT", message)
        if(isCallLogExportEnabled)
            writeCallLog(message!!, false)
    }

    /**
     * isError does not change the written line; it only appears in the info log when the file is
     * created.
     */
    private fun writeCallLog(logMessage: String, isError: Boolean?) {

        val file = File(getCallLogFilePath())
        try {
            // The result of createNewFile is only logged, and an append-mode FileWriter creates
            // the file anyway. An IOException here returns without writing anything.
            if (!file.exists())
                infoLog(TAG, "File created: ${file.createNewFile()} isError:$isError")
        } catch (ioException: IOException) {
            Log.e(TAG, ioException.message!!)
            return
        }

        // A new formatter is built on every call, because SimpleDateFormat is not thread-safe and
        // a shared one could be corrupted by concurrent logging.
        val dateFormat: DateFormat =
            SimpleDateFormat(YYYY_MM_DD_HH_MM_SS, Locale.getDefault())

        try {
            // Append mode keeps earlier entries, and use closes the writer even if write throws.
            FileWriter(file, true).use { fileWriter ->
                fileWriter.write((dateFormat.format(Date()) + "   " + logMessage + "\n"))
                fileWriter.flush()
            }
        } catch (ioException: IOException) {
            Log.e(TAG, ioException.message!!)
        }
    }

    /**
     * context must be non-null once the file exists. The !! failure is caught below and only
     * logged.
     */
    fun callLogExportToChosenApp(context: Context?) {
        try {
            val file = File(getCallLogFilePath())
            if (file.exists()) {
                val intent: Intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(
                        context!!,
                        ChatManager.getFileProviderAuthority(),
                        file
                    )
                )
                intent.putExtra(Intent.EXTRA_SUBJECT, "Call Log File")

                val packageManager = context.packageManager
                val resolvedInfoList: List<ResolveInfo> =
                    packageManager.queryIntentActivities(intent, 0)

                // Checks that at least one activity accepts ACTION_SEND for text/plain before
                // opening the chooser.
                if (resolvedInfoList.isNotEmpty()) {
                    context.startActivity(Intent.createChooser(intent, "Send Log File"))
                } else {
                    CustomToast.show(context, "No apps available to handle the file")
                }
            } else {
                // With a null context nothing is shown.
                context?.let { CustomToast.show(it, "No CallLogs file exists") }
            }
        } catch (e: Exception) {
            // This also catches the IllegalArgumentException that FileProvider throws when the
            // path is outside the authority's configured roots.
            Log.e(TAG, e.message ?: e.toString())
        }
    }

    fun deleteCallLogFile(context: Context) {
        val file = File(getCallLogFilePath())
        if (file.exists()) {
            var isDeleted = false
            try {
                // If the file disappears between exists and delete, Files.delete throws, and the
                // user sees the failure toast.
                Files.delete(Paths.get(getCallLogFilePath()))
                isDeleted = true
            } catch (exception: Exception) {
                Logger.e(exception)
            }

            // This only reaches logcat when debug logging is enabled; the toast below is always
            // shown.
            infoLog(TAG, "Log file deleted: $isDeleted")
            if (isDeleted)
                CustomToast.show(context, "CallLogs cleared successfully")
            else
                CustomToast.show(context, "Unable to clear CallLogs")
        } else {
            CustomToast.show(context, "No CallLogs file exists")
        }

    }
}

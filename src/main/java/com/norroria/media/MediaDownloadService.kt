/*
 * Runs an Android foreground service that downloads chat media attachments, stores them in app or
 * shared storage, decrypts them when the message carries a file key, and announces each finished
 * path with a local broadcast. Clients bind through MediaDownloadBinder, set
 * mediaOperationsInterface and call downloadMediaFile. That call counts the task and sends it
 * either to a single-request small-file download or to a ranged, resumable large-file download,
 * which first reuses or requests a download URL. Each task lives in taskHashMap under its id,
 * holding its Future, message and a cancel flag. Pause, cancel and network loss set that flag, and
 * the running coroutine checks it between reads or chunks. Paused tasks restart through
 * retryPausedTasks when the network returns or the retry notification action fires, and finishing
 * paths decrement activeTaskCount so the service can stop once no tasks remain.
 */
package com.norroria.media

import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.norroria.AppUtils
import com.norroria.R
import com.norroria.TAG
import com.norroria.api.ChatManager
import com.norroria.api.getMessageDetail
import com.norroria.api.utils.ConversationUtils
import com.norroria.flycommons.FileCryptLib
import com.norroria.flycommons.FileEncryptDecryptLib
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.PendingIntentHelper
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.exception.FlyException
import com.norroria.flydatabase.model.Message
import com.norroria.flynetwork.ApiCalls
import com.norroria.flynetwork.model.media.MediaDownloadResponseModel
import okhttp3.ResponseBody
import retrofit2.Response
import com.norroria.utils.MediaUtils
import com.norroria.utils.MemoryInfoHelper
import com.norroria.utils.SettingsUtil
import com.norroria.views.CustomToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.util.Locale
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Observes the process lifecycle, registered in onCreate, to track whether the app is visible. It
 * implements CoroutineScope, but the download work below launches in GlobalScope or in scopes of
 * its own.
 */
class MediaDownloadService : LifecycleService(),
    LifecycleObserver, CoroutineScope {
    /**
     * Fixed pool created in onCreate with one thread per available processor and shut down in
     * onDestroy. The runnables it runs pass their work to IO coroutines straight away, so each
     * pool thread is held only briefly.
     */
    private var executorService: ExecutorService? = null
    /**
     * Maps a task id to its RequestObject. An entry is added when a download is handed to the
     * executor and removed by broadcastDownloadResponse or handleDownloadError. While an entry
     * exists, downloadMediaFile rejects the same id.
     */
    private lateinit var taskHashMap: ConcurrentHashMap<String, RequestObject?>
    /**
     * Maps a task id to the message's chatUser and is kept in step with taskHashMap. Its values go
     * to the notification helper as a list when the notification intent action is set.
     */
    private lateinit var taskUserHashMap: ConcurrentHashMap<String, String>
    /**
     * Counts tasks accepted by downloadMediaFile that have not yet reached a finishing path.
     * hasNoActiveTasks reads it to decide whether notifications and the service stay alive.
     */
    private lateinit var activeTaskCount: AtomicInteger
    /**
     * Holds ids passed to cancelTask. While an id is here, downloadMediaFile refuses it,
     * getOverallProgress skips it and broadcastDownloadResponse drops it without broadcasting.
     */
    private lateinit var cancelledTasks: Queue<String>
    /**
     * Holds ids stopped by pauseDownloadFiles or by losing the network mid-download.
     * retryPausedTasks drains this queue and restarts each id still present in taskHashMap.
     */
    private lateinit var pausedTasks: Queue<String>

    /**
     * Set to false on bind and rebind and set to true only by a configuration change. onUnbind
     * refreshes the notification only while it is false.
     */
    private var isBound = false
    private var networkReconnected = false
    /**
     * Foreground type passed to startForeground on Q and above.
     */
    private val foregroundServiceType: Int = ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
    /**
     * Obtained from the SDK component in onCreate and used for every network request in this
     * class.
     */
    var apiCalls: ApiCalls? = null

    /**
     * Uses the Default dispatcher with a new Job built on each read of this property.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + Job()

    /**
     * Created in onCreate, where it also registers the notification channel.
     */
    private var notificationManager: NotificationManager? = null
    /**
     * Rebuilt from scratch each time showRetryNotification runs.
     */
    private var retryBuilder: NotificationCompat.Builder? = null
    /**
     * Set to true while the retry notification is showing. Only showDownloadProgressNotification
     * clears it, so updateNotificationState keeps choosing the retry notification until then.
     */
    private var isRetryPending = false
    /**
     * Tracks the process lifecycle: true after ON_START and false after ON_STOP. startDownload
     * refreshes the notification itself only while this is false.
     */
    private var isForegroundRunning = false
    /**
     * chatUser of the most recently started download. The notification intent action is attached
     * only when this is not blank.
     */
    private var lastChatUser: String? = null
    /**
     * Time of the last reconnect retry. onNetworkChanged ignores reconnects that arrive within
     * 1000 ms of it.
     */
    private var lastNetworkRetryTime: Long = 0

    /**
     * The retry extra is a boolean put on intents sent back to this service. The broadcast action
     * carries the downloaded path and the task id as its two extras.
     */
    companion object {
        const val ACTION_RETRY = "com.contusflysdk.media_download_service.retry"
        const val ACTION_DOWNLOAD_BROADCAST = "com.contusflysdk.broadcast.media_download_service"
        const val DOWNLOAD_DATA_EXTRA = "com.contusflysdk.media_download__service_data_extra"
        const val DOWNLOAD_ID_DATA_EXTRA = "com.contusflysdk.ID_media_download_service_data_extra"
    }

    /**
     * Downloads the whole file with one request. run() only launches a GlobalScope coroutine and
     * returns, so the executor's Future completes at once. Stopping the transfer that is actually
     * running therefore relies on the RequestObject flag, which writeResponseBody checks after
     * each read.
     */
    inner class DownloadSmallMediaFileRunnable(val taskId: String, val message: Message) : Runnable {
        override fun run() {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    LogMessage.d(" #FileDownloadTask ","Small file Download API called...")
                    // If apiCalls is null, call!! throws, and the catch below turns that into a
                    // cancel report and error handling.
                    val call = apiCalls?.downloadMediaCall(message.msgBody.media.fileUrl)
                    if (call!!.isSuccessful) {
                        // Only status 200 is accepted. Another success code, such as 206, is
                        // reported as a cancel with listener code 5 and handled as an error with
                        // code 0.
                        if (call.code() == 200) {
                            launch(Dispatchers.IO) {
                                LogMessage.d( " #FileDownloadTask ","Server Response Success")
                                // Writes the body to disk in a child coroutine. writeResponseBody
                                // also decrypts when needed and broadcasts the result.
                                writeResponseBody(taskId, call.body(), message)
                            }
                        } else {
                            LogMessage.e(" #FileDownloadTask ","Small file download Server Response Failure code ${call.code()}")
                            mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadCancel(message, message.getMessageDetail(), 5)
                            taskHashMap[taskId]!!.isCancelled = true
                            // With error code 0, handleDownloadError never takes its URL-refresh
                            // branch. It either removes the task when the network is up or queues
                            // it as paused when the network is down.
                            handleDownloadError(message, taskId, 0)
                        }
                    } else {
                        LogMessage.e(" #FileDownloadTask ","media download onResponse: ${call.code()}")
                        mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadCancel(
                            message,
                            message.getMessageDetail(),
                            5
                        )
                        taskHashMap[taskId]!!.isCancelled = true
                        handleDownloadError(message, taskId, 0)
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadCancel(
                        message,
                        message.getMessageDetail(),
                        5
                    )
                    taskHashMap[taskId]?.isCancelled = true
                    handleDownloadError(message, taskId, 0)
                }
            }
        }
    }

    /**
     * Turns the cached URL-request JSON back into a model. Any parse failure yields null, which
     * makes startDownloadFromUrl request a fresh URL instead.
     */
    private fun parseDownloadResponse(downloadUrlRequestResponse: String): MediaDownloadResponseModel? {
        return try {
            Gson().fromJson(downloadUrlRequestResponse, MediaDownloadResponseModel::class.java)
        } catch (m: JsonSyntaxException) {
            LogMessage.e(" #FileDownloadTask ","MediaUploadResponseModel class gson convert Exception $m")
            null
        } catch (e: Exception) {
            LogMessage.e(" #FileDownloadTask ","MediaUploadResponseModel class gson convert Exception $e")
            null
        }
    }

    /**
     * One builder shared by all progress notifications. showDownloadProgressNotification
     * overwrites its title, text, style and progress and builds it again each time. The channel id
     * matches the channel created in onCreate.
     */
    private val builderLazy: NotificationCompat.Builder by lazy {
        NotificationCompat.Builder(this, "com.contusflysdk.MediaDownload_NotificationChannelID")
            .setSound(null)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSmallIcon(R.mipmap.ic_notification_small)
            .setTicker(getString(R.string.fly_info_msg_uploading))
            .setWhen(System.currentTimeMillis())
    }


    /**
     * Downloads a large file in inclusive byte ranges, appends each chunk to downloadOutput's
     * stream, then hands the file to decryptLargeFile. bytesOffset is the next byte to fetch.
     * rangeEnd and response are per-chunk working state. retryCount becomes the HTTP code of a
     * failed chunk, or stays 0, and is passed to handleDownloadError in the finally block. As with
     * the small-file runnable, run() returns as soon as the coroutine is launched.
     */
    inner class DownloadLargeFileRequestRunnable(
        var downloadUrl: String,
        val taskId: String,
        val message: Message,
        var bytesOffset: Long,
        val downloadOutput: Pair<FileOutputStream?, File?>,
        val cipher: Cipher?,
        var rangeEnd: Long,
        var response: Response<ResponseBody>?,
        var retryCount: Int
    ) :
        Runnable {
        override fun run() {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // Worked example for fileSize 3000000. The ranges are 0-1048576, then
                    // 1048577-2097153, then 2097154-2999999 after clamping. bytesOffset then
                    // becomes 3000000, and the equality branch finishes the download.
                    while (bytesOffset <= message.msgBody.media.fileSize) {
                        // Throws if the stream, the file or the task entry is missing, or the file
                        // was deleted. The exception is caught by the generic catch below, and the
                        // finally block still runs.
                        checkOutputFile(downloadOutput, taskId, message)
                        if (bytesOffset == message.msgBody.media.fileSize) {
                            // Every chunk has been written, decrypt and finish the download
                            mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadProgressChanged(
                                message,
                                message.msgBody.media.fileSize,
                                message.msgBody.media.fileSize
                            )
                            LogMessage.d(" #FileDownloadTask ", "Downloaded file size-- ${downloadOutput.second!!.length()}")
                            // With a null cipher this only publishes the downloaded file. It
                            // throws FlyException when storage is short or decryption is flagged
                            // as failed.
                            decryptLargeFile(message, taskId, downloadOutput.second!!, cipher)
                            LogMessage.d(" #FileDownloadTask ", "Media Download Completed $taskId")
                            break
                        }
                        // Checked before each request, so a pause or cancel takes effect between
                        // chunks rather than in the middle of one.
                        if (isChunkDownloadCancelled(taskId)) {
                            LogMessage.e(" #FileDownloadTask ", "Media Chunk Download Cancelled..")
                            mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadCancel(message, message.getMessageDetail(), 5)
                            throw FlyException("Media download Server Error", 801)
                        }
                        // The range end is inclusive, so from offset 0 this requests bytes
                        // 0-1048576, which is 1048577 bytes. The next offset then starts one past
                        // rangeEnd.
                        rangeEnd = bytesOffset + 1048576
                        // Clamps the last range to the final byte index, for example 2999999 for a
                        // 3000000-byte file.
                        if (rangeEnd >= message.msgBody.media.fileSize) {
                            rangeEnd = message.msgBody.media.fileSize - 1L
                        }
                        // A non-empty URL, either cached or from requestDownloadUrl, is fetched
                        // with an HTTP Range header. An empty URL falls back to the API's chunk
                        // call with the same offsets.
                        response = if (downloadUrl.isNotEmpty()) {
                            val range = "bytes=$bytesOffset-$rangeEnd"
                            LogMessage.d(" #FileDownloadTask ", "Oracle Or AWS Server Request Start $bytesOffset end $rangeEnd  fileSize ${message.msgBody.media.fileSize} Range $range")
                            apiCalls!!.downloadChunkFromPreAuthenticationUrl(downloadUrl, range)
                        } else {
                            LogMessage.d(" #FileDownloadTask ", "Download Server Request Start $bytesOffset end $rangeEnd  fileSize ${message.msgBody.media.fileSize}")
                            apiCalls!!.downloadChunkMediaCall(message.msgBody.media.fileUrl, bytesOffset, rangeEnd)
                        }
                        if (response!!.isSuccessful) {
                            LogMessage.d(" #FileDownloadTask ", "Received Chunk From Server Start $bytesOffset end $rangeEnd  fileSize ${message.msgBody.media.fileSize}")
                            // Loads the whole chunk, up to 1048577 bytes, into memory before
                            // appending it to the output file.
                            val chunk = readResponseBytes(response)
                            downloadOutput.first!!.write(chunk)
                            LogMessage.d(" #FileDownloadTask ", "Chunk Write.... $taskId Chunk Size ${chunk.size}")
                            // Reports rangeEnd as the transferred amount. downloadLargeFile
                            // resumes from that stored value plus one, which matches the
                            // bytesOffset update below.
                            mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadDataTransfered(message, rangeEnd)
                            mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadProgressChanged(
                                message,
                                rangeEnd,
                                message.msgBody.media.fileSize
                            )
                            refreshNotification()
                            bytesOffset = rangeEnd + 1L
                        } else {
                            LogMessage.e(" #FileDownloadTask ", "Failed to download chunk start $bytesOffset end $rangeEnd")
                            // The download URL is passed as the second argument here. With an
                            // empty URL, handleDownloadFailure reports a 404 or 403 as a plain
                            // cancel.
                            handleDownloadFailure(message, downloadUrl, response)
                            // Stores the failing HTTP code. The throw is caught by the generic
                            // catch, which sets the cancel flag, and the finally block then passes
                            // this code to handleDownloadError; a 404 or 403 there triggers a new
                            // URL request.
                            retryCount = response!!.code()
                            throw FlyException("Media download Server Error", 801)
                        }
                    }
                } catch (e: InterruptedIOException) {
                    LogMessage.e(" #FileDownloadTask ","File Download InterruptedIOException $e")
                    taskHashMap[taskId]?.isCancelled = true
                    mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadCancel(message, message.getMessageDetail(), 5)
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    LogMessage.e(" #FileDownloadTask ","File Download InterruptedException $e")
                    taskHashMap[taskId]?.isCancelled = true
                    mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadCancel(message, message.getMessageDetail(), 5)
                    e.printStackTrace()
                } catch (e: Exception) {
                    LogMessage.e(" #FileDownloadTask ","File Download Failed Exception $e")
                    taskHashMap[taskId]?.isCancelled = true
                    e.printStackTrace()
                } finally {
                    try {
                        LogMessage.d(" #FileDownloadTask ","File Download output stream closed")
                        downloadOutput.first!!.flush()
                        downloadOutput.first!!.close()
                        handleDownloadError(message, taskId, retryCount)
                    } catch (e: Exception) {
                        LogMessage.e(" #FileDownloadTask ","File Download output closed issue $e")
                        // Reached when flushing or closing the stream throws. Unless the code is
                        // 404 or 403, handleChunkError also sends a broadcast with an empty path.
                        handleChunkError(message, taskId, retryCount)
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Tied to the main looper. It runs the delayed restart posted by observeNetworkConnection, and
     * onDestroy clears it.
     */
    private var networkHandler = Handler(Looper.getMainLooper())
    private val binder = MediaDownloadBinder()
    /**
     * Overwritten by each startDownload and read only there to pick the download path.
     */
    private var isLargeFile = true
    /**
     * Must be set by the binding client before any download starts, because the download paths
     * dereference it with !!.
     */
    var mediaOperationsInterface: MediaOperationsInterface? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onAppDestroyed() {
        isForegroundRunning = false
    }

    /**
     * ProcessLifecycleOwner dispatches this when the first app activity starts.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        Log.d(TAG, "onMoveToForeground")
        isForegroundRunning = true

    }

    /**
     * When the app leaves the foreground, this rebuilds the progress or retry notification so it
     * stays visible.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        Log.d(TAG, "onMoveToBackground")
        isForegroundRunning = false
        updateNotificationState()
    }

    inner class MediaDownloadBinder : Binder() {
        fun getService(): MediaDownloadService {
            return this@MediaDownloadService
        }
    }

    /**
     * The super call is kept because LifecycleService uses it to dispatch its own lifecycle
     * events.
     */
    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        isBound = false
        return binder
    }

    /**
     * The collections must exist before observeNetworkConnection, because its callback immediately
     * reads them through hasNoActiveTasks.
     */
    override fun onCreate() {
        super.onCreate()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        apiCalls = ChatManager.getSdkComponent().exposeApiCalls()
        activeTaskCount = AtomicInteger(0)
        taskHashMap = ConcurrentHashMap()
        taskUserHashMap = ConcurrentHashMap()
        cancelledTasks = ConcurrentLinkedQueue()
        pausedTasks = ConcurrentLinkedQueue()

        val availableProcessors = Runtime.getRuntime().availableProcessors()
        executorService = Executors.newFixedThreadPool(availableProcessors)

        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from O on. This one is silent and public on the lock
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "com.contusflysdk.MediaDownload_NotificationChannelID",
                "Download media",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            channel.setSound(null, null)
            notificationManager?.createNotificationChannel(channel)
        }
        observeNetworkConnection()
    }

    /**
     * shutdown() stops new submissions but lets queued tasks run. Pending delayed restarts are
     * dropped and the lifecycle observer is detached.
     */
    override fun onDestroy() {
        executorService?.shutdown()
        networkHandler.removeCallbacksAndMessages(null)
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        super.onDestroy()
    }

    /**
     * Returning true asks the system to call onRebind instead of onBind on the next bind.
     */
    override fun onUnbind(intent: Intent): Boolean {
        Log.d(TAG, "onUnbind")
        if (!isBound) {
            updateNotificationState()
        }
        return true
    }

    override fun onRebind(intent: Intent) {
        super.onRebind(intent)
        isBound = false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        isBound = true
    }

    /**
     * Does nothing when no task is active. Reconnects are throttled to one retry per second. For
     * example, two connected events 400 ms apart trigger one retry, and a lost connection switches
     * to the retry notification.
     */
    private fun onNetworkChanged(isConnected: Boolean) {
        if (hasNoActiveTasks()) return
        if (isConnected) {
            if (System.currentTimeMillis() - lastNetworkRetryTime > 1000) {
                lastNetworkRetryTime = System.currentTimeMillis()
                Log.d(TAG, "network connected retry uploads")
                showDownloadProgressNotification()
                retryPausedTasks()
            }
        } else {
            showRetryNotification()
        }
    }

    /**
     * Clears isRetryPending and shows combined progress under the foreground id. With 1 active
     * task the singular title is used, and with 3 the plural one. A progress of 0 shows the status
     * text without a percentage.
     */
    private fun showDownloadProgressNotification() {
        isRetryPending = false
        val count = activeTaskCount.get()
        val totalProgress = getOverallProgress()

        val statusText = getString(R.string.fly_info_msg_downloading)
        var title = String.format(getString(R.string.fly_info_msg_downloading_file), count.toString())
        if (count > 1) {
            title = String.format(getString(R.string.fly_info_msg_downloading_files), count.toString())
        }
        val progressText = if (totalProgress > 0) "$statusText ($totalProgress%)" else statusText
        builderLazy.setContentTitle(title)
        builderLazy.setContentText(progressText)
        builderLazy.setStyle(NotificationCompat.BigTextStyle().bigText(progressText))
        builderLazy.setProgress(100, totalProgress, false)
        builderLazy.setWhen(System.currentTimeMillis())
        if (!lastChatUser.isNullOrBlank()) {
            ChatManager.getMediaNotificationHelper()?.setMediaNotificationIntentAction(
                builderLazy,
                taskUserHashMap.values.toList()
            )
        }
        startForegroundServiceTypeChecking(builderLazy.build())
    }

    /**
     * Sums size and transferred bytes over tasks that are neither cancelled nor queued as
     * cancelled. For example, tasks of 100 and 300 bytes with 50 and 150 transferred give 200 *
     * 100 / 400 = 50. An empty map gives 0 rather than a division by zero.
     */
    private fun getOverallProgress(): Int {
        var totalSize: Long = 0
        var transferredSize: Long = 0

        for ((taskId, requestObject) in taskHashMap) {
            if (requestObject == null) continue

            val isCancelled = requestObject.future.isCancelled || isTaskInCancelledQueue(taskId)
            if (isCancelled) continue

            totalSize += requestObject.message.getMessageDetail().media.fileSize.toInt().toLong()
            transferredSize += requestObject.message.getMessageDetail().media.downloadedDataTransferred.toInt().toLong()
        }

        return if (totalSize == 0L) 0 else ((transferredSize * 100) / totalSize).toInt()
    }

    /**
     * The action's PendingIntent starts this service again with ACTION_RETRY set to true, which
     * onStartCommand handles. It uses the same foreground id as the progress notification, so it
     * replaces it.
     */
    private fun showRetryNotification() {
        isRetryPending = true
        val intent = Intent(this, MediaDownloadService::class.java)
        intent.putExtra(ACTION_RETRY, true)
        val pendingIntent = PendingIntentHelper.getService(this, 0, intent)

        retryBuilder = NotificationCompat.Builder(this, "com.contusflysdk.MediaDownload_NotificationChannelID")
            .addAction(-1, getString(R.string.fly_error_retry), pendingIntent)
            .setContentText(getString(R.string.fly_error_msg_no_internet))
            .setContentTitle(applicationContext.getString(R.string.app_name))
            .setSubText("Download failed.")
            .setStyle(NotificationCompat.BigTextStyle().bigText(getString(R.string.fly_error_msg_no_internet)))
            .setSound(null)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSmallIcon(R.mipmap.ic_notification_small)
            .setTicker(getString(R.string.fly_error_msg_no_internet))
            .setWhen(System.currentTimeMillis())
        if (!lastChatUser.isNullOrBlank()) {
            ChatManager.getMediaNotificationHelper()?.setMediaNotificationIntentAction(
                retryBuilder!!,
                taskUserHashMap.values.toList()
            )
        }
        startForegroundServiceTypeChecking(retryBuilder!!.build())
    }

    /**
     * Once the retry notification is up, this keeps reissuing it until a direct call to
     * showDownloadProgressNotification clears isRetryPending. That call comes from
     * onNetworkChanged on reconnect or from startForegroundService2.
     */
    private fun updateNotificationState() {
        if (hasNoActiveTasks()) return
        if (AppUtils.isNetConnected(applicationContext) && !isRetryPending) {
            showDownloadProgressNotification()
        } else {
            showRetryNotification()
        }
    }

    /**
     * Every call uses id 7001, so the newest notification replaces the previous one. Exceptions,
     * such as a refused foreground start, are only logged. Below Q the two-argument form without a
     * service type is used.
     */
    private fun startForegroundServiceTypeChecking(notification: Notification? = null) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(7001, notification!!, foregroundServiceType)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(7001, notification!!, foregroundServiceType)
            } else {
                startForeground(7001, notification)
            }
        } catch (e: Exception) {
            LogMessage.e(" #FileUploadTask ", e.toString())
        }
    }

    /**
     * Removes the foreground notification and stops the service when nothing is active; otherwise
     * it only refreshes the notification.
     */
    private fun stopServiceIfIdle() {
        if (hasNoActiveTasks()) {
            stopForegroundCompat()
            stopSelf()
        } else {
            refreshNotification()
        }
    }

    /**
     * Before N, the boolean overload of stopForeground is used to remove the notification.
     */
    private fun stopForegroundCompat() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(STOP_FOREGROUND_REMOVE)
            } else {
                stopForeground(true)
            }
        } catch (e: java.lang.Exception) {
            LogMessage.e(TAG, " #avcall  stopforeground Exception $e")
        }
    }

    private fun refreshNotification() {
        updateNotificationState()
    }

    /**
     * Only the retry flag is handled here. Downloads themselves arrive through bound calls, and
     * START_NOT_STICKY keeps the system from restarting the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        val isRetry = intent?.getBooleanExtra(ACTION_RETRY, false) ?: false
        if (isRetry) {
            if (AppUtils.isNetConnected(this)) {
                retryPausedTasks()
            } else {
                CustomToast.show(this, getString(R.string.fly_error_msg_no_internet))
            }
        }
        return START_NOT_STICKY
    }

    /**
     * For each paused id still tracked, cancels the old future without interrupting it, clears the
     * flag and calls startDownload, which stores a new RequestObject over the old one. The earlier
     * increment from downloadMediaFile still counts these tasks. Removing from the concurrent
     * queue while iterating it is allowed.
     */
    private fun retryPausedTasks() {

        LogMessage.d(" #FileDownloadTask ","Paused Download Task Size ${pausedTasks.size}")
        for (task in pausedTasks) {
            if (taskHashMap.containsKey(task)) {
                taskHashMap[task]?.future?.cancel(false)
                taskHashMap[task]?.isCancelled = false
                taskHashMap[task]?.let { startDownload(it.message, task) }
            }
            pausedTasks.remove(task)
        }
        updateNotificationState()
    }

    /**
     * Writes the cipher's final block, including any padding-dependent remainder, then closes both
     * streams. Nothing happens when either stream is null. A doFinal failure is only logged, and
     * the streams are still closed.
     */
    private fun finishDecryption(inStream: FileInputStream?, outStream: FileOutputStream?, cipher: Cipher?) {
        if (inStream != null && outStream != null) {
            try {
                val decryptedDataFinal = cipher!!.doFinal()
                if (decryptedDataFinal != null) {
                    outStream.write(decryptedDataFinal)
                }
                Log.d(" #FileDownloadTask ","final chunk decrypt file write.")
            } catch (e: NullPointerException) {
                Log.e(" #FileDownloadTask ","final chunk decrypt exception null pointer $e")
            } catch (e: Exception) {
                Log.e(" #FileDownloadTask ","final chunk decrypt exception $e")
            }

            inStream.close()
            outStream.flush()
            outStream.close()
        }

    }

    /**
     * A missing entry counts as cancelled, as does a cancelled future or a set flag.
     */
    private fun isTaskCancelled(taskId: String): Boolean {
        return (!taskHashMap.containsKey(taskId) || taskHashMap[taskId]!!.future.isCancelled || taskHashMap[taskId]!!.isCancelled)
    }

    /**
     * True when either the counter is zero or the map is empty. While requestDownloadUrl is still
     * waiting, the counter is already 1 but the map has no entry yet, so this reports no active
     * tasks.
     */
    private fun hasNoActiveTasks(): Boolean {
        return activeTaskCount.get() == 0 || taskHashMap.isEmpty()
    }

    /**
     * Linear scan of the queue by string equality.
     */
    private fun isTaskInCancelledQueue(taskId: String): Boolean {
        for (cancelledTaskId in cancelledTasks) {
            if (cancelledTaskId == taskId) {
                return true
            }
        }
        return false
    }

    /**
     * Makes a downloaded file visible in shared media. It returns early for missing files or
     * private storage. Files already under the app's external media folder are only scanned; other
     * files are copied into a MediaStore collection chosen by message type. All failures are
     * logged rather than thrown.
     */
    private fun insertIntoMediaStore(
        message: Message,
        file: File
    ) {
        try {
            if (!file.exists()) {
                LogMessage.d(" #FileDownloadTask ","File not available for Media Scan.")
                return
            }
            if (ChatManager.isPrivateStorageEnable()) {
                return
            }

            val dirMediaLocation = MediaUtils.getfileDownloadExternalStorageMediaDirectory(this).toString() +
                    File.separator + MediaUtils.getMediaFolderName() + File.separator
            // The path check is a substring match on the absolute path.
            if (file.absolutePath.contains(dirMediaLocation)) {
                MediaScannerConnection.scanFile(applicationContext, arrayOf(file.absolutePath), null, null)
                return
            }

            val msgType = message.msgType

            // Context
            val context = applicationContext
            val contentResolver = context.contentResolver

            // Media content table to save files to
            var contentUri: Uri?

            // Create a new Media File Metadata Entry
            val newFile = ContentValues()

            // Type of file
            var type = "${message.msgType}/${getFileExtension(file)}"

            // Title of the file
            val name = file.name

            // Sub folder Name
            val subDirName = MediaUtils.getMediaFolderName()

            // The MIME value is built as message type plus lowercase extension; for example, type
            // video with clip.MP4 gives video/mp4. Types other than image, audio, video and file
            // insert nothing.
            when (msgType) {
                // Image: copied into the image collection here, not below
                "image" -> {
                    // VOLUME_EXTERNAL_PRIMARY exists from Q on, so older releases use the legacy
                    // external content URI.
                    val imageContentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    } else {
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }

                    newFile.apply {
                        put(MediaStore.Images.Media.MIME_TYPE, type)
                        put(MediaStore.Images.Media.DISPLAY_NAME, name)

                        // On Q and above, IS_PENDING set to 1 keeps the new row hidden from other
                        // apps until the copy completes. RELATIVE_PATH places it under Pictures in
                        // the media subfolder.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            put(MediaStore.Images.Media.IS_PENDING, 1)
                            put(
                                MediaStore.Images.Media.RELATIVE_PATH,
                                Environment.DIRECTORY_PICTURES + "/" + subDirName
                            )
                        }
                    }
                    // insert can return null, in which case the !! below throws and the inner
                    // catch prints the trace.
                    val imageUri = contentResolver.insert(imageContentUri, newFile)

                    try {
                        val out = contentResolver.openOutputStream(imageUri!!)
                        FileInputStream(file).use { input -> input.copyTo(out!!) }
                        out!!.close()

                        // Clears IS_PENDING after the copy so the image becomes visible. This
                        // applies only on Q and above, where the flag was set.
                        newFile.clear()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            newFile.put(MediaStore.Images.Media.IS_PENDING, 0)
                            contentResolver.update(imageUri, newFile, null, null)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The image was copied in this branch, so the shared copy block below is
                    // skipped.
                    contentUri = null
                }

                // Audio
                "audio" -> {
                    // Audio file Content uri
                    contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    } else {
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }

                    newFile.apply {
                        put(MediaStore.Audio.Media.MIME_TYPE, type)
                        put(MediaStore.Audio.Media.DISPLAY_NAME, name)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            put(MediaStore.Audio.Media.IS_PENDING, 1)
                            put(
                                MediaStore.Audio.Media.RELATIVE_PATH,
                                Environment.DIRECTORY_MUSIC + "/" + subDirName
                            )
                        }
                    }
                }

                // Video
                "video" -> {
                    contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    } else {
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    }
                    newFile.apply {
                        put(MediaStore.Video.Media.MIME_TYPE, type)
                        put(MediaStore.Video.Media.DISPLAY_NAME, name)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            put(MediaStore.Video.Media.IS_PENDING, 1)
                            put(
                                MediaStore.Video.Media.RELATIVE_PATH,
                                Environment.DIRECTORY_MOVIES + "/" + subDirName
                            )
                        }
                    }
                }

                // Files
                "file" -> {
                    contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    } else {
                        // Before Q, the files collection is addressed by the external volume name.
                        MediaStore.Files.getContentUri("external")
                    }

                    newFile.apply {
                        put(MediaStore.Files.FileColumns.MIME_TYPE, type)
                        put(MediaStore.Files.FileColumns.DISPLAY_NAME, name)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            put(MediaStore.Files.FileColumns.IS_PENDING, 1)
                            put(
                                MediaStore.Files.FileColumns.RELATIVE_PATH,
                                Environment.DIRECTORY_DOCUMENTS + "/" + subDirName
                            )
                        }
                    }
                }

                else -> {
                    contentUri = null
                }
            }
            // Shared copy path for audio, video and file rows. It uses file channels instead of
            // the stream copy used for images.
            if (contentUri != null) {
                val uri = contentResolver.insert(contentUri, newFile)

                try {
                    // Opens the new row for writing. A null URI makes the !! throw, which the
                    // outer catch logs.
                    val parcelFileDescriptor = contentResolver.openFileDescriptor(uri!!, "w")

                    parcelFileDescriptor.use { output ->
                        FileInputStream(file).use { input ->
                            FileOutputStream(output!!.fileDescriptor).use { outputStream ->
                                // Copying streams
                                input.channel.use { inputChannel ->
                                    outputStream.channel.use { outputChannel ->
                                        inputChannel.transferTo(0, inputChannel.size(), outputChannel)
                                    }
                                }
                            }
                        }
                    }

                    // Same pending-flag release as for images, applied to the inserted audio,
                    // video or file row.
                    newFile.clear()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        newFile.put(MediaStore.Files.FileColumns.IS_PENDING, 0)
                        contentResolver.update(uri, newFile, null, null)
                    }
                } catch (e: IOException) {
                    LogMessage.e(" #FileDownloadTask ","Media File Insertion IOException $e")
                }
            }
            LogMessage.d(" #FileDownloadTask ","Media File Insertion Completed..")
        } catch (e: Exception) {
            LogMessage.e(" #FileDownloadTask ","Media File Insertion exception $e")
        }
    }

    /**
     * Each emission marks a reconnect, posts a foreground restart 2000 ms later if tasks remain,
     * and then handles the new state.
     */
    private fun observeNetworkConnection() {
        ChatManager.getNetworkConnection()?.observe(this) { isConnected: Boolean ->
            networkReconnected = true
            networkHandler.postDelayed({ if (!hasNoActiveTasks()) startForegroundService2() }, 2000)
            onNetworkChanged(isConnected)
        }
    }

    /**
     * Used when no decryption is needed. For a task that is not cancelled, it records the local
     * path, reports completion with listener code 4, broadcasts the path and inserts the file into
     * MediaStore. A cancelled or removed task returns false, which makes writeResponseBody take
     * its failure path.
     */
    private fun onDownloadCompleted(message: Message, taskIdMessage: String, currentOutputFile: File): Boolean {
        if (!isTaskCancelled(taskIdMessage)) {
            message.getMessageDetail().media.localPath = currentOutputFile.absolutePath
            mediaOperationsInterface!!.mediaCompletionListener.onMediaOperationCompleted(
                message,
                message.getMessageDetail(),
                4
            )
            broadcastDownloadResponse(taskIdMessage, currentOutputFile.absolutePath)
            insertIntoMediaStore(message, currentOutputFile)
            return true
        }
        return false
    }

    /**
     * Starts this service as a foreground service on O and above, then immediately calls
     * showDownloadProgressNotification. That method calls startForeground, which Android requires
     * soon after startForegroundService. Refusals are logged and otherwise ignored.
     */
    private fun startForegroundService2() {
        try {
            val serviceIntent = Intent(applicationContext, MediaDownloadService::class.java)
            LogMessage.d(" #FileDownloadTask ", "Is Service running in foreground? $isForegroundRunning")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    startForegroundService(serviceIntent)
                    showDownloadProgressNotification()
                } catch (e: SecurityException) {
                    LogMessage.e(" #FileDownloadTask ", "StartForground Exception $e")
                } catch (e: ForegroundServiceStartNotAllowedException) {
                    LogMessage.e(" #FileDownloadTask ", "StartForground Exception $e")
                }
            } else {
                startService(serviceIntent)
            }
        } catch (e: Exception) {
            LogMessage.e(" #FileDownloadTask ", "service start exception $e")
        }
    }

    /**
     * isCancelled is the flag the running coroutines poll. future.isCancelled only turns true if
     * the future is cancelled before its quick run() finishes.
     */
    inner class RequestObject(var future: Future<*>, var message: Message, var isCancelled: Boolean)

    /**
     * For a sender, gives Sent, or .Sent when gallery saving is off. For a receiver with media
     * folder M and category Images, gives M Images, or .M Images when gallery saving is off.
     */
    private fun getMediaFolderPath(isSender: Boolean, fileCategoryName: String): String {
        val mediaLocation: String
        mediaLocation = if (isSender) {
            "Sent"
        } else {
            MediaUtils.getMediaFolderName()
        }
        return if (!SettingsUtil().shouldSaveToGallery()) {
            if (isSender) {
                ".$mediaLocation"
            } else {
                ".$mediaLocation $fileCategoryName"
            }
        } else {
            if (isSender) {
                mediaLocation
            } else {
                "$mediaLocation $fileCategoryName"
            }
        }
    }

    private fun readResponseBytes(response: Response<ResponseBody>?): ByteArray {
        return response!!.body()!!.bytes()
    }

    /**
     * Returns null when the file key is null or empty or cipher setup fails, and decryptLargeFile
     * then leaves the file as downloaded. The key is passed through getSHA256 with length 32, and
     * the IV comes from the i_vector preference.
     */
    private fun buildDecryptCipher(message: Message): Cipher? {
        val fileKey = message.msgBody.media.fileKey
        if (fileKey != null) {
            try {
                if (fileKey.isNotEmpty()) {
                    val fileCryptLib = FileCryptLib()
                    val aesKey = fileCryptLib.getSHA256(fileKey, 32)

                    return fileCryptLib.decryptFile(aesKey, Prefs.getString("i_vector"))
                }
            } catch (e: Exception) {
                LogMessage.e(" #FileDownloadTask ", e.toString())
            }
        }
        return null
    }

    /**
     * Opens the output in append mode, so a resumed large download continues after the bytes
     * already on disk. Only NoSuchMethodError is caught here; other exceptions reach the catch in
     * downloadLargeFile.
     */
    private fun getMediaFilePathAndStream(message: Message, taskIdMessage: String): Pair<FileOutputStream?, File?> {
        var outputFile: File? = null
        var fout: FileOutputStream?
        try {
            outputFile = getDownloadFile(message.msgBody.messageType, message, taskIdMessage)
            val fl = outputFile?.length()
            LogMessage.d(" #FileDownloadTask ", "filesize $fl originalFileSize ${message.msgBody.media.fileSize}")

            fout = FileOutputStream(
                outputFile,
                true
            )
        } catch (e: NoSuchMethodError) {
            LogMessage.e(" #FileDownloadTask ", "File Ouput Path Exception $e")
            fout = null
        }
        LogMessage.d(" #FileDownloadTask ", "file path---${outputFile?.path}")
        return Pair(fout, outputFile)
    }

    /**
     * Reports the start, moves the service to the foreground, checks free space for the full file
     * size, then branches on the message's large-file flag. Failing the space check reports
     * listener code 8 and undoes the increment made by downloadMediaFile.
     */
    private fun startDownload(messageObj: Message, taskIdMessage: String) {
        mediaOperationsInterface!!.mediaCompletionListener.onMediaBeginDownload(messageObj)
        startForegroundService2()
        isLargeFile = messageObj.msgBody.media.isLargeFile
        LogMessage.d(" #FileDownloadTask ", "Download Started isLargeFile $isLargeFile")
        if (!MemoryInfoHelper.isDownloadStorageAvailable(messageObj.msgBody?.media?.fileSize ?: 0L)) {
            Log.e(" #FileDownloadTask ", "Device Storage Not Available so Download Cancelled..")
            mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadCancel(messageObj, messageObj.getMessageDetail(), 8)
            activeTaskCount.decrementAndGet()
            stopServiceIfIdle()
            return
        }
        if (isLargeFile) {
            startDownloadFromUrl(messageObj, taskIdMessage)
        } else {
            downloadSmallFile(messageObj, taskIdMessage)
        }
        // Recorded after the download is dispatched, so the notification below can attach its
        // intent action.
        lastChatUser = messageObj.chatUser
        if (!isForegroundRunning) {
            updateNotificationState()
        }
    }

    /**
     * The RequestObject is stored after submit. The runnable reaches taskHashMap only from inside
     * its IO coroutine.
     */
    private fun downloadSmallFile(messageObj: Message, taskIdMessage: String) {
        try {
            val downloadFileTask = DownloadSmallMediaFileRunnable(taskIdMessage, messageObj)
            val future = executorService!!.submit(downloadFileTask)
            taskHashMap[taskIdMessage] = RequestObject(future, messageObj, false)
            taskUserHashMap[taskIdMessage] = messageObj.chatUser!!
        } catch (e: Exception) {
            LogMessage.e(" #FileDownloadTask ", "Small File Download Exception $e")
        }
    }

    /**
     * A null file or a failed delete is silently ignored.
     */
    private fun deleteFile(file: File?) {
        file?.let {
            if (it.delete()) {
                LogMessage.d(TAG, "deleteFile: Success")
            }
        }
    }

    /**
     * Returns only when both stream and file are non-null, the task entry exists and the file
     * still exists on disk. Otherwise it reports a cancel with listener code 5, sets the flag and
     * throws FlyException with code 808.
     */
    private fun checkOutputFile(output: Pair<FileOutputStream?, File?>, taskIdMessage: String, messageObj: Message) {
        if (output.first != null && output.second != null && taskHashMap.containsKey(taskIdMessage)) {
            if (output.second!!.exists()) {
                return
            }
            mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadCancel(messageObj, messageObj.getMessageDetail(), 5)
            taskHashMap[taskIdMessage]!!.isCancelled = true
            throw FlyException("Media download output File Not Found", 808)
        }
        LogMessage.d(" #FileDownloadTask ", "Media File ouput values null..")
        mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadCancel(messageObj, messageObj.getMessageDetail(), 5)
        taskHashMap[taskIdMessage]!!.isCancelled = true
        throw FlyException("Media download output File Exception", 808)
    }

    /**
     * Reuses the URL response cached on the message when it parses. An unparsable or absent cache
     * triggers a fresh URL request. Any exception cancels the task and undoes its count.
     */
    private fun startDownloadFromUrl(messageObj: Message, taskIdMessage: String) {
        try {
            if (messageObj.msgBody.media.downloadUrlRequestResponse != null) {
                if (messageObj.msgBody.media.downloadUrlRequestResponse.isNotEmpty()) {
                    LogMessage.d(" #FileDownloadTask ", "onResume Large File Download Started...")
                    val downloadRequestModel = parseDownloadResponse(messageObj.msgBody.media.downloadUrlRequestResponse)
                    if (downloadRequestModel != null) {
                        downloadLargeFile(messageObj, taskIdMessage, downloadRequestModel.data!!)
                    } else {
                        requestDownloadUrl(messageObj, taskIdMessage)
                    }
                    return
                }
            }
            requestDownloadUrl(messageObj, taskIdMessage)

        } catch (e: Exception) {
            LogMessage.e(" #FileDownloadTask ", "File Download Url getting Exception $e")
            mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadCancel(messageObj, messageObj.getMessageDetail(), 5)
            activeTaskCount.decrementAndGet()
            stopServiceIfIdle()
        }
    }

    /**
     * A non-blank file key sends the file through small-file decryption; otherwise the file is
     * completed as downloaded.
     */
    private fun handleDownloadedFile(messageObj: Message, taskIdMessage: String, currentOutputFile: File): Boolean {
        return if (!messageObj.getMessageDetail().media.fileKey.isNullOrBlank()) {
            decryptSmallFile(messageObj, taskIdMessage, currentOutputFile)
        } else {
            onDownloadCompleted(messageObj, taskIdMessage, currentOutputFile)
        }
    }

    /**
     * Decrypts the downloaded file into a new file with a time-stamped name, deletes the encrypted
     * source, then records the path, reports completion, broadcasts and adds the file to
     * MediaStore. With a null cipher the downloaded file is published directly. Storage shortage
     * or a flagged failure throws FlyException, which callers turn into cancel handling.
     */
    private fun decryptLargeFile(messageObj: Message, taskIdMessage: String, currentOutputFile: File, cipher: Cipher?): Boolean {
        LogMessage.d(" #FileDownloadTask ", "Media File Save Started $taskIdMessage file size ${currentOutputFile.length()}")
        var decryptedOutput: File? = currentOutputFile
        if (cipher != null) {
            if (!MemoryInfoHelper.isDownloadStorageAvailable(messageObj.msgBody.media.fileSize)) {
                LogMessage.e(" #FileDownloadTask ", "Device Storage Not Available for Decryption Process..")
                mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadCancel(messageObj, messageObj.getMessageDetail(), 8)
                throw FlyException("Device Storage Not Available for Decrypt Process", 801)
            }
            var inputStream: FileInputStream? = null
            var outputStream: FileOutputStream? = null
            decryptedOutput = null
            try {
                var messageSize = ByteArrayOutputStream()
                // The task id must contain a dot; otherwise substring throws and the catch below
                // marks the task cancelled. For example, abc.mp4 becomes abc, then the current
                // millis, then .mp4.
                val fileExtension = taskIdMessage.substring(taskIdMessage.indexOf("."))
                val decryptedTaskId = taskIdMessage.substring(0, taskIdMessage.indexOf(".")) + System.currentTimeMillis() + fileExtension
                decryptedOutput = getDownloadFile(messageObj.msgBody.messageType, messageObj, decryptedTaskId)
                inputStream = FileInputStream(currentOutputFile)
                outputStream = FileOutputStream(decryptedOutput)
                val buffer = ByteArray(1048576)
                var count = 0
                var actualReadSize = 0
                // Reads in 1048576-byte pieces and collects them until exactly 5242880 bytes are
                // buffered, then passes them to cipher.update. For 12000000 bytes with full reads,
                // two 5242880-byte updates run, and the remaining 1514240 bytes go through update
                // at end of file. finishDecryption then calls doFinal.
                while (count != -1) {

                    if (isChunkDownloadCancelled(taskIdMessage)) {
                        LogMessage.e(" #FileDownloadTask ", "Media decryption Process Chunk Download Cancelled..")
                        mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadCancel(messageObj, messageObj.getMessageDetail(), 5)
                        // Cancels the future with interruption as well as stopping this loop.
                        taskHashMap[taskIdMessage]!!.future.cancel(true)
                        break
                    }
                    count = inputStream.read(buffer)
                    if (count == -1) {
                        LogMessage.d(" #FileDownloadTask ", "Last Chunk Checking... $count")
                        if (messageSize.toByteArray().size > 0) {
                            LogMessage.d(" #FileDownloadTask ", "Last Chunk Checking chunkByteArrayOutputStream writting... ${messageSize.toByteArray().size} bytesWriteData $actualReadSize")
                            outputStream.write(cipher.update(messageSize.toByteArray(), 0, actualReadSize))
                        }
                        break
                    }
                    actualReadSize += count
                    LogMessage.d(" #FileDownloadTask ", "Media decryption Processing readed Data.. $actualReadSize Src file size ${currentOutputFile.length()}")
                    messageSize.write(buffer, 0, count)
                    LogMessage.d(" #FileDownloadTask ", "chunkByteArrayOutputStream writting... ${messageSize.toByteArray().size} file decrypt buffer size 5242880")
                    if (messageSize.toByteArray().size == 5242880) {
                        LogMessage.d(" #FileDownloadTask ", "decryption writting... ${messageSize.toByteArray().size}")
                        val output = cipher.update(messageSize.toByteArray(), 0, actualReadSize)
                        outputStream.write(output)
                        messageSize = ByteArrayOutputStream()
                        actualReadSize = 0
                    }
                }
            } catch (e: NoSuchMethodError) {
                LogMessage.e(" #FileDownloadTask ", "File Download Decryption Output Path Exception $e")
                taskHashMap[taskIdMessage]!!.isCancelled = true
            } catch (e: Exception) {
                LogMessage.e(" #FileDownloadTask ", "File Download Decryption Failed Exception $e")
                taskHashMap[taskIdMessage]!!.isCancelled = true
                e.printStackTrace()
            } finally {
                LogMessage.d(" #FileDownloadTask ", "File Download Decryption Process Closed")
                finishDecryption(inputStream, outputStream, cipher)
            }
            // Either a caught exception or an earlier flag set elsewhere ends here. The partial
            // decrypted file is deleted and a cancel is reported before the throw.
            if (taskHashMap[taskIdMessage]!!.isCancelled) {
                deleteFile(decryptedOutput!!)
                mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadCancel(messageObj, messageObj.getMessageDetail(), 5)
                throw FlyException("Media Decryption Error", 801)
            }
            deleteFile(currentOutputFile)
        }
        // Without a cipher, decryptedOutput is still the downloaded file itself, so that path is
        // published unchanged.
        messageObj.getMessageDetail().media.localPath = decryptedOutput!!.absolutePath
        mediaOperationsInterface!!.mediaCompletionListener.onMediaOperationCompleted(
            messageObj,
            messageObj.getMessageDetail(),
            4
        )
        broadcastDownloadResponse(taskIdMessage, decryptedOutput.absolutePath)
        insertIntoMediaStore(messageObj, decryptedOutput)
        return true
    }

    /**
     * Reads the whole file into memory, decrypts it with FileEncryptDecryptLib and overwrites the
     * same file in place, then completes it. If any step throws, it retries the file as a streamed
     * decryption through decryptLargeFile, and returns false if that also fails.
     */
    private fun decryptSmallFile(messageObj: Message, taskIdMessage: String, currentOutputFile: File): Boolean {
        return try {
            LogMessage.d(" #FileDownloadTask ", "Small Media File Decryption Started.. file path ${currentOutputFile.absolutePath}")
            val fileCryptLib = FileEncryptDecryptLib()
            var fis = FileInputStream(currentOutputFile)
            // The array is sized from the file length converted to Int, so the whole file is held
            // in memory at once.
            val byteArray = ByteArray(currentOutputFile.length().toInt()) // Create a byte array to hold the file's contents
            fis.use { it.read(byteArray) } // Read the file's contents into the byte array
            val keyString = messageObj.getMessageDetail().media.fileKey
            val aesKey = fileCryptLib.getSHA256(keyString, 32)
            val decryptedByteArray: ByteArray = fileCryptLib.decryptFile(byteArray, aesKey, Prefs.getString("i_vector"))
            val fos = FileOutputStream(currentOutputFile)
            fos.use { it.write(decryptedByteArray) }
            fis.close()
            fos.close()
            LogMessage.d(" #FileDownloadTask ", "Small Media File Decryption Success..")
            onDownloadCompleted(messageObj, taskIdMessage, currentOutputFile)
        } catch (e: Exception) {
            LogMessage.e(" #FileDownloadTask ", "Small Media File Decryption Exception $e")
            try {
                val cipher: Cipher? = buildDecryptCipher(messageObj)
                decryptLargeFile(messageObj, taskIdMessage, currentOutputFile, cipher)
            } catch (e: Exception) {
                LogMessage.e(" #FileDownloadTask ", "small file to large File Decryption Exception $e")
                false
            }
        }

    }

    /**
     * Removes the task and sends the broadcast, then decrements the counter and stops the service
     * if idle. An empty path while offline returns without touching anything, which leaves the
     * task in place for pause and resume. A task whose future is cancelled, or that is already
     * removed, also returns early.
     */
    private fun broadcastDownloadResponse(mediaDownloadTaskId: String, downloadedPath: String) {
        if (downloadedPath == "" && !AppUtils.isNetConnected(applicationContext)) {
            return
        }
        if (!taskHashMap.containsKey(mediaDownloadTaskId) || taskHashMap[mediaDownloadTaskId]!!.future.isCancelled) {
            return
        }

        if (!taskHashMap.containsKey(mediaDownloadTaskId) || taskHashMap[mediaDownloadTaskId]!!.future.isCancelled || isTaskInCancelledQueue(
                mediaDownloadTaskId
            )) {
            taskHashMap.remove(mediaDownloadTaskId)
            taskUserHashMap.remove(mediaDownloadTaskId)
            return
        }

        // Clears any leftover cancel record so the same id can be downloaded again later.
        if (cancelledTasks.contains(mediaDownloadTaskId)) {
            cancelledTasks.remove(mediaDownloadTaskId)
        }
        taskHashMap.remove(mediaDownloadTaskId)
        taskUserHashMap.remove(mediaDownloadTaskId)
        Log.d(TAG, "Broadcast response: $mediaDownloadTaskId $downloadedPath")
        val intent = Intent(ACTION_DOWNLOAD_BROADCAST)
        intent.putExtra(DOWNLOAD_DATA_EXTRA, downloadedPath)
        intent.putExtra(DOWNLOAD_ID_DATA_EXTRA, mediaDownloadTaskId)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        activeTaskCount.decrementAndGet()
        stopServiceIfIdle()
    }

    /**
     * Applies the usual error handling. Unless the code is 404 or 403, which triggers a URL
     * refresh, it also ends the task through a broadcast with an empty path.
     */
    private fun handleChunkError(message: Message, taskIdMessage: String, errorCode: Int) {
        handleDownloadError(message, taskIdMessage, errorCode)
        if (errorCode != 404 && errorCode != 403) {
            broadcastDownloadResponse(taskIdMessage, "")
        }
    }

    /**
     * Also reports cancellation when the media upload helper says the message no longer exists.
     * The task entry must exist, because the !! throws otherwise.
     */
    private fun isChunkDownloadCancelled(taskIdMessage: String): Boolean {
        return (taskHashMap[taskIdMessage]!!.future.isCancelled || taskHashMap[taskIdMessage]!!.isCancelled ||
                !mediaOperationsInterface!!.mediaUploadHelper.isMediaMessageExist())
    }

    /**
     * For example, a received video under store path P with media folder M gives P, then Video, a
     * separator, and M Videos. Unknown types leave the path empty.
     */
    private fun getMediaFilePath(type: String, storePath: String, messageObj: Message): String {
        var out = ""
        if (type.equals("image", ignoreCase = true)) {
            out = storePath + "Image" + File.separator + getMediaFolderPath(
                messageObj.isSender!!,
                "Images"
            )
        } else if (type.equals("audio", ignoreCase = true)) {
            out = storePath + "Audio" + File.separator + getMediaFolderPath(messageObj.isSender!!, "Audio")
        } else if (type.equals("video", ignoreCase = true)) {
            out = storePath + "Video" + File.separator + getMediaFolderPath(
                messageObj.isSender!!,
                "Videos"
            )
        } else if (type.equals("file", ignoreCase = true)) {
            out = storePath + "File" + File.separator + getMediaFolderPath(messageObj.isSender!!, "Files")
        }
        // Adds a .nomedia file for a sender's folder or when private storage is on.
        if (messageObj.isSender!! || ChatManager.isPrivateStorageEnable()) {
            ConversationUtils.createDotNoMediaFile(out)
        } //check & create .nomedia file
        return out
    }

    /**
     * Returns null only when the missing parent directory cannot be created. The file itself is
     * not created here; opening a FileOutputStream on it creates it.
     */
    private fun prepareOutputFile(path: String, fileName: String): File? {
        val dir = File(path, fileName)
        val dirFile = dir.parentFile
        if (dirFile != null && !dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                return null
            }
            if (dirFile.name == "Sent") {
                File(path, ".nomedia")
            }
        }
        return dir
    }

    /**
     * Opens the output, chooses the resume offset, builds the cipher and starts the chunked
     * runnable. Any exception undoes the task's count and may stop the service.
     */
    private fun downloadLargeFile(messageObj: Message, taskIdMessage: String, downloadUrl: String = "") {
        try {
            val output = getMediaFilePathAndStream(messageObj, taskIdMessage)
            // A stored progress of 2097153, the last inclusive byte of the second chunk, resumes
            // at 2097154. An empty output file while the stored status is 5 or 3 resets the
            // progress to 0 and restarts from the first byte.
            val floorValue = if (messageObj.msgBody.media.downloadedDataTransferred != null) {
                if (messageObj.msgBody.media.downloadedDataTransferred > 0L) {
                    // An empty output file for a failed or cancelled download restarts from the beginning
                    if (output.second != null && output.second!!.length() == 0L &&
                        (messageObj.msgBody.media.mediaDownloadStatus == 5 || messageObj.msgBody.media.mediaDownloadStatus == 3)) {
                        mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadDecryptState(messageObj, "")
                        mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadDataTransfered(messageObj, 0L)
                        0L
                    } else {
                        messageObj.msgBody.media.downloadedDataTransferred + 1
                    }
                }
                else 0L
            } else 0L

            val cipher = buildDecryptCipher(messageObj)
            val downloadFileTask = DownloadLargeFileRequestRunnable(downloadUrl, taskIdMessage, messageObj, floorValue, output, cipher, 0, null, 0)
            val future = FutureTask(downloadFileTask, null)
            // The entry is stored before execute, so the runnable finds its flag from its first
            // check onwards.
            taskHashMap[taskIdMessage] = RequestObject(future, messageObj, false)
            taskUserHashMap[taskIdMessage] = messageObj.chatUser!!
            executorService!!.execute(future)
        } catch (e: Exception) {
            LogMessage.d(" #FileDownloadTask ", "Large File Download Exception $e")
            activeTaskCount.decrementAndGet()
            stopServiceIfIdle()
        }
    }

    /**
     * Fetches a fresh download URL in its own IO scope. On success it hands the serialized
     * response to the listener, which can cache it for startDownloadFromUrl on a later resume, and
     * starts the large download. HTTP failures, non-200 body status and thrown exceptions all
     * report a cancel and undo the count.
     */
    private fun requestDownloadUrl(messageObj: Message, taskIdMessage: String) {
        try {
            LogMessage.d(" #FileDownloadTask ", "File Download Url Initiated...")
            CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
                LogMessage.e(" #FileDownloadTask ", "File Download Url getting Exception $e")
                mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadCancel(messageObj, messageObj.getMessageDetail(), 5)
                activeTaskCount.decrementAndGet()
                stopServiceIfIdle()
            }).launch {
                val response = apiCalls!!.getMediaDownloadUrlRequest(messageObj.msgBody.media.fileUrl)
                // Requires both an HTTP 200 and a body status of 200 with non-null data.
                if (response.isSuccessful && response.code().toString() == "200") {
                    val downloadResponseModel = response.body()!!
                    if (downloadResponseModel.status != null && downloadResponseModel.status == Integer.parseInt("200") && downloadResponseModel.data != null) {
                        LogMessage.d(" #FileDownloadTask ", "File Download Url getting Success...")
                        val downloadResponse = Gson().toJson(response.body())
                        mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadUrlResponse(messageObj, downloadResponse)
                        downloadLargeFile(messageObj, taskIdMessage, downloadResponseModel.data!!)
                    } else {
                        LogMessage.e(" #FileDownloadTask ", "File Download Url getting Error...")
                        mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadCancel(messageObj, messageObj.getMessageDetail(), 5)
                        activeTaskCount.decrementAndGet()
                        stopServiceIfIdle()
                    }
                } else {
                    LogMessage.e(" #FileDownloadTask ", "File Download Url getting Error...")
                    mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadCancel(messageObj, messageObj.getMessageDetail(), 5)
                    activeTaskCount.decrementAndGet()
                    stopServiceIfIdle()
                }
            }

        } catch (e: Exception) {
            LogMessage.e(" #FileDownloadTask ", "File Download Url getting Exception $e")
            mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadCancel(messageObj, messageObj.getMessageDetail(), 5)
            activeTaskCount.decrementAndGet()
            stopServiceIfIdle()
        }
    }

    /**
     * Reports only while the network is up; offline failures are left to the pause branch of
     * handleDownloadError. A 404 or 403 hands the listener an empty URL response, and any other
     * code reports a cancel.
     */
    private fun handleDownloadFailure(messageObj: Message, taskIdMessage: String, response: Response<ResponseBody>?) {

        if (AppUtils.isNetConnected(applicationContext)) {
            LogMessage.d(" #FileDownloadTask ", "Media Download API Failure Response Code " + response!!.code())
            if (taskIdMessage.isNotEmpty() && (response.code() == 404 || response.code() == 403)) {
                mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadUrlResponse(messageObj, "")
            } else {
                mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadCancel(messageObj, messageObj.getMessageDetail(), 5)
            }
        }
    }

    /**
     * Has three outcomes. A flagged task with code 404 or 403 is removed and its URL requested
     * again, keeping its count. A flagged task while online is removed and its count dropped. Any
     * task while offline is queued as paused and flagged. Exceptions, such as a missing entry, are
     * only logged.
     */
    private fun handleDownloadError(messageObj: Message, taskIdMessage: String, errorCode: Int) {
        try {
            if (taskHashMap[taskIdMessage]!!.isCancelled && (errorCode == 404 || errorCode == 403)) {
                LogMessage.d(" #FileDownloadTask ", "File Download url Expired and task removed")
                taskHashMap.remove(taskIdMessage)
                taskUserHashMap.remove(taskIdMessage)
                if (cancelledTasks.contains(taskIdMessage)) {
                    cancelledTasks.remove(taskIdMessage)
                }
                requestDownloadUrl(messageObj, taskIdMessage)
            } else if (taskHashMap.containsKey(taskIdMessage) && taskHashMap[taskIdMessage]!!.isCancelled && AppUtils.isNetConnected(applicationContext)) {
                LogMessage.d(" #FileDownloadTask ", "File Download current task removed")
                activeTaskCount.decrementAndGet()
                taskHashMap.remove(taskIdMessage)
                taskUserHashMap.remove(taskIdMessage)
                cancelledTasks.remove(taskIdMessage)
                stopServiceIfIdle()
            } else if (taskHashMap.containsKey(taskIdMessage) && !AppUtils.isNetConnected(applicationContext)) { // internet disconnected in between download
                if (!pausedTasks.contains(taskIdMessage)) {
                    pausedTasks.add(taskIdMessage)
                }
                taskHashMap[taskIdMessage]!!.isCancelled = true
            }
        } catch (exception: Exception) {
            LogMessage.e(TAG, exception.toString())
        }
    }

    /**
     * Streams the small-file body into the output file, reporting progress after each read, then
     * decrypts or completes it. It returns the file path on success and an empty string otherwise.
     * Any failure deletes the file, reports completion with listener code 5 and passes code 0 to
     * handleDownloadError.
     */
    private fun writeResponseBody(taskIdMessage: String, body: ResponseBody?, messageObj: Message): String {
        Log.d(TAG, "file$taskIdMessage")
        if (!taskHashMap.containsKey(taskIdMessage) || taskHashMap[taskIdMessage]!!.future.isCancelled || taskHashMap[taskIdMessage]!!.isCancelled) {
            return ""
        }
        val imageTypeFolder = messageObj.msgBody.messageType
        val totalfileSize = messageObj.msgBody.media.fileSize!!.toFloat()
        Log.d(TAG, "downloadFile if")
        val currentOutputFile = getDownloadFile(imageTypeFolder, messageObj, taskIdMessage)
        if (body == null) return ""

        var inputStream: InputStream? = null
        try {
            inputStream = body.byteStream()
            // This opens the file without append, so small downloads always start again from byte
            // zero.
            FileOutputStream(currentOutputFile?.absolutePath).use { outputStream ->
                val buffer = ByteArray(1048576)
                var bytesRead: Long = 0
                while (true) {

                    val read = inputStream!!.read(buffer)
                    if (read == -1) {
                        break
                    }
                    Log.d(" #FileDownloadTask ", "read data: $read fileSize $totalfileSize")

                    refreshNotification()
                    outputStream.write(buffer, 0, read)
                    bytesRead += read
                    // Cancellation is checked after each written piece. The throw leads to the
                    // catch, which deletes the partial file.
                    if (isTaskCancelled(taskIdMessage)) {
                        outputStream.flush()
                        throw FlyException("Media download cancelled", 801)
                    }
                    mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadDataTransfered(messageObj, bytesRead)
                    mediaOperationsInterface!!.mediaCompletionListener.onMediaDownloadProgressChanged(messageObj, bytesRead, totalfileSize.toLong())
                }
                // Decryption and completion run while this stream is still open. A false result,
                // such as a cancelled task, is turned into an exception so the catch below cleans
                // up.
                if (!isTaskCancelled(taskIdMessage) && handleDownloadedFile(messageObj, taskIdMessage, currentOutputFile!!)) {
                    outputStream.flush()
                } else {
                    outputStream.flush()
                    throw FlyException("Media download cancelled", 801)
                }
            }

            return currentOutputFile!!.absolutePath
        } catch (e: Exception) {
            LogMessage.e(" #FileDownloadTask ", "File Write Exception $e")
            deleteFile(currentOutputFile!!)
            mediaOperationsInterface!!.mediaCompletionListener.onMediaOperationCompleted(
                messageObj,
                messageObj.getMessageDetail(),
                5
            )
            handleDownloadError(messageObj, taskIdMessage, 0)
        } finally {
            inputStream?.close()
        }
        return ""
    }

    /**
     * Tries the external media directory unless private storage is on, and falls back to the
     * external file directory when that gives no file. It returns null if both fail or an
     * exception is logged.
     */
    fun getDownloadFile(messageType: String, message: Message, fileName: String): File? {
        var outputFile: File? = null
        try {
            if (!ChatManager.isPrivateStorageEnable()) {
                val mediaPath = MediaUtils.getfileDownloadExternalStorageMediaDirectory(this).toString() + File.separator + MediaUtils.getMediaFolderName() + File.separator
                val path = getMediaFilePath(messageType, mediaPath, message)
                outputFile = prepareOutputFile(path, fileName)
            }
            if (outputFile == null) {
                val mediaPath = MediaUtils.getfileDownloadExternalStorageFileDirectory().toString() + File.separator + MediaUtils.getMediaFolderName() + File.separator
                val path = getMediaFilePath(messageType, mediaPath, message)
                outputFile = prepareOutputFile(path, fileName)
            }
        } catch (e: Exception) {
            LogMessage.e(" #FileDownloadTask ", "File Ouput Path Exception $e")
        }
        return outputFile
    }

    /**
     * Records the id so it cannot be restarted, then sets the flag and cancels the future with
     * interruption. Ids without an entry are ignored.
     */
    fun cancelTask(taskId: String) {
        Log.d(TAG, "cancelling media download task $taskId")
        if (taskHashMap.containsKey(taskId)) {
            if (!cancelledTasks.contains(taskId)) {
                cancelledTasks.add(taskId)
            }
            val task = taskHashMap[taskId]!!.future
            if (!task.isCancelled) {
                taskHashMap[taskId]!!.isCancelled = true
                task.cancel(true)
            }
        }
    }

    /**
     * For a tracked task whose future is not cancelled, queues the id as paused and sets the flag
     * so the running coroutine stops; retryPausedTasks can then restart it. If the future is
     * already cancelled, the id is treated as a cancel instead.
     */
    fun pauseDownloadFiles(messageId: String?) {
        if (messageId != null) {
            if (taskHashMap.containsKey(messageId)) {
                LogMessage.d(TAG, "#chat#group#media pause media download task $messageId")
                val task = taskHashMap[messageId]!!.future
                if (!task.isCancelled) {
                    LogMessage.d(TAG, "#chat#group#media pause media download task added")
                    if (!pausedTasks.contains(messageId)) {
                        pausedTasks.add(messageId)
                    }
                    taskHashMap[messageId]!!.isCancelled = true
                } else {
                    LogMessage.d(TAG, "#chat#group#media pause media download task cancel called")
                    cancelTask(messageId)
                }
            }
        }
    }

    /**
     * Entry point for clients. Ids already running or queued as cancelled are rejected with a log.
     * Otherwise the counter is incremented before startDownload, and the failure paths there
     * decrement it again.
     */
    fun downloadMediaFile(message: Message, taskId: String) {
        if (!taskHashMap.containsKey(taskId) && !isTaskInCancelledQueue(taskId)) {
            activeTaskCount.incrementAndGet()
            startDownload(message, taskId)
        } else {
            Log.e(" #FileDownloadTask ", "Media Download Task already Exist $taskId")
        }
    }

    /**
     * For a.tar.gz this returns gz. A leading-dot name such as .hidden, or a name ending in a dot,
     * returns null.
     */
    fun getFileExtension(file: File?): String? {
        if (file == null) {
            return null
        }
        val filename: String = file.name
        val dot = filename.lastIndexOf('.')
        return if (dot > 0 && dot < filename.length - 1) {
            filename.substring(dot + 1).lowercase(Locale.getDefault())
        } else null
    }
}

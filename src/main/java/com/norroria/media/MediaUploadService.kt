/*
 * Runs media uploads as a bound and started Android service that keeps a foreground notification
 * while work is pending. Callers queue a task through copyAndUploadMediaFile or uploadMediaFile.
 * The task's RequestObject goes into taskMap and its id is emitted on uploadChannel. The listener
 * started in onCreate then builds a chain of flows that copy, compress, encrypt, request an upload
 * URL and send the file; the stages mostly pass on the first UploadResult and close. Pause and
 * cancel both set RequestObject.isCancelled, which stages check before each step, while
 * pausedTaskIds holds paused ids for retryPausedUploads. sendUploadResponseBroadcast takes each
 * final result from the listener: it removes the task, broadcasts the outcome locally, lowers
 * activeUploadCount and stops the service once nothing is left.
 */
package com.norroria.media

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.norroria.AppUtils
import com.norroria.FlyExtensions
import com.norroria.R
import com.norroria.api.ChatManager
import com.norroria.api.utils.ImageUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flynetwork.ApiCalls
import com.norroria.flynetwork.model.media.MediaUploadModel
import com.norroria.flynetwork.model.media.MediaUploadRequestModel
import com.norroria.flynetwork.model.media.MediaUploadResponseModel
import com.norroria.TAG
import com.norroria.getTAG
import com.norroria.flycommons.FileEncryptDecryptLib
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.Prefs
import com.norroria.media.newfilecompression.controller.MediaController
import com.norroria.media.newfilecompression.helper.VideoEditedInfo
import com.norroria.utils.MediaUtils
import com.norroria.utils.VideoRecUtils
import com.norroria.views.CustomToast
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.webkit.MimeTypeMap
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import logging.ErrorLogger
import logging.TagMessageLogger

/**
 * As a LifecycleService it can observe LiveData with itself as owner. Registered on
 * ProcessLifecycleOwner, it tracks whether the app is in the foreground. As a CoroutineScope, the
 * launch calls in this class run on coroutineScope.
 */
class MediaUploadService : LifecycleService(), LifecycleObserver, CoroutineScope, FileUploadTask {

    /**
     * Set by callers through uploadTaskCancelListener. cancelRequest calls checkConversionCanceled
     * for small uploads, and cancelJobIfTaskCancelled clears the listener once it sees a cancelled
     * task.
     */
    interface MediaUploadTaskCancelListener {
        fun checkConversionCanceled(): Boolean
    }

    /**
     * Held in largeFilecancelListener. Of its methods, only cancelJob is called here, from
     * cancelRequest, when the task is a large-file upload or no small-file listener is set.
     */
    interface MediaUploadTaskListener {
        fun errorCode(errorCode: Int)
        fun fileTransferedData(uploadedFileTransferedDataSize: Long, uploadedFileProgressPercentage: Int)
        fun uploadTaskCancel(taskId: String): Boolean
        fun cancelJob()
    }
    /**
     * IO dispatcher with a SupervisorJob, so one failing upload coroutine does not cancel the
     * others. onDestroy cancels the whole scope, which stops every pending stage.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    lateinit var mContext: Context
    /**
     * cancelJobIfTaskCancelled cancels and clears this once it meets a cancelled task.
     */
    var job: Job? = null
    /**
     * cancelRequest cancels this only as the last fallback, when neither cancel listener applies.
     */
    var copyfileJob: Job? = null
    /**
     * Shared by all video compressions. cancelTask sets canceled, videoFileCompressAndUploadMedia
     * resets it before each run, and the compress listener reads it.
     */
    var videoEditedInfo: VideoEditedInfo? = null
    var uploadTaskCancelListener: MediaUploadTaskCancelListener? = null
    var largeFilecancelListener: MediaUploadTaskListener? = null
    /**
     * Number of accepted tasks not yet finished. copyAndUploadMediaFile and uploadMediaFile
     * increment it, only sendUploadResponseBroadcast decrements it, and isUploadCompleted and the
     * notification text read it. Retries do not count a task twice because a paused task never
     * reached the decrement.
     */
    private lateinit var activeUploadCount: AtomicInteger
    /**
     * True between a configuration change and the next bind, so onUnbind does not refresh the
     * notification while a client is only rebinding.
     */
    private var configurationChanging = false
    /**
     * App foreground flag driven by the process lifecycle events. Tasks added while it is false
     * refresh the notification at once.
     */
    private var inForeground = true
    private val binder = MediaUploadBinder()
    private lateinit var notificationManager: NotificationManager
    /**
     * Service type passed to startForeground on Q and later.
     */
    private val foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC

    // Task ids emitted here are picked up by the upload flow listener
    private val uploadChannel = MutableSharedFlow<String>(replay = 1)
    /**
     * With replay 1 and no extra buffer, emit suspends while the single collector still holds the
     * previous id, so every emit here runs in its own launched coroutine.
     */
    internal val uploadFlow: SharedFlow<String> = uploadChannel.asSharedFlow()

    /**
     * showRetryNotification sets this, and updateUploadNotification and
     * sendUploadResponseBroadcast clear it. While it is true, refreshForegroundState skips the
     * progress notification even when online.
     */
    var isRetryShown = false
    /**
     * Maps a task id to its state. A task is live while its id is here, and
     * sendUploadResponseBroadcast removes it.
     */
    internal lateinit var taskMap : ConcurrentHashMap<String, RequestObject>
    /**
     * Maps a task id to the progress text given with the task, empty when none was given. The
     * values are handed to mediaNotificationHelper on each notification update.
     */
    internal lateinit var taskUserMap: ConcurrentHashMap<String, String>
    /**
     * Latest progress text given by any task. Retries reuse it for every paused task.
     */
    private var uploadProgressText : String?=null
    /**
     * Ids passed to cancelTask. isTaskPaused searches this queue, so copyAndUploadMediaFile and
     * uploadMediaFile refuse these ids until sendUploadResponseBroadcast removes them.
     */
    private lateinit var cancelledTaskIds: Queue<String>
    /**
     * Ids paused through pauseUploadFiles, waiting for retryPausedUploads.
     */
    private lateinit var pausedTaskIds: Queue<String>

    companion object{
        internal val TAG = "MediaUploadService"

        // Used as the name of a boolean extra, not as an intent action. onStartCommand retries
        // paused uploads when the extra is true.
        const val ACTION_RETRY = "com.contusflysdk.media_upload_service.retry"
        // broadcast extra keys
        const val UPLOAD_DATA_EXTRA = "com.contusflysdk.media_upload__service_data_extra"
        const val UPLOAD_ID_DATA_EXTRA = "com.contusflysdk.ID_media_upload_service_data_extra"
        const val ENCRYPTION_KEY_DATA_EXTRA = "com.contusflysdk.key_media_upload_service_data_extra"

        // Local broadcast sent once per finished task, with the response, task id and encryption
        // key extras.
        const val ACTION_UPLOAD_BROADCAST = "com.contusflysdk.broadcast.media_upload_service"

        // Local broadcast carrying only the task id, sent when a task is queued.
        const val ACTION_BEGIN_UPLOAD_BROADCAST = "com.contusflysdk.broadcast.media_begin_upload_service"
    }

    /**
     * Taken from the SDK component in onCreate.
     */
    var apiCalls : ApiCalls? = null

    /**
     * Returned from onBind so that a client in the same process can call the service directly.
     */
    inner class MediaUploadBinder : Binder() {
        val service: MediaUploadService
            get() = this@MediaUploadService
    }

    /**
     * A bind ends any configuration change in progress.
     */
    override fun onBind(intent: Intent): IBinder =
        let { super.onBind(intent); configurationChanging = false; binder }

    override fun onRebind(intent: Intent) {
        super.onRebind(intent)
        configurationChanging = false
    }

    /**
     * Returning true makes the system call onRebind for later binds. After a real unbind, as
     * opposed to a configuration change, the notification is refreshed so pending uploads stay
     * visible.
     */
    override fun onUnbind(intent: Intent): Boolean =
        true.also {
            LogMessage.d(FlyExtensions.getTAG(this), "#chat#group#media onUnbind")
            if(!configurationChanging) {
                refreshForegroundState()
            }
        }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configurationChanging = true
    }

    /**
     * Every map, queue and counter the upload methods use is created here, so no task can be
     * queued before onCreate runs; only setProgress guards against that. The channel id created
     * here must match the one in notificationBuilder.
     */
    override fun onCreate() {
        super.onCreate()
        LogMessage.d(FlyExtensions.getTAG(this), "#chat#group#media onCreate")
        mContext=this
        // Observes app-level foreground and background events; onDestroy removes the observer
        // again.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        apiCalls = ChatManager.getSdkComponent().exposeApiCalls()
        activeUploadCount = AtomicInteger(0)
        taskMap = ConcurrentHashMap()
        taskUserMap = ConcurrentHashMap()
        cancelledTaskIds = ConcurrentLinkedQueue()
        pausedTaskIds = ConcurrentLinkedQueue()
        videoEditedInfo= VideoEditedInfo()

        // Initialize the NotificationManager for managing notifications
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // If the Android version is Oreo or above, create a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a notification channel with default importance
            val notificationChannel = NotificationChannel(
                "com.contusflysdk.MediaUpload_NotificationChannelID",
                "Upload media",
                NotificationManager.IMPORTANCE_DEFAULT
            )

            // Set the lock screen visibility for the notification channel
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
            // Disable the sound for the notification channel to avoid notification sounds
            notificationChannel.setSound(null, null)
            // Create the notification channel with the configured settings

            notificationManager.createNotificationChannel(notificationChannel)
        }
        // Both start after the maps exist because the network observer and the upload listener
        // read them.
        observeNetworkConnection()
        startUploadFlowListener()
    }

    /**
     * The collector takes the next id only after the whole flow for the current task completes, so
     * tasks run one at a time. Ids whose task has already left taskMap are skipped. With an input
     * path, the file goes through copy and compression first; without one, the helper's file is
     * uploaded as it is. Every final result is passed to sendUploadResponseBroadcast.
     */
    private fun startUploadFlowListener() {
        launch {
            uploadFlow.collect { taskId ->
                LogMessage.d(TAG, "executeMediaFileCopyProcess---- insidecollect")
                val requestObject = taskMap[taskId]
                if (requestObject != null) {
                    if (requestObject.inputPath != null) {
                        copyAndUploadMedia(taskId, requestObject).collect { sendUploadResponseBroadcast(it.taskId, it.responseData, it.encryptionKey) }
                    } else {
                        uploadMedia(taskId, requestObject.mediaUploadHelper).collect { sendUploadResponseBroadcast(it.taskId, it.responseData, it.encryptionKey) }
                    }
                }
            }
        }
    }

    /**
     * Marks the app as no longer in the foreground on the process-level destroy event.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onAppDestroyed(){
        inForeground = false
    }
    /**
     * Cancelling the scope also stops the upload listener and any stage still running.
     */
    override fun onDestroy() {
        super.onDestroy()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        coroutineScope.cancel()
    }

    /**
     * The retry extra runs retryPausedUploads only when online; otherwise a toast reports the
     * missing connection. START_NOT_STICKY means the system does not recreate the service by
     * itself after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId).also {
            if (intent != null) {
                if (intent.getBooleanExtra(ACTION_RETRY, false)) {
                    // Check if there is an active network connection
                    if (AppUtils.isNetConnected(this)) {
                        retryPausedUploads()
                    } else {
                        // Show a toast indicating no internet connection
                        CustomToast.show(
                            this,
                            getString(R.string.fly_error_msg_no_internet)
                        )
                    }
                }
            }
        }
        return Service.START_NOT_STICKY
    }

    /**
     * Removing from a ConcurrentLinkedQueue while iterating it is allowed, since its iterator is
     * weakly consistent. Each paused task still in taskMap is requeued: executeMediaFileCopy or
     * executeTask replaces its RequestObject with a fresh one and emits the id again.
     * activeUploadCount is not raised because the paused task was never counted down. Ids no
     * longer in taskMap are just dropped from the queue.
     */
    private fun retryPausedUploads() {
        for (taskId in pausedTaskIds) {
            if (taskMap.containsKey(taskId)) {
                LogMessage.d(" #FileUploadTask ", "network connected pausedTask Uploading Started...")
                val task = taskMap[taskId]
                // Clears the pause flag on the old object before the requeue replaces it.
                task!!.isCancelled = false
                val inputPath = task.inputPath
                if (inputPath != null) executeMediaFileCopy(
                    taskId, task.mediaType,
                    inputPath, uploadProgressText,
                    task.mediaUploadHelper
                ) else executeTask(taskId, task.mediaType, uploadProgressText, task.mediaUploadHelper)
            }
            pausedTaskIds.remove(taskId)
        }
        refreshForegroundState()
    }


    /**
     * Does nothing once uploads are complete. Otherwise, online with no retry shown gives the
     * progress notification, while offline or retry shown only sets the retry flag.
     */
    private fun refreshForegroundState(){
        if (isUploadCompleted().not()) {
        // Check if there is an active network connection
            if (AppUtils.isNetConnected(applicationContext) && !isRetryShown) {
                // If there is an internet connection and retry is not shown,
                // update the notification for media upload
                updateUploadNotification()
            } else {
                // If there is no internet connection or retry is shown,
                // mark the retry state as shown
                showRetryNotification()
            }
        }
    }

    /**
     * Marks the retry state as shown.
     */
    private fun showRetryNotification() {
            isRetryShown = true

    }

    /**
     * Utility method to update the notification message of upload media notification.
     */
    private fun updateUploadNotification( ) {
        // Also keeps the service in the foreground with the built notification. Example: 3 active
        // tasks at progress 45 give the plural text with "3" and the title followed by " (45%)"; 1
        // task at progress 0 gives the singular text and the plain title.
        isRetryShown = false
        val activeUploadCount = activeUploadCount.get()
        val progress = calculateOverallProgress()
        val contentTitle = getString(R.string.fly_info_msg_uploading)
        val contentText = if(activeUploadCount > 1)
            String.format(getString(R.string.fly_message_uploading_files),
                "$activeUploadCount")
        else String.format(getString(R.string.fly_message_uploading_file),
            "$activeUploadCount")


        val overallProgress = if (progress > 0) {
            "$contentTitle ($progress%)"
        } else {
            contentTitle
        }
        // notificationBuilder is a single lazily created instance, so each call overwrites the
        // values left by the previous one.
        getBuilder().apply {
            setContentText(contentText)
            setContentTitle(overallProgress)
            setStyle(
                NotificationCompat.BigTextStyle().bigText(overallProgress)
            )
            setProgress(100, progress, false )
            setWhen(System.currentTimeMillis())
        }
        // Lets the notification helper attach its intent action, given the progress texts of all
        // tasks.
        ChatManager.mediaNotificationHelper?.let {
            it.setMediaNotificationIntentAction(
                getBuilder(),
                taskUserMap.values.toList()
            )
        }
        // startForeground is given the same id every time, so the existing notification is updated
        // rather than a new one added.
        startForegroundNotification(getBuilder().build())
    }

    /**
     * Ignored when the id is already in taskMap or in cancelledTaskIds. A repeated call for one
     * task therefore neither counts it twice nor starts a second upload.
     */
    fun copyAndUploadMediaFile(taskId: String,type:String, inputPath : String,progressText: String?, mediaUploadHelper: MediaUploadHelper) {
        if(!taskMap.containsKey(taskId) && !isTaskPaused(taskId)){
            LogMessage.d(" #FileUploadTask ","copyAndUploadMediaFile--->executedcopyprocess")
            activeUploadCount.incrementAndGet()
            executeMediaFileCopy(taskId,type, inputPath,progressText,mediaUploadHelper)
            return
        }
        LogMessage.d(" #FileUploadTask ", "copyAndUploadMediaFile--->return due to taskid contains in hasmap")
    }

    /**
     * Same guard and count as copyAndUploadMediaFile, for tasks whose helper already holds the
     * file to send.
     */
    fun uploadMediaFile(taskId: String, type: String, progressText: String?, mediaUploadHelper: MediaUploadHelper) {
        if (!taskMap.containsKey(taskId) && !isTaskPaused(taskId)) {
            activeUploadCount.incrementAndGet()
            executeTask(taskId, type, progressText, mediaUploadHelper)
        }
    }

    /**
     * Order matters here. The foreground service starts first, and the RequestObject is stored
     * before the id is emitted so the listener finds it. A retried task passes through here again
     * and gets a fresh RequestObject whose isCancelled is false.
     */
    private fun executeMediaFileCopy(taskId: String, mediaType : String,inputPath: String,progressText: String?,mediaUploadHelper: MediaUploadHelper) {

        startUploadForegroundService()
        val requestObject = RequestObject(
           mediaUploadHelper, inputPath = inputPath,null,0,0,false,mediaType
        )
        taskMap[taskId] = requestObject
        taskUserMap[taskId] = progressText ?: ""
            // The text of the most recently added task becomes the shared uploadProgressText.
            uploadProgressText = progressText
        if (inForeground.not()) {

                refreshForegroundState()

        }
        //begin upload broadcast
        Intent(ACTION_BEGIN_UPLOAD_BROADCAST).apply {
            putExtra(UPLOAD_ID_DATA_EXTRA, taskId)
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(this)
        }
        // emit can suspend while the listener is busy, so it runs in its own coroutine and this
        // method returns at once.
        launch {
            LogMessage.d(" #FileUploadTask ","executeMediaFileCopyProcess---- launch coroutines")
            uploadChannel.emit(taskId)
        }

    }

    /*
    * Against the input file, this function looks for a file.
    */
    internal fun resolveUploadFile(mediaType: String, fileName: String): File? {
        var outputFile: File? = null
        try {
            // Looks first in the folder chosen by the storage setting, which is the public one
            // when private storage is off, and then in the private folder. Any exception is
            // logged, and whatever was found so far is returned, possibly null.
            val parentfile = getUploadParentPath(mediaType, !ChatManager.isPrivateStorageEnable())

            outputFile = ImageUtils.getUploadFile(parentfile, fileName)
            if (outputFile == null) {
                outputFile = ImageUtils.getUploadFile(getUploadParentPath(mediaType, false), fileName)
            }
        } catch (e: Exception) {
            ErrorLogger.log("file path get Exception ", e, " #FileUploadTask ")
        }
        return outputFile
    }

    /*
    * Returns the parent directory path of the uploaded files for the media type.
    */
    private fun getUploadParentPath(mediaType: String, isPublicDirectoryPath: Boolean): String {
        // Every branch passes the type string on unchanged, so unknown types use their own name as
        // the folder type too.
        return when (mediaType) {
            "video" -> VideoRecUtils.getSentUploadedFileParentPath("video", this, isPublicDirectoryPath)
            "image" -> VideoRecUtils.getSentUploadedFileParentPath("image", this, isPublicDirectoryPath)
            "audio" -> VideoRecUtils.getSentUploadedFileParentPath("audio", this, isPublicDirectoryPath)
            "file" -> VideoRecUtils.getSentUploadedFileParentPath("file", this, isPublicDirectoryPath)
            else -> VideoRecUtils.getSentUploadedFileParentPath(mediaType, this, isPublicDirectoryPath)
        }
    }

    internal fun getMediaEncryptPath(mediaType: String, fileName: String): String {
        return MediaUtils.getMediaEncryptPath(mediaType, fileName, this)
    }

    /**
     * Generate a new upload request when the old one expires.
     */
    private fun expireUploadUrlRequest(
        taskId: String,
        helper: MediaUploadHelper,
        retryCount: Int,
        retryDelayMillis: Long,
        retryDelayStep: Int
    ): Flow<UploadResult> = flow {
        // Waits retryCount times, each wait retryDelayStep longer than the last, and checks for
        // cancellation before each wait. Example: retryCount 3, retryDelayMillis 1000 and
        // retryDelayStep 500 wait 1000, 1500 and 2000 ms, 4500 ms in all, and then request a new
        // URL. A cancelled or unknown task emits an error result and ends the flow at once.
        // retryCount 0 requests the URL without waiting.
        var delayMillis = retryDelayMillis
        repeat(retryCount) {
            if (cancelJobIfTaskCancelled(taskId)) {
                emit(UploadResult(taskId, "", "", true))
                return@flow
            }
            delay(delayMillis)
            delayMillis += retryDelayStep
        }
        emitAll(regenerateUploadUrlRequest(taskId, helper))
    }

    /*
   * get the progress value for the each task id.
   *
      * @param taskId id of the requestObject
   *
   * */
    internal fun refreshUploadProgress(taskId: String){
        // Unknown ids are ignored; for known ids the helper computes its own progress value.
        if (taskMap.containsKey(taskId)) {
            val requestObject = taskMap[taskId]
            requestObject!!.mediaUploadHelper.getUploadProgressvalue()
        }
    }

    /**
     * Returns the processing progress of the last qualifying task met while iterating taskMap, not
     * a sum. A task qualifies while it is not cancelled, not in cancelledTaskIds and marked as
     * currently uploading. With no qualifying task the result is 0, which updateUploadNotification
     * shows as the plain title.
     */
    private fun calculateOverallProgress(): Int {
        var total = 0
        taskMap.forEach { (taskId, requestObject) ->
            if (requestObject != null && !requestObject.isCancelled && !isTaskPaused(taskId) && requestObject.isCurrentlyUploading) {
                total = requestObject.mediaProcessingProgressvalue
            }
        }

        return  total
    }

    /*
   * Utility method to update the each task progress value.
   *
   * @param fileName id of the requestObject
   * @param progress progress value
   *
   * */
    fun setProgress(fileName: String, progress: Int,  progressText : String?) {
        // The isInitialized check lets this run before onCreate without throwing. Each update
        // refreshes the notification, and the text given here becomes the shared progress text.
        if (this::taskMap.isInitialized && taskMap.containsKey(fileName)) {
            val requestObject = taskMap[fileName]
            requestObject!!.mediaProcessingProgressvalue = progress
            uploadProgressText = progressText
            refreshNotification()
        }
    }

    private fun refreshNotification() {
        refreshForegroundState()
    }


    /*
    * Returns whether all upload tasks are completed.
    *
    **/
    fun isUploadCompleted(): Boolean {
        // Either condition counts as done. For example, an empty taskMap with a count of 1 still
        // reports completion.
        return if (activeUploadCount.get() == 0 || taskMap.isEmpty()) {
           true
        } else false
    }

    fun isTaskCancelled(taskId: String): Boolean {
        // Starts as true, so an id not in taskMap counts as cancelled. A known task counts as live
        // only while isCancelled is false and its helper reports that the media message still
        // exists.
        var cancelled = true
        if (taskMap.containsKey(taskId)) {
            val requestObject = taskMap[taskId]
            if (!requestObject!!.isCancelled && requestObject.mediaUploadHelper.isMediaMessageExist()) {
                cancelled = false
            }
        }
        return cancelled
    }

    /**
     * Notification builder.
     */
    private val notificationBuilder by lazy {
    // Uses the channel id created in onCreate. The ongoing flag keeps the user from swiping the
    // notification away while uploads run.
    NotificationCompat.Builder(this@MediaUploadService, "com.contusflysdk.MediaUpload_NotificationChannelID")
        .setSound(null)
        .setOngoing(true)
            .setPriority(1)
        .setSmallIcon(R.mipmap.ic_notification_small)
        .setTicker(getString(R.string.fly_info_msg_uploading))
            .setWhen(System.currentTimeMillis())
    }
    private fun getBuilder(): NotificationCompat.Builder {
        return notificationBuilder
    }

    /**
     * Time of the last reconnect retry. onNetworkStateChanged uses it to ignore reconnects that
     * come within one second of it.
     */
    private var lastRetryTimeMillis: Long = 0L

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        LogMessage.d(" #FileUploadTask ","#chat#group#media onMoveToForeground")
        inForeground = true
    }

    /**
     * Refreshing here brings up the upload notification as soon as the app leaves the screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        LogMessage.d(" #FileUploadTask ","#chat#group#media onMoveToBackground")
        inForeground = false
        refreshForegroundState()
    }

    /*
    * Observe the network connection changes.
    *
    **/
    private fun observeNetworkConnection() {
        // Observed with the service as lifecycle owner, so updates stop when the service is
        // destroyed. A null connection source leaves the network unobserved.
        ChatManager.getNetworkConnection()?.observe(this) {
            onNetworkStateChanged(it)
        }
    }

    /*
    * Actions needs to perform based on the network connection state.
    *
    **/
    private fun onNetworkStateChanged(isConnected: Boolean) {
        // Example: connect events at 0 ms and 400 ms retry only once, and a third at 1500 ms
        // retries again. Going offline only sets the retry flag, which keeps
        // refreshForegroundState from showing progress until updateUploadNotification clears it.
        if (isUploadCompleted().not()) {
            if (isConnected) {
                if (System.currentTimeMillis() - lastRetryTimeMillis > 1000) {
                    lastRetryTimeMillis = System.currentTimeMillis()
                    LogMessage.d(FlyExtensions.getTAG(this), "#chat#group#media network connected retry uploads")
                    LogMessage.d(" #FileUploadTask ","network connected retry uploading....")
                    updateUploadNotification()
                    retryPausedUploads()
                }
            } else {
                LogMessage.d(" #FileUploadTask ","network not connected retry notification " +
                        "showing....")
                showRetryNotification()
            }
        }
    }

    internal fun recalculateUploadProgress(taskId :String) {
        if (taskMap.containsKey(taskId)) {
            val requestObject = taskMap[taskId]
            requestObject!!.mediaUploadHelper.uploadTotalProgressValueRecalculate()
        }
    }

    /**
     * Below Q the two-argument startForeground is used. From Q the service type is passed as well,
     * and the notification must then be non-null. Failures are logged, not thrown.
     */
    private fun startForegroundNotification(notification: Notification? = null) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                startForeground(4001, notification)
            } else startForeground(4001, notification!!, foregroundServiceType)
        }catch (ie : java.lang.Exception){
            LogMessage.e(" #FileUploadTask ", ie.toString())
        }
    }

    /**
     * Starts this same service through an intent so it keeps running after clients unbind. On O
     * and later, startForegroundService requires startForeground to follow soon, which
     * updateUploadNotification does right away.
     */
    private fun startUploadForegroundService(){
        try {
            val intent = Intent(this.applicationContext, MediaUploadService::class.java)
            LogMessage.d(FlyExtensions.getTAG(this), "#chat#group#media Is Service running in foreground? $inForeground")
           if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               LogMessage.d(" #FileUploadTask ", "#foreground service started. $inForeground")
               startForegroundService(intent)
               updateUploadNotification()
           } else startService(intent)

       }
        catch (e: Exception){
            ErrorLogger.log("Media upload service start Exception ",e," #FileUploadTask ")
        }
    }

    /**
     * Runs after each finished task. When nothing is left, it stops the service and removes the
     * notification; otherwise it refreshes the notification with the new count.
     */
    private fun stopServiceIfCompleted() {
        if (isUploadCompleted()) {
            LogMessage.d(" #FileUploadTask ", "Media upload service stopped..")
            stopForegroundService()
            stopSelf()
        } else {
            refreshNotification()
        }
    }

    /**
     * Both branches remove the notification together with the foreground state.
     */
    private fun stopForegroundService() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(Service.STOP_FOREGROUND_REMOVE)
            } else {
                stopForeground(true)
            }
        } catch (e: Exception) {
            ErrorLogger.log(" #avcall  stopforeground Exception ", e, FlyExtensions.getTAG(this))
        }
    }

    /**
     * Same steps as executeMediaFileCopy, but with no input path, which makes the listener upload
     * the helper's file directly.
     */
    private fun executeTask(taskId: String, mediaType : String, progressText: String?, mediaUploadHelper: MediaUploadHelper) {

        startUploadForegroundService()
        val requestObject = RequestObject(mediaUploadHelper,
            inputPath = null,null,0,0,false,mediaType)
        taskMap[taskId] = requestObject
        taskUserMap[taskId] = progressText ?: ""
            uploadProgressText = progressText
        if (inForeground.not()) {
            refreshForegroundState()
        }
                //begin upload broadcast
                Intent(ACTION_BEGIN_UPLOAD_BROADCAST).apply {
                    putExtra(UPLOAD_ID_DATA_EXTRA, taskId)
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(this)
                }
        launch {
            uploadChannel.emit(taskId)
        }

    }

    /**
     * Passes on whatever checkAndUploadFile emits for the task.
     */
    private fun uploadMedia(taskId: String, mediaUploadHelper: MediaUploadHelper): Flow<UploadResult> = flow {
        checkAndUploadFile(taskId, mediaUploadHelper).collect { emit(it) }
    }

    /**
     * isCurrentlyUploading is set before any work starts, so from here on cancelTask no longer
     * finishes the task at once but leaves it to the running stages. Files outside the upload
     * folders go through CopyAndUploadMedia; files already inside them go straight to the
     * compression check.
     */
    internal fun copyAndUploadMedia(taskId: String, requestObject: RequestObject): Flow<UploadResult> = flow {
        requestObject.isCurrentlyUploading = true
        if (isCopyNeeded(requestObject)) {
            emitAll(callbackFlow { CopyAndUploadMedia(this@MediaUploadService, taskId, requestObject).run(this) })
        } else {
            emitAll(checkCompressionAndUploadMedia(taskId, requestObject))
        }
    }

    internal fun checkCompressionAndUploadMedia(taskId: String, requestObject: RequestObject): Flow<UploadResult> =
        checkCompressionAndUploadMedia(requestObject, taskId)

    /**
     * Records the output path on the task before compression starts.
     */
    private fun compressImageAndUploadMedia(taskId: String, inputPath: String, outputPath: String, mediaUploadHelper: MediaUploadHelper): Flow<UploadResult> = flow {
        taskMap[taskId]?.outputPath = outputPath
        emitAll(callbackFlow { CompressImageAndUploadMedia(this@MediaUploadService, inputPath, outputPath, mediaUploadHelper, taskId).run(this) })
    }

    /**
     * Records the output path on the task, then hands both paths to the public
     * videoFileCompressAndUploadMedia in swapped order: its inputPath parameter receives
     * outputPath here, and its outputPath parameter receives inputPath.
     */
    private fun videoFileCompressAndUploadMedia(taskId: String, inputPath: String, outputPath: String, mediaUploadHelper: MediaUploadHelper): Flow<UploadResult> = flow {
        taskMap[taskId]?.outputPath = outputPath
        // The compressor reads its source from the last argument and writes the first.
        emitAll(videoFileCompressAndUploadMedia(taskId, mediaUploadHelper, outputPath, inputPath))
    }

    /**
     * Builds the encrypted-copy path from the input file's name and the task's media type ("file"
     * when the task is unknown). That path goes in as the filePath argument of
     * uploadMediaFileToApi.
     */
    private fun encryptSmallFileAndUploadMedia(taskId: String, mediaUploadHelper: MediaUploadHelper): Flow<UploadResult> = flow {
        val requestObject = taskMap[taskId]
        val fileName = File(requestObject?.inputPath ?: "").name
        emitAll(uploadMediaFileToApi(taskId, getMediaEncryptPath(requestObject?.mediaType ?: "file", fileName), mediaUploadHelper))
    }

    /**
     * A missing task or input path gives an error result at once.
     */
    private fun encryptLargeFileAndUploadMedia(taskId: String, mediaUploadHelper: MediaUploadHelper): Flow<UploadResult> = flow {
        val requestObject = taskMap[taskId]
        val inputPath = requestObject?.inputPath
        if (requestObject == null || inputPath == null) {
            emit(UploadResult(taskId, "", "", true))
        } else {
            emitAll(
                encryptLargeFileCompleteProcess(
                    taskId,
                    mediaUploadHelper,
                    isCopyNeeded(requestObject),
                    needsCompression(requestObject),
                    inputPath,
                    File(inputPath).name
                )
            )
        }
    }

    private fun encryptLargeFileCompleteProcess(
        taskId: String,
        mediaUploadHelper: MediaUploadHelper,
        isCopy: Boolean,
        isCompressed: Boolean,
        inputPath: String,
        fileName: String
    ): Flow<UploadResult> = flow {
        // Clears the helper's transfer and partial-encryption state so the upload starts from
        // zero.
        mediaUploadHelper.fileUploadedDataTransfer(0L, 0)
        mediaUploadHelper.setPartiallyUploadedFileEncryptState(
            ""
        )
        mediaUploadHelper.setFileTransferedDetails(0L, 0)
        // Copied or compressed files are read from the encrypted-copy path; others are read from
        // where they are. Example: an image named IMG_1.jpg already inside the upload folder is
        // read from inputPath, while photo.jpg from elsewhere uses getMediaEncryptPath("image",
        // "photo.jpg").
        val sourcePath = if (isCopy || isCompressed) {
            getMediaEncryptPath(taskMap[taskId]?.mediaType ?: "file", fileName)
        } else inputPath
        emitAll(uploadMediaFileToApi(taskId, sourcePath, mediaUploadHelper))
    }

    /**
     * Uploads the helper's file in one request; filePath is the encryption key sent with the result.
     */
    private fun uploadMediaFileToApi(taskId: String, filePath: String, mediaUploadHelper: MediaUploadHelper): Flow<UploadResult> = flow {
        // Checks for cancellation once more before the request is made.
        if (cancelJobIfTaskCancelled(taskId)) {
            emit(UploadResult(taskId, "", "", true))
        } else {
            emitAll(callbackFlow { uploadMediaFileToApi(this, taskId, mediaUploadHelper, filePath) })
        }
    }

    /**
     * Wraps smallMediaFileAPIRequest in a callbackFlow, with this service and the given model.
     */
    internal fun uploadFileWithUploadModel(uploadModel: MediaUploadModel, taskId: String, filePath: String): Flow<UploadResult> =
        callbackFlow { smallMediaFileAPIRequest(this, this@MediaUploadService, taskId, uploadModel, filePath) }

    /**
     * This overload, which takes the file before the helper, only puts a cancellation check in
     * front of the callbackFlow overload that decides between resuming and requesting a new URL.
     */
    private fun checkNeedToGetUploadUrlRequest(
        taskId: String,
        file: File,
        requestModel: MediaUploadRequestModel,
        mediaUploadHelper: MediaUploadHelper
    ): Flow<UploadResult> = flow {
        if (cancelJobIfTaskCancelled(taskId)) {
            emit(UploadResult(taskId, "", "", true))
        } else {
            emitAll(checkNeedToGetUploadUrlRequest(taskId, mediaUploadHelper, file, requestModel))
        }
    }

    /**
     * UploadUrlRequestToServer is built from the task's data and then invoked with the producer
     * scope, which receives its results.
     */
    internal fun uploadUrlRequestToServer(
        taskId: String,
        file: File,
        requestModel: MediaUploadRequestModel,
        mediaUploadHelper: MediaUploadHelper
    ): Flow<UploadResult> = flow {
        emitAll(callbackFlow { UploadUrlRequestToServer(this@MediaUploadService, requestModel, mediaUploadHelper, file, taskId)(this) })
    }

    /**
     * Checks for cancellation, then runs the six-argument uploadStartbeforeFileCancelledChecked
     * with the producer scope.
     */
    internal fun uploadStartbeforeFileCancelledChecked(
        responseModel: MediaUploadResponseModel,
        file: File,
        taskId: String,
        requestUrl: String,
        mediaUploadHelper: MediaUploadHelper
    ): Flow<UploadResult> = flow {
        if (cancelJobIfTaskCancelled(taskId)) {
            emit(UploadResult(taskId, "", "", true))
        } else {
            emitAll(callbackFlow { uploadStartbeforeFileCancelledChecked(this, responseModel, file, taskId, requestUrl, mediaUploadHelper) })
        }
    }

    /**
     * Checks for cancellation, then hands the chunked upload to uploadChunkFileToServer with the
     * producer scope as its last argument.
     */
    internal fun uploadChunkFiletoServer(
        responseModel: MediaUploadResponseModel,
        file: File,
        taskId: String,
        requestUrl: String,
        mediaUploadHelper: MediaUploadHelper
    ): Flow<UploadResult> = flow {
        if (cancelJobIfTaskCancelled(taskId)) {
            emit(UploadResult(taskId, "", "", true))
        } else {
            emitAll(callbackFlow { uploadChunkFileToServer(taskId, mediaUploadHelper, responseModel, file, requestUrl, this) })
        }
    }

    /**
     * Returns null when the stored response is malformed or fails to parse for any other reason;
     * checkNeedToGetUploadUrlRequest then requests a new URL.
     */
    private fun parseUploadResponse(response: String): MediaUploadResponseModel? {
        try {
            return Gson().fromJson(response, MediaUploadResponseModel::class.java)
        } catch (e: JsonSyntaxException) {
            Log.e(" #FileUploadTask ", "MediaUploadResponseModel class gson convert Exception $e")
        } catch (e: Exception) {
            Log.e(" #FileUploadTask ", "MediaUploadResponseModel class gson convert Exception $e")
        }
        return null
    }

    /**
     * To check whether the file needed to encrypt or not based on the file name.
     */
    private fun isEncryptionNeeded(taskId: String): Boolean {
        // The task must be in taskMap, or the !! throws.
        val requestObject = taskMap[taskId]
        val fileName = (requestObject!!.inputPath?.let { File(it) } ?: requestObject.mediaUploadHelper.fileToBeUploaded)?.name ?: ""
        LogMessage.d(" #FileUploadTask ","Encryption file Name: $fileName")
        // Names that already carry an ENC_ prefix are treated as already encrypted. For example,
        // "ENC_IMG_1.jpg" gives false and "photo.jpg" gives true. Without an inputPath the
        // helper's upload file name is used.
        return !fileName.startsWith("ENC_IMG_")
                && !fileName.startsWith("ENC_VID_")
                && !fileName.startsWith("ENC_AUD_")
                && !fileName.startsWith("ENC_FILE_")
    }

    /**
     * True only for audio tasks whose input path ends in .m4a in any letter case, for example
     * voice.M4A. A task without an input path gives false. checkAndUploadLargeMediaFile skips
     * encryption for such files.
     */
    private fun isM4aAudioFile(taskId: String): Boolean {
        if (taskMap[taskId]?.inputPath != null) {
            val requestObject = taskMap[taskId]
            val fileName = File(requestObject?.inputPath).name
            val extension = requestObject?.inputPath!!
                .substring(requestObject.inputPath!!.lastIndexOf('.'))
                .lowercase(Locale.getDefault())
            LogMessage.d(" #FileUploadTask ", "audio extension file checking : $fileName")
            if (requestObject.mediaType == "audio" && extension == ".m4a") {
                return true
            }
        }
        return false
    }

    /**
     * Searches cancelledTaskIds, not pausedTaskIds, so it reports ids that were passed to
     * cancelTask.
     */
    private fun isTaskPaused(taskId: String): Boolean {
        for (cancelledTaskId in cancelledTaskIds) {
            if (cancelledTaskId == taskId) {
                return true
            }
        }
        return false
    }

    /*
    * Resets the cached upload states of the helper.
    *
    **/
    internal fun resetUploadHelper(mediaUploadHelper: MediaUploadHelper) {
        // Clears every stored token, URL, transfer count and encryption state so the next upload
        // starts fresh.
        mediaUploadHelper.setFileUplodingToken("", "")
        mediaUploadHelper.fileUploadedDataTransfer(0L, 0)
        mediaUploadHelper.setFileUploadEncryptedState("")
        mediaUploadHelper.setFileTransferedDetails(0L, 0)
        mediaUploadHelper.setUploadedFileTokenAndRequestUrl("", "")
        mediaUploadHelper.setPartiallyUploadedFileEncryptState("")
    }

    /**
     * Only images and videos are compressed, and only when the file name lacks the IMG_, VID_ and
     * ENC_ prefixes. Example: photo.jpg as an image gives true, IMG_1.jpg gives false, and any
     * audio file gives false.
     */
    private fun needsCompression(requestObject: RequestObject): Boolean {
        val fileName = File(requestObject.inputPath).name
        TagMessageLogger.log("Compress file Name: ", fileName, " #FileUploadTask ")
        return listOf("image", "video").contains(requestObject.mediaType) &&
                         !(fileName.startsWith("IMG_") || fileName.startsWith("VID_") || fileName.startsWith("ENC_IMG_")
                         || fileName.startsWith("ENC_VID_") || fileName.startsWith("ENC_AUD_")|| fileName.startsWith("ENC_FILE_"))

    }
    /*
   * Check if the file can be or not be copied to local.
   *
   **/
    internal fun isCopyNeeded(requestObject: RequestObject): Boolean {
        LogMessage.d(" #FileUploadTask ", "Copy file input path ${requestObject.inputPath}")
        // True when the input path lies under neither the public nor the private upload folder for
        // its type, compared ignoring case. The input path must not be null, or the !! throws.
        return !(requestObject.inputPath?.startsWith(getUploadParentPath(requestObject.mediaType,true), ignoreCase = true))!!
                && !(requestObject.inputPath?.startsWith(getUploadParentPath(requestObject.mediaType, false), ignoreCase = true))!!

    }
    /**
     * Unknown ids are ignored.
     */
    internal fun markServerUploadingStarted(taskId: String) {
        if (taskMap.containsKey(taskId)) {
            val requestObject = taskMap[taskId]
            requestObject!!.isServerUploadingStarted = true
        }
    }

    /*
    * Returns true when the task is cancelled or unknown, cancelling the running job.
    */
    internal fun cancelJobIfTaskCancelled(taskId: String): Boolean {
        // Clearing job and uploadTaskCancelListener means a second check on the same task finds
        // nothing left to cancel. A known task that is not cancelled gives false.
        if (taskMap.containsKey(taskId)) {
            val requestObject = taskMap[taskId]!!
            if (requestObject.isCancelled) {
                LogMessage.d(" #FileUploadTask ", "Upload File Cancelled..")
                if (job != null) {
                    job!!.cancel()
                }
                uploadTaskCancelListener = null
                job = null
                return true
            }
            return requestObject.isCancelled
        }
        return true
    }

    /**
     * Finishes a task. It deletes the temporary encrypted file, drops the task from both maps and
     * both queues, broadcasts the outcome, counts it down and stops the service if nothing is
     * left. A second call for an id that has already finished only repeats the delete attempt. A
     * cancelled paused task gets past the first check because its id is in cancelledTaskIds.
     */
    internal fun sendUploadResponseBroadcast(taskId: String, response: String, encryptionKey: String) {
        LogMessage.d(" #FileUploadTask ", "File Upload Broadcast response sent: ${taskMap.containsKey(taskId)}")
        // An empty result of a paused task keeps the task so a retry can resume it.
        if (response.isEmpty() && pausedTaskIds.contains(taskId) && !cancelledTaskIds.contains(taskId)) {
            return
        }
        // Runs while the task is still in taskMap, because deleteEncryptedFile looks the task up
        // there.
        deleteEncryptedFile(taskId, encryptionKey)
        if (!taskMap.containsKey(taskId)) {
            return
        }
        taskMap.remove(taskId)
        taskUserMap.remove(taskId)
        if (cancelledTaskIds.contains(taskId)) {
            cancelledTaskIds.remove(taskId)
        }
        if (pausedTaskIds.contains(taskId)) {
            pausedTaskIds.remove(taskId)
        }
        LogMessage.d(FlyExtensions.getTAG(this), "#chat#group#media Broadcast response: $taskId $response")
        Intent(ACTION_UPLOAD_BROADCAST).apply {
            putExtra(UPLOAD_DATA_EXTRA, response)
            putExtra(UPLOAD_ID_DATA_EXTRA, taskId)
            putExtra(ENCRYPTION_KEY_DATA_EXTRA, encryptionKey)
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(this)
        }
        // The decrement comes after the broadcast and before the completion check, so
        // stopServiceIfCompleted sees the new count.
        activeUploadCount.decrementAndGet()
        isRetryShown = false
        stopServiceIfCompleted()
    }

    /**
     * A small upload with a non-blank key deletes the helper's upload file. A large upload deletes
     * encryptedFilePath when one is given and exists. Any other case deletes nothing, including an
     * unknown id.
     */
    internal fun deleteEncryptedFile(taskId: String, encryptionKey: String, encryptedFilePath: String = "") {
        LogMessage.d(FlyExtensions.getTAG(this), "#chat#group#media deleteEncryptedFile taskId: $taskId")
        if (taskMap.containsKey(taskId) && !taskMap[taskId]!!.mediaUploadHelper.isLargeFileUpload
            && encryptionKey.isNotBlank()
        ) {
            taskMap[taskId]?.mediaUploadHelper?.fileToBeUploaded?.let { deleteFile(it) }
            return
        }
        if (taskMap[taskId]?.mediaUploadHelper?.isLargeFileUpload == true && encryptedFilePath.isNotEmpty()) {
            val encryptedFile = File(encryptedFilePath)
            if (encryptedFile.exists()) {
                deleteFile(encryptedFile)
            }
        }
    }

    /**
     * File.delete returns false rather than throwing when nothing is deleted, so only exceptions
     * such as security errors reach the catch.
     */
    private fun deleteFile(file: File) {
        try {
            if (file.delete()) {
                LogMessage.d(FlyExtensions.getTAG(this), "deleteFile: Success")
            }
        } catch (e: Exception) {
            LogMessage.e(e)
        }
    }

    /**
     * Mutable per-task state shared by all stages. Pause and cancel both set isCancelled, and
     * pausedTaskIds and cancelledTaskIds tell them apart. A null inputPath means the helper's file
     * is uploaded without copy or compression; the compression stages replace inputPath with the
     * compressed path.
     */
    inner class RequestObject(
        var mediaUploadHelper: MediaUploadHelper,
        var inputPath: String?,
        var outputPath: String?,
        var fileSize :Long,
        var uploadedSize : Long ,
        var isCancelled: Boolean,
        var mediaType: String,
        var isCurrentlyUploading: Boolean = false,
        var isServerUploadingStarted: Boolean = false,
        var mediaProcessingProgressvalue: Int = 0 ,
    )

    /**
     * The id goes into cancelledTaskIds even when the task is unknown, which blocks later queuing
     * of that id. A live task is stopped through cancelRequest and finished at once if it is not
     * marked as uploading. A task that is already paused is finished with an empty response. A
     * task that is cancelled but not paused is left as it is.
     */
    fun cancelTask(taskId: String?) {
        if (taskId != null) {
            LogMessage.d(FlyExtensions.getTAG(this), "#chat#group#media cancelling media upload task $taskId")
            LogMessage.d(" #FileUploadTask ", "cancelling media upload task $taskId")
            if (!cancelledTaskIds.contains(taskId)) {
                cancelledTaskIds.add(taskId)
            }
            if (taskMap.containsKey(taskId)) {
                // Shared flag. A compression stops only when its own task also counts as
                // cancelled, so other tasks keep compressing.
                videoEditedInfo!!.canceled = true
                val requestObject = taskMap[taskId]!!
                if (!requestObject.isCancelled) {
                    cancelRequest(requestObject)
                    removeTaskIfUploadNotStarted(requestObject, taskId)
                } else if (pausedTaskIds.contains(taskId)) {
                    sendUploadResponseBroadcast(taskId, "", "")
                }
            }
        }
    }

    /**
     * The first call pauses: the id is queued for retryPausedUploads and isCancelled makes running
     * flows stop at their next check. A call on a task that is already cancelled goes to
     * cancelTask. Because isCancelled is already true there, cancelTask records the id in
     * cancelledTaskIds and finishes the paused task.
     */
    fun pauseUploadFiles(taskId: String?) {
        if (taskId != null && taskMap.containsKey(taskId)) {
            TagMessageLogger.log("File upload Pause ", taskId, " #FileUploadTask ")
            val requestObject = taskMap[taskId]!!
            if (!requestObject.isCancelled) {
                LogMessage.d(" #FileUploadTask ", "#chat#group#media pause media upload task added")
                if (!pausedTaskIds.contains(taskId)) {
                    pausedTaskIds.add(taskId)
                }
                requestObject.isCancelled = true
            } else {
                LogMessage.d(" #FileUploadTask ", "#chat#group#media pause media upload task cancel called")
                cancelTask(taskId)
            }
        }
    }

    /**
     * Marks the task first, then stops its work: small uploads through uploadTaskCancelListener,
     * others through largeFilecancelListener, and copyfileJob only when neither listener applies.
     * Exceptions are logged so that cancelTask still reaches its next step.
     */
    private fun cancelRequest(requestObject: RequestObject) {
        try {
            requestObject.isCancelled = true
            /* We also exit out of video conversion */
            val cancelListener = uploadTaskCancelListener
            if (!requestObject.mediaUploadHelper.isLargeFileUpload && cancelListener != null){
                cancelListener.checkConversionCanceled()
            } else{
                val listener = largeFilecancelListener
                if (listener != null) {
                    listener.cancelJob()
                } else if (null != copyfileJob) {

                    LogMessage.e(" #FileUploadTask ", "copyfileJob cancelling..")

                        copyfileJob?.cancel()
                    }
            }

        } catch (e: Exception) {
            ErrorLogger.log("cancel task exception ",e," #FileUploadTask ")
        }
    }

    /**
     * Tasks not marked as uploading are finished here with an empty response; marked ones are left
     * to their running stages.
     */
    private fun removeTaskIfUploadNotStarted(requestObject: RequestObject, taskId: String) {
        try {
            if (!requestObject.isCurrentlyUploading) {
                LogMessage.e(" #FileUploadTask ", "upload cancelled upload not started task..")
                sendUploadResponseBroadcast(taskId, "", "")
            }
        } catch (e: Exception) {
            LogMessage.e(" #FileUploadTask ", e.toString())
        }
    }

    /**
     * Emits a single result. A cancelled or unknown task gives an error at once; otherwise the
     * large or small path runs, and the first result it emits closes this flow. awaitClose keeps
     * the channelFlow open until then.
     */
    fun checkAndUploadFile(taskId: String, helper: MediaUploadHelper): Flow<UploadResult> = channelFlow {
        if (isTaskCancelled(taskId)) {
            offer(UploadResult(taskId, "", "", true))
            close()
        } else {
            LogMessage.d(" #FileUploadTask ", "isLargeFile Upload : ${helper.isLargeFileUpload}")
            if (helper.isLargeFileUpload) {
                launch {
                    checkAndUploadLargeFile(taskId, helper).collect { result ->
                        offer(result)
                        close()
                    }
                }
            } else {
                launch {
                    checkAndUploadSmallFile(taskId, helper).collect { result ->
                        offer(result)
                        close()
                    }
                }
            }
        }

        awaitClose { LogMessage.d(TAG, "#chat#group#media #checkAndUploadFile awaitClose called") }
    }

    /**
     * Encryption runs only when the media_encryption preference is on, the file name does not mark
     * the file as already encrypted, and the task is not m4a audio; otherwise the file goes
     * straight to the upload URL step. Example: with encryption on, photo.jpg is encrypted first
     * and ENC_IMG_1.jpg is not.
     */
    fun checkAndUploadLargeMediaFile(taskId: String, helper: MediaUploadHelper): Flow<UploadResult> = channelFlow {
        if (isTaskCancelled(taskId)) {
            offer(UploadResult(taskId, "", "", true))
            close()
        } else if (Prefs.getBoolean("media_encryption") && isEncryptionNeeded(taskId) && !isM4aAudioTask(taskId)) {
            launch {
                encryptLargeFileAndUpload(taskId, helper).collect { result ->
                    offer(result)
                    close()
                }
            }
        } else {
            LogMessage.d(" #FileUploadTask ", "No Need Encryption..")
            launch {
                // helper.fileToBeUploaded must be set here, or the !! throws.
                checkUploadUrlRequest(taskId, helper.fileToBeUploaded!!, helper.generateUploadRequestModel(), helper).collect { result ->
                    offer(result)
                    close()
                }
            }
        }

        awaitClose { LogMessage.d(TAG, "#chat#group#media #checkAndUploadLargeMediaFile awaitClose called") }
    }

    fun isM4aAudioTask(fileUploadTask: String): Boolean {
        return isM4aAudioFile(fileUploadTask)
    }

    fun checkAndUploadLargeFile(fileUploadTask: String, helper: MediaUploadHelper): Flow<UploadResult> {
        return checkAndUploadLargeMediaFile(fileUploadTask, helper)
    }

    fun checkAndUploadSmallFile(fileUploadTask: String, helper: MediaUploadHelper): Flow<UploadResult> {
        return checkAndUploadSmallMediaFile(fileUploadTask, helper)
    }

    /**
     * Runs the four-argument encryptLargeFileAndUploadMedia with the producer scope and this
     * service; its results become this flow's.
     */
    fun encryptLargeFileAndUpload(fileUploadTask: String, helper: MediaUploadHelper): Flow<UploadResult> {
        return callbackFlow { encryptLargeFileAndUploadMedia(this, this@MediaUploadService, fileUploadTask, helper) }
    }

    fun encryptSmallFileAndUpload(filePath: String, helper: MediaUploadHelper): Flow<UploadResult> {
        // Calls the CoroutineScope extension of encryptSmallFileAndUploadMedia on coroutineScope,
        // the variant that encrypts with a fresh key.
        return coroutineScope.encryptSmallFileAndUploadMedia(filePath, helper)
    }

    /**
     * Goes straight to the resume-or-request overload, without the extra cancellation check of the
     * flow overload.
     */
    fun checkUploadUrlRequest(taskId: String, file: File, generateUploadRequestModel: MediaUploadRequestModel, helper: MediaUploadHelper): Flow<UploadResult> {
        return checkNeedToGetUploadUrlRequest(taskId, helper, file, generateUploadRequestModel)
    }

    /**
     * The parameter named filePath carries the task id. With encryption on, the file is encrypted
     * with a fresh key before upload; otherwise it is uploaded with an empty key. A cancelled task
     * gives an error result.
     */
    fun checkAndUploadSmallMediaFile(filePath: String, mediaUploadHelper: MediaUploadHelper): Flow<UploadResult> {
        return channelFlow {
            if (!isTaskCancelled(filePath)) {
                if(Prefs.getBoolean("media_encryption")) {
                    launch {  encryptSmallFileAndUpload(filePath = filePath, mediaUploadHelper).collect {
                        offer(it)
                        close()
                    }
                    }
                } else {
                    // An empty string goes in as the filePath argument of uploadMediaFileToApi.
                    launch { uploadMediaFileToApi(filePath, "", mediaUploadHelper)
                        .collect {
                            offer(it)
                            close()
                        }
                    }
                }
            } else {
                offer(UploadResult(filePath, "", "",true))
                close()
            }
            awaitClose {
                LogMessage.d(getTAG(), "#chat#group#media #checkAndUploadSmallMediaFile awaitClose called")
            }
        }
    }

    /**
     * Images get an output path from MediaUtils.getImageFilePath and go through image compression.
     * Since needsCompression is only true for images and videos, the other compression branch
     * always handles video. The output path is also stored on the helper as
     * fileCompressedToBeSaved. Files that need no compression become the helper's upload file and
     * go to uploadMedia. requestObject.inputPath must be non-null.
     */
    fun checkCompressionAndUploadMedia(requestObject: RequestObject,
                                       fileKey: String
    ): Flow<UploadResult> {
        return channelFlow {
            launch {
                if (needsCompression(requestObject)) {
                    LogMessage.d(" #FileUploadTask ", "Compression Needed input Path "+requestObject.inputPath)
                    if (requestObject.mediaType == "image") {
                        requestObject.outputPath = MediaUtils.getImageFilePath(
                            requestObject.inputPath!!,this@MediaUploadService
                        )
                        requestObject.mediaUploadHelper.fileCompressedToBeSaved = requestObject.outputPath

                        compressImageAndUploadMedia(
                            fileKey,
                            requestObject.inputPath!!,
                            requestObject.outputPath!!,
                            requestObject.mediaUploadHelper

                        ).collect{
                            offer(it)
                            close()
                        }
                    } else {
                        requestObject.outputPath = MediaUtils.getVideoFilePath(
                            requestObject.inputPath!!,this@MediaUploadService
                        )
                        requestObject.mediaUploadHelper.fileCompressedToBeSaved = requestObject.outputPath

                        videoFileCompressAndUploadMedia(
                            fileKey,
                            requestObject.inputPath!!,
                            requestObject.outputPath!!,
                            requestObject.mediaUploadHelper
                        ).collect{
                            offer(it)
                            close()
                        }
                    }
                } else {
                    LogMessage.d(" #FileUploadTask ", "No need compression input Path "+ requestObject.inputPath)
                    requestObject.mediaUploadHelper.fileToBeUploaded = File(requestObject.inputPath!!)
                    uploadMedia(fileKey, requestObject.mediaUploadHelper).collect {
                        offer(it)
                        close()
                    }
                }

            }
            awaitClose {
                LogMessage.d(getTAG(), "#chat#group#media #compressAndUploadMedia awaitClose called")
            }
        }
    }

    /**
     * addTaskMap registers the task first, when it is not already tracked, so cancellation checks
     * find it. Without a request model, an error result is emitted. Images other than gif are
     * compressed. On success the compressed path becomes the upload file and the task's input
     * path; on failure the file at filePath is deleted and checkAndUploadFile still runs. Other
     * files are uploaded directly.
     */
    fun compressImageAndUploadMedia(uploadIdentifier: String, helper: MediaUploadHelper): Flow<UploadResult>? {
        return callbackFlow {
            addTaskMap(uploadIdentifier, helper)
            val filePath = helper.getFilePath()
            val file = File(filePath)
            val requestModel = helper.generateUploadRequestModel()
            if (requestModel != null) {
                // Fills in the helper's upload file from its path only when it is unset.
                if (helper.fileToBeUploaded == null) helper.fileToBeUploaded = File(filePath)
                // isImage looks up the MIME type of the lowercased extension; gif files are left
                // uncompressed.
                if (isImage(filePath) && !file.extension.equals("gif")) {
                    LogMessage.d(" #FileUploadTask ", "Processing to Image Compression..")
                    val resourcePath = helper.resourcePath
                    val imageCompressionListener = object : AsynTaskImageCompression.ImageCompressionListener {

                        override fun onCompressed(mediaId: Int, compressedPath: String) {
                            LogMessage.d(" #FileUploadTask ", "Image File Compress Completed..")
                            helper.compressionSuccess(compressedPath, uploadIdentifier)
                            helper.fileToBeUploaded = File(compressedPath)
                            taskMap?.get(uploadIdentifier)?.inputPath = compressedPath
                            launch {
                                checkAndUploadFile(uploadIdentifier, helper).collect { uploadResult ->
                                    offer(uploadResult)
                                    close()
                                }
                            }
                        }

                        override fun onCompressionFailed(mediaId: Int) {
                            LogMessage.e(" #FileUploadTask ", "Image File Compress Failed..")
                            deleteFile(File(filePath))
                            launch {
                                checkAndUploadFile(uploadIdentifier, helper).collect { uploadResult ->
                                    offer(uploadResult)
                                    close()
                                }
                            }
                        }
                    }

                    // The same file is passed as both the source and the destination argument.
                    val asynTaskImageCompression = AsynTaskImageCompression(
                        resourcePath,
                        file,
                        file,
                        30,
                        imageCompressionListener
                    )
                    with(Dispatchers.IO) { asynTaskImageCompression.compressImage() }
                } else {
                    launch {
                        checkAndUploadFile(uploadIdentifier, helper).collect { uploadResult ->
                            offer(uploadResult)
                            close()
                        }
                    }
                }
            } else {
                offer(UploadResult(uploadIdentifier, "", "", true))
                close()
            }

            awaitClose {
                LogMessage.d(
                    FlyExtensions.getTAG(this),
                    "#chat#group#media #image#compression awaitClose called"
                )
            }
        }
    }

    // Resumes with the stored upload URL response when available, otherwise requests a new upload URL.
    private fun checkNeedToGetUploadUrlRequest(
        taskId: String,
        helper: MediaUploadHelper,
        file: File,
        requestModel: MediaUploadRequestModel
    ): Flow<UploadResult> = callbackFlow {
        if (!isTaskCancelled(taskId)) {
            // Resuming needs both the stored upload URL and the stored URL-request response. If
            // that response fails to parse, the new request uses the helper's own file and model,
            // not the arguments.
            if (helper.fileUploadedUrl.isNotEmpty() && helper.uploadRequestResponse?.isNotEmpty() == true) {
                Log.d(" #FileUploadTask ", "onResume File Upload started..")
                val uploadRequestResponse = parseUploadResponse(helper.uploadRequestResponse)
                if (uploadRequestResponse != null) {
                    launch {
                        // The stored response string is passed as requestUrl.
                        uploadStartbeforeFileCancelledChecked(uploadRequestResponse, file, taskId, helper.uploadRequestResponse, helper).collect { uploadResult ->
                            offer(uploadResult)
                            close()
                        }
                    }
                } else {
                    Log.d(" #FileUploadTask ", "File Upload Requested Url getting Process..")
                    launch {
                        uploadUrlRequestToServer(taskId, helper.fileToBeUploaded!!, helper.generateUploadRequestModel(), helper).collect { uploadResult ->
                            offer(uploadResult)
                            close()
                        }
                    }
                }
            } else {
                Log.d(" #FileUploadTask ", "File Upload Requested Url getting Process..")
                launch {
                    uploadUrlRequestToServer(taskId, file, requestModel, helper).collect { uploadResult ->
                        offer(uploadResult)
                        close()
                    }
                }
            }
        } else {
            offer(UploadResult(taskId, "", "", true))
            close()
        }

        awaitClose {
            LogMessage.d(
                FlyExtensions.getTAG(this),
                "File Upload onResume Or RequestUrl awaitClose called"
            )
        }
    }

    /**
     * The cast means any helper that is not a MediaUploadHelper throws ClassCastException.
     * supervisorScope waits for the chosen flow, whose first result closes this one. Encryption
     * here follows the helper's isEncryptionRequired, not the media_encryption preference.
     */
    override fun uploadFile(taskId: String, uploadHelper: FileUpload.FileUploadHelper) = callbackFlow<UploadResult> {
        supervisorScope {
            val helper = uploadHelper as MediaUploadHelper
            if (helper.isEncryptionRequired) {
                encryptSmallFileAndUploadMedia(taskId, helper).collect{ uploadResult ->
                    offer(uploadResult)
                    close()
                }
            } else {
                uploadMediaFileToApi(taskId, "", helper).collect{ uploadResult ->
                    offer(uploadResult)
                    close()
                }
            }
        }

        awaitClose {
            /* no-op */
        }
    }

    /**
     * Marks the task as uploading and lists it for the notification, then encrypts the whole file
     * in memory with a fresh 32-character key. The key passed to encryptFile is derived from sSKey
     * by getSHA256, and the third argument is read from preferences. The encrypted copy replaces
     * the helper's upload file. On success the copy is uploaded with sSKey passed on as the
     * result's key; any exception gives an error result carrying helper.fileKey.
     */
    private fun CoroutineScope.encryptSmallFileAndUploadMedia(
        taskId: String,
        helper: MediaUploadHelper
    ) = callbackFlow<UploadResult> {
        if (!isTaskCancelled(taskId)) {
            LogMessage.d(" #FileUploadTask ", "File Encryption Started..")
            changeTaskStatus(taskId)
            registerTaskId(taskId)
            // 32-character random key used to encrypt this file
            val sSKey = FlyUtils.getRandomString(32)
            launch {
                var isEncrypted = false
                try {
                    val sourceFile = helper.fileToBeUploaded!!
                    // The extension runs from the last dot and is lowercased, so IMG.JPG gives
                    // .jpg. getDestinationFile passes it on where a file name is expected.
                    val fileExtension = sourceFile.path.substring(sourceFile.path.lastIndexOf('.')).toLowerCase()
                    val destFile = getDestinationFile(helper.type ?: "image", fileExtension)

                    helper.fileKey = sSKey
                    val encryptDecryptLib = FileEncryptDecryptLib()

                    val fis = FileInputStream(sourceFile)
                    // The buffer is sized from the file length, so the whole file is held in
                    // memory.
                    val temp = ByteArray(sourceFile.length().toInt())
                    fis.read(temp)
                    val encodedFileData =
                        encryptDecryptLib.encryptFile(temp, encryptDecryptLib.getSHA256(sSKey, 32), Prefs.getString("i_vector"))
                    val fos = FileOutputStream(destFile)
                    fos.write(encodedFileData)
                    fis.close()
                    fos.close()
                    helper.fileToBeUploaded = destFile
                    isEncrypted = true

                } catch (e: Exception) {
                    LogMessage.e(TAG, "#chat#group#media exception occurred on encryption: $e")
                }
                finally {
                    // The finally block decides the outcome either way: the encrypted file is
                    // uploaded, or a single error result is sent.
                    if (isEncrypted) {
                        launch {
                            uploadMediaFileToApi(taskId, sSKey, helper).collect{ uploadResult ->
                                offer(uploadResult)
                                close()
                            }
                        }
                    } else {
                        offer(UploadResult(taskId, "", helper.fileKey, isError = true))
                        close()
                    }
                }
            }
        } else {
            offer(UploadResult(taskId, "", "", isError = true))
            close()
        }

        awaitClose {
            LogMessage.d(TAG, "#chat#group#media #encryption awaitClose called")
        }
    }

    /**
     * Example: errorCode 403 clears the stored URL and requests a new one, while errorCode 500
     * ends with an error result carrying helper.fileKey. currentTransferData and partCount are
     * only logged.
     */
    internal fun expireUploadUrlRequest(
        errorCode: Int,
        currentTransferData: Long,
        partCount: Int,
        helper: MediaUploadHelper,
        taskId: String
    ) = callbackFlow<UploadResult> {
        // 404 and 403 mean the upload url has expired, so a new one is requested
        if (errorCode != 404 && errorCode != 403) {
            Log.d(" #FileUploadTask ", "File Upload Failure..")
            offer(UploadResult(taskId, "", helper.fileKey, isError = true))
            close()
        } else {
            Log.d(" #FileUploadTask ", "Upload Url Expired errorCode $errorCode..")
            Log.d(" #FileUploadTask ", "Before Expire Transfer Data..  " + currentTransferData + " PartCount " + partCount)
            resetUploadUrl(helper)
            launch {
                regenerateUploadUrlRequest(taskId, helper).collect {
                    offer(it)
                    close()
                }
            }
        }

        awaitClose {
            LogMessage.d(" #FileUploadTask ", "FileUpload Expired awaitClose called")
        }
    }

    /**
     * Requests a fresh upload URL for the helper's current upload file, which must be set, or the
     * !! throws.
     */
    private fun regenerateUploadUrlRequest(
        taskId: String,
        helper: MediaUploadHelper
    ) = callbackFlow<UploadResult> {
        launch {
            val file = helper.fileToBeUploaded!!
            val model = helper.generateUploadRequestModel()
            uploadUrlRequestToServer(taskId, file, model, helper).collect{
                offer(it)
                close()
            }
        }

        awaitClose {
            LogMessage.d(" #FileUploadTask ", "FileUpload Regenerate Request awaitClose called")
        }
    }

    /**
     * Bridges MediaController's callbacks into this flow. On completion, inputPath becomes the
     * upload file and the task's input path before compressCompletedStage runs. On failure, the
     * file at inputPath is deleted before compressFailedStage runs. An already compressed file
     * runs onCompressedFileStage. Each stage is given the producer scope. Exceptions while setting
     * up are logged, and the flow then stays open until something closes it.
     */
    fun videoFileCompressAndUploadMedia(
        taskId: String,
        uploadHelper: MediaUploadHelper,
        inputPath: String,
        outputPath: String
    ) = callbackFlow<UploadResult> {
        try {
            val compressStartTime = SystemClock.uptimeMillis()
            // Compress the video
            val compressListener = object : CompressListener(CompressListener.VideoFile(this@MediaUploadService, taskId, uploadHelper)) {
                private var availableSize: Long = 0

                // Stops the conversion only when the shared canceled flag is set and this task
                // also counts as cancelled.
                override fun checkConversionCanceled() = videoEditedInfo!!.canceled && isTaskCancelled(taskId)

                override fun compressCompleted() {

                    LogMessage.d(" #FileUploadTask ","FileCompression_Completed----${SystemClock.uptimeMillis() - compressStartTime}ms")

                    uploadHelper.compressionSuccess(inputPath, outputPath)
                    uploadHelper.fileToBeUploaded = File(inputPath)
                    taskMap?.get(taskId)?.inputPath = inputPath
                    launch { compressCompletedStage(this@callbackFlow) }
                }

                override fun compressFailed() {
                    LogMessage.e(" #FileUploadTask ", "FileCompression_Failed----")
                    deleteFile(File(inputPath))
                    launch { compressFailedStage(this@callbackFlow) }
                }

                override fun onCompressedFile() {

                    LogMessage.d(" #FileUploadTask ","Is Already Compressed File---${ SystemClock.uptimeMillis() - compressStartTime }ms")

                    launch { onCompressedFileStage(this@callbackFlow) }
                }

                // Records the size reported with each write and forwards the progress to the
                // helper.
                override fun didWriteData(a: Long, f: Float) {
                    availableSize = a
                    uploadHelper.fileCompressProgressChange(f, a)

                    LogMessage.d(" #FileUploadTask ","FileCompression_compressInprogress---available_size---${availableSize}---progres----$f")
                }
            }
            // Resets the shared flag so that a cancel of an earlier task does not stop this
            // compression.
            videoEditedInfo!!.canceled = false
            MediaController(outputPath, inputPath, compressListener, videoEditedInfo).processVideo()
        } catch (e: Exception) {
            Log.e(" #FileUploadTask ", "Compress Exception $e")
        }
        awaitClose {
            channel.close()
        }
    }

    /** Tracks a task started without the upload queue, so its cancel checks find it. */
    internal fun addTaskMap(taskId: String, helper: MediaUploadHelper) {
        if (!taskMap.containsKey(taskId)) {
            // An id that is already tracked keeps its object. A new one starts from the helper's
            // file path and type, with image when the type is null.
            taskMap[taskId] = RequestObject(helper, helper.fileToBeUploaded?.absolutePath, null, 0, 0, false, helper.type ?: "image")
        }
    }

    /**
     * Example: photo.PNG maps to image/png and gives true, while a.pdf or a name without an
     * extension gives false.
     */
    internal fun isImage(filePath: String): Boolean =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(filePath).extension.lowercase(Locale.getDefault()))?.startsWith("image/") == true

    internal fun changeTaskStatus(taskId: String) {
        taskMap[taskId]?.isCurrentlyUploading = true
    }

    /** Lists the task in the upload notification when it is not listed yet. */
    internal fun registerTaskId(taskId: String) {
        // putIfAbsent keeps the text that was given when the task was queued.
        taskUserMap.putIfAbsent(taskId, uploadProgressText ?: "")
    }

    /** The encrypted copy of a file of this type and extension, in the sent-media folder. */
    internal fun getDestinationFile(mediaType: String, fileExtension: String): File =
        File(getMediaEncryptPath(mediaType, fileExtension))

    /** A new upload URL starts the file from its first part again. */
    internal fun resetUploadUrl(helper: MediaUploadHelper) {
        helper.setUploadedFileTokenAndRequestUrl("", "")
        helper.setFileTransferedDetails(0L, 0)
        helper.setAWSUploadedRequestResponse("")
    }
}

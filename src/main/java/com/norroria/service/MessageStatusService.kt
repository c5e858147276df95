/*
 * Runs incoming message delivered and seen updates against the local database inside an Android
 * service that promotes itself to a foreground service while the app is in the background. A
 * caller hands a list to the companion start method, which serializes it into the start intent.
 * onStartCommand parses it back and posts it to a handler thread, whose handler queues it as a
 * task keyed by a timestamp id in a shared map and announces that id on a shared flow. One
 * collector started in onCreate takes each id, writes group member rows and then delivered and
 * read rows, and reports to onTaskCompleted, which removes the task, notifies the message listener
 * and stops the service once nothing is pending. A pending counter, the task map and process
 * lifecycle events together decide when the status notification is shown or removed.
 */
package com.norroria.service

import android.app.ForegroundServiceStartNotAllowedException
import android.app.ForegroundServiceTypeException
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.RemoteException
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.norroria.R
import com.norroria.SdkLifecycleListener
import com.norroria.TAG
import com.norroria.api.ChatEventsManager
import com.norroria.api.ChatManager
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.GroupUser
import com.norroria.flydatabase.model.Message
import com.norroria.flynetwork.model.messageChat.MessageDeliveredList
import com.norroria.flynetwork.model.messageChat.MessageListData
import com.norroria.flynetwork.model.messageChat.MessageReadList
import com.norroria.models.MessageStatusUpdate
import com.norroria.runOnUiThread
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

/**
 * The class is its own CoroutineScope backed by serviceScope, so bare launch calls in it run on
 * Dispatchers.Default. Being a LifecycleObserver lets process start and stop events reach the
 * annotated methods below.
 */
class MessageStatusService : LifecycleService(), LifecycleObserver, CoroutineScope {

    private lateinit var serviceHandler: Handler
    lateinit var mContext: Context
    private var isServiceInBackground = true
    /**
     * Passed to startForeground on Android Q and later, where the data sync type is given
     * alongside the notification.
     */
    private val foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC

    /**
     * Every startForeground call uses this same id, so showing the notification again replaces the
     * existing one instead of adding another.
     */
    private val notificationId = 9001
    private val notificationChannelId = "com.contusflysdk.Message_status_NotificationChannelID"
    private val notificationChannelName = "Message Status"
    private lateinit var notificationManager: NotificationManager
    private lateinit var notificationBuilder: NotificationCompat.Builder

    /**
     * Holds each queued task until onTaskCompleted removes it. It is written from the handler
     * thread and read and emptied from coroutines, which is why a concurrent map is used.
     */
    private lateinit var taskHashMap: ConcurrentHashMap<String, RequestObject>
    /**
     * Raised in executeTask and lowered in onTaskCompleted; together with the map it tells
     * isMessageStatusProcessAllCompleted whether work remains.
     */
    private lateinit var pendingTaskCount: AtomicInteger
    /**
     * Carries task ids from executeTask to the single collector in observeStatusUpdateFlow. With a
     * replay of one, a new subscriber also receives the last id, which the collector ignores if
     * that task is already gone from the map.
     */
    private val taskEventFlow = MutableSharedFlow<String>(replay = 1)
    internal val taskStateFlow: SharedFlow<String> = taskEventFlow.asSharedFlow()


    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling the others, so a failure
     * in one emit or task does not stop later tasks from being collected.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    override val coroutineContext: CoroutineContext
        get() = serviceScope.coroutineContext

    /****************************************************************************************************************************************
     ******************************************** MESSAGE STATUS - START *********************************************************************
     *****************************************************************************************************************************************/

    /**
     * Inner class for service handler
     */
    inner class ServiceHandler(looper: Looper) : Handler(looper) {

        /**
         * Runs on the HandlerThread looper created in onCreate; msg.obj is the list that
         * onStartCommand parsed and attached.
         */
        override fun handleMessage(msg: android.os.Message) {
            executeTask(msg.obj as List<MessageStatusUpdate>)
        }
    }

    /**
     * Service onCreate
     */
    override fun onCreate() {
        super.onCreate()
        LogMessage.d(TAG_MESSAGE, "#messageStatus service onCreate")
        mContext = this

        //Lifecycle observer
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        //Initialize notification manager
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //Notification channel creation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created with low importance so the ongoing status notification
            // appears quietly. Below API O channels do not exist, and NotificationCompat ignores
            // the channel id there.
            val notificationChannel = NotificationChannel(
                notificationChannelId, notificationChannelName,
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }

        //Initialize task counter, handler and Hashmap
        pendingTaskCount = AtomicInteger(0)
        // The map and counter are created before the handler and the collector start, because
        // executeTask (reached through handleMessage) and the collector read them as soon as they
        // run.
        taskHashMap = ConcurrentHashMap<String, RequestObject>()
        // The HandlerThread gives the service a background queue, so executeTask runs off the main
        // thread in the order start commands arrive.
        val ht = HandlerThread(TAG)
        ht.start()
        val mServiceLooper = ht.looper
        serviceHandler = ServiceHandler(mServiceLooper)
        // Starts the one collector that processes queued tasks one after another for the life of
        // the service.
        observeStatusUpdateFlow()

    }

    /**
     * Service onDestroy
     */
    override fun onDestroy() {
        super.onDestroy()
        LogMessage.d(TAG_MESSAGE, "#messageStatus service onDestroy()...")
        // Unregistering stops process start and stop events from calling foreground methods on a
        // destroyed service.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        serviceHandler.looper.quitSafely()
        serviceScope.cancel()
    }

    /**
     * Executing update message status list from onStartCommand
     */
    fun executeTask(messageStatusUpdateList: List<MessageStatusUpdate>) {
        try {
            // Counted before the task is stored and announced, so the check in
            // checkForegroundStatus already sees pending work. Example: with no task running, the
            // count goes from 0 to 1, isMessageStatusProcessAllCompleted turns false, and a
            // background app gets the notification.
            pendingTaskCount.incrementAndGet()
            val taskId = System.currentTimeMillis().toString() + "_" + UUID.randomUUID().toString()
            LogMessage.d(
                TAG_MESSAGE,
                "#messageStatus task Start taskId " + taskId + " messageStatusListsize " + messageStatusUpdateList.size
            )
            val taskObject = RequestObject(messageStatusUpdateList)
            taskHashMap[taskId] = taskObject
            // emit is a suspending call, so it is launched on the service scope instead of
            // blocking the handler thread.
            this.launch() {
                taskEventFlow.emit(taskId)
            }
            // Called after queuing, so a service started while the app is in the background
            // immediately holds foreground state with the notification.
            checkForegroundStatus()
        } catch (jsonSyntaxException: JsonParseException) {
            LogMessage.e(TAG_MESSAGE, "Task execute Exception " + jsonSyntaxException)
        }
    }

    /**
     * @param messageStatusList Call service with message status
     * Static function to initiate the message status service
     */
    companion object {
        private const val TAG_MESSAGE = " #messageStatusUpdate "

        /**
         * Serializes the list to JSON under the extra key data, which onStartCommand reads back
         * with the matching list type.
         */
        fun serviceStart(messageStatusList: List<MessageStatusUpdate>) {
            try {
                val intent =
                    Intent(ChatManager.applicationContext, MessageStatusService::class.java)
                val gson = Gson()
                intent.putExtra("data", gson.toJson(messageStatusList))
                //Check android version - O
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !SdkLifecycleListener.isForeground) {
                    ChatManager.applicationContext.startForegroundService(intent)
                    LogMessage.d(
                        TAG_MESSAGE,
                        "#Message Status service initiated startForegroundService().."
                    )
                } else {
                    ChatManager.applicationContext.startService(intent)
                    LogMessage.d(
                        TAG_MESSAGE,
                        "#Message Status service initiated startService().."
                    )
                }
            } catch (e: ForegroundServiceStartNotAllowedException) {
                // Every start failure, including background start restrictions on newer Android,
                // is logged and swallowed, so the status list is dropped without a retry.
                LogMessage.e(TAG_MESSAGE, "#Message Status start service Exception.." + e)
            } catch (e: ForegroundServiceTypeException) {
                LogMessage.e(TAG_MESSAGE, "#Message Status start service Exception.." + e)
            } catch (e: RemoteException) {
                LogMessage.e(TAG_MESSAGE, "#Message Status start service Exception.." + e)
            } catch (e: Exception) {
                LogMessage.e(TAG_MESSAGE, "#Message Status start service Exception..$e")
            }
        }
    }

    /**
     * Service onStartCommand
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        LogMessage.d(TAG_MESSAGE, "#messageStatus onStartCommand started")
        try {
            // Everything from obtaining the message to posting it sits in one try. A null intent,
            // a missing data extra or malformed JSON throws, is logged below, and queues no task.
            val msg = serviceHandler!!.obtainMessage()
            msg!!.arg1 = startId
            val mData = intent!!.getStringExtra("data")
            // TypeToken carries the generic list type at runtime so Gson builds
            // MessageStatusUpdate objects instead of plain maps.
            val listType = object : TypeToken<List<MessageStatusUpdate?>?>() {}.type
            val messageStatusListData = Gson().fromJson<List<MessageStatusUpdate>>(mData, listType)
            LogMessage.d(
                TAG_MESSAGE,
                "#Message Status Intent List size : " + messageStatusListData.size
            )
            msg.obj = messageStatusListData
            serviceHandler!!.sendMessage(msg)
            // This is the same condition as in serviceStart: a service started with
            // startForegroundService is promoted here by posting the notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !SdkLifecycleListener.isForeground) {
                showStatusNotification()
            }
        } catch (e: Exception) {
            LogMessage.e(TAG_MESSAGE, "#Message Status onStartCommand() Exception $e")
        }
        //START_NOT_STICKY: the service is not recreated after it is killed.
        return START_NOT_STICKY
    }


    /**
     * Task callback
     */
    private fun onTaskCompleted(
        taskId: String,
        messageStatusList: List<MessageStatusUpdate>,
        taskCompleted: Boolean
    ) {
        try {
            LogMessage.d(TAG_MESSAGE, "#messageStatus completed task $taskId")
            // Guards against completing a task twice; only the first completion for an id removes
            // it and lowers the counter.
            if (!taskHashMap.containsKey(taskId))
                return
            taskHashMap.remove(taskId)
            if (taskCompleted) {
                val messageListener = ChatEventsManager.getMessageEventListener()
                // The listener receives only the message id of the first update in the list, once
                // per task. The call is posted to the UI thread because this runs in a coroutine
                // on the Default dispatcher.
                if (messageListener != null && messageStatusList.isNotEmpty()) {
                    runOnUiThread {
                        messageListener.onMessageStatusUpdated(messageStatusList[0].chat.messageId!!)
                    }
                }
            }
            // Lowered after the map entry is gone, so both conditions in
            // isMessageStatusProcessAllCompleted reflect the finished task before
            // stopServiceIfDone checks them.
            pendingTaskCount.decrementAndGet()
            //Call Stop Service
            stopServiceIfDone()
        }catch (e: Exception){
            LogMessage.e(TAG_MESSAGE, "#broadcastUpdatedMessageStatus() Method Exception $e")
        }
    }

    /**
     * @param taskId
     * @param messageStatusUpdateList
     * Call the message status database update process
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun updateSeenAndDeliveredStatus(
        taskId: String,
        messageStatusUpdateList: List<MessageStatusUpdate>
    ): Flow<UpdateResult> = callbackFlow {
        // Runs two passes over the same list. The first makes sure every group member has a status
        // row, and the second writes delivered and read entries, so the second pass finds the
        // group rows the first one created. Each message has its own try, so a failure is logged
        // and the loop moves on; the single result is still reported as completed.
        var groupPosition = 0
        var position = 0
        LogMessage.d(TAG_MESSAGE, "#messageStatus updateMessageSeenAndDeliveredStatus initiated $taskId")
        //Group member status update
        messageStatusUpdateList.forEach {
            try {
                LogMessage.d(TAG_MESSAGE, "#messageStatus MID " + it.chat.messageId)
                val mMessageObject = FlyDatabaseManager.MESSAGE.getMessage(it.chat.messageId)
                // A message missing from the database makes the non-null assertion throw, which
                // skips only that message's group rows.
                updateGroupMemberStatus(mMessageObject!!, it.messageChatType)
            } catch (e: Exception) {
                LogMessage.e(TAG_MESSAGE, "#Group status update Exception $e")
            }
            groupPosition += 1
        }
        //Message status update
        LogMessage.d(TAG_MESSAGE, "----------#message Deliverd AND Read info update Started---------- $taskId")
        messageStatusUpdateList.forEach {
            try {
                updateMessageStatus2(it.chat, it.messageChatType, position)
            } catch (e: Exception) {
                LogMessage.e(TAG_MESSAGE, "#Message status update Exception $e")
            }
            position += 1
        }
        // Sends one result per task to the collector in observeStatusUpdateFlow, and close ends
        // the flow right after.
        offer(UpdateResult(taskId, messageStatusUpdateList, true))
        close()
        // callbackFlow requires awaitClose at the end of its block. Because the channel is already
        // closed, it runs the log line and returns at once.
        awaitClose {
            LogMessage.d(TAG_MESSAGE, "#updateMessageSeenAndDeliveredStatus awaitClose called")

        }
    }

    /**
     * @param chat
     * @param messageChatType
     * @param position
     * Update message status to database
     */
    private fun updateMessageStatus2(
        chat: MessageListData,
        messageChatType: String,
        position: Int
    ) {
        LogMessage.d(TAG_MESSAGE, "#message Status update position $position")
        val mDeliveredInfo = chat.deliveryAndReadInfo
        // Only the first entry of deliveryAndReadInfo is read; an empty list writes nothing for
        // this message.
        if (mDeliveredInfo.size > 0) {
            try {
                val readInfoListObject = mDeliveredInfo[0].read
                val deliveredInfoListObject = mDeliveredInfo[0].delivered
                LogMessage.d(TAG_MESSAGE, "#message Status read size " + readInfoListObject.size +
                            " delivered size " + deliveredInfoListObject.size)
                //Update delivered status to DB
                deliveredInfoListObject.forEach {
                    // Delivered entries are written before read ones. Example: with one delivered
                    // and one read entry for the same user, the D write happens first and the S
                    // write follows it.
                    updateDeliveredStatus(chat, messageChatType, it, "D")
                }
                //Update seen status to DB
                readInfoListObject.forEach {
                    updateReadStatus(chat, messageChatType, it, "S")
                }
            } catch (e:Exception){
                // A failure in any entry, such as a message absent from the database, abandons the
                // remaining delivered and read entries of this message only.
                LogMessage.e(TAG_MESSAGE, "#updateMessageStatus() Method Exception $e")
            }
            LogMessage.d(TAG_MESSAGE, "#message Status position Completed------$position")
        }
    }

    /**
     * @param message
     * @param chatType
     * Group member status update
     */
    private fun updateGroupMemberStatus(message: Message?, chatType: String) {
        // Only group messages get per-member rows; for any other chat type this does nothing. For
        // each member other than the logged-in user, a row is inserted when none exists. Example:
        // a group of four that includes the logged-in user gives three members, and if one of them
        // already has a row, two rows are inserted.
        if ("groupchat" == chatType) {
            val filteredList: List<GroupUser> =
                FlyDatabaseManager.GROUP_USER.getGroupUsersExcludeLoginUser(message?.chatUser)
            val listSize = filteredList.size
            LogMessage.d(
                TAG_MESSAGE,
                "#group Members size $listSize messageID ${message!!.mid}"
            )
            for (i in 0 until listSize) {
                val mGroupUser = filteredList[i]
                if (!FlyUtils.isListExist(
                        FlyDatabaseManager.MESSAGE_STATUS.getMessageStatusList(
                            message!!.mid,
                            mGroupUser.userJid,
                            message
                        )
                    )
                ) {
                    FlyDatabaseManager.MESSAGE_STATUS.insertMessageStatus(
                        message!!.mid,
                        mGroupUser.userJid, chatType
                    )
                } else {
                    LogMessage.d(
                        TAG_MESSAGE,
                        "#group status SKIP messageID ${message!!.mid}"
                    )
                }
            }
        }
    }

    /**
     * @param chat
     * @param chatType
     * @param deliveredInfoListObject
     * @param statusType
     * Update message delivered status
     */
    private fun updateDeliveredStatus(
        chat: MessageListData, chatType: String,
        deliveredInfoListObject: MessageDeliveredList, statusType: String
    ) {
        // Picks between the two write paths by whether a status row already exists for this
        // message and user.
        val mMessageObject = FlyDatabaseManager.MESSAGE.getMessage(chat.messageId)
        //Check exits
        if (!FlyUtils.isListExist(
                FlyDatabaseManager.MESSAGE_STATUS.getMessageStatusList(
                    chat.messageId,
                    FlyUtils.getJid(deliveredInfoListObject.userid!!),
                    mMessageObject!!
                )
            )
        ) {
            //insert delivered status
            if ("chat" == chatType) {
                // The chat and groupchat branches make the same call. For any other chat type with
                // no existing row, nothing is written.
                insertDeliveredStatus(
                    chat,
                    deliveredInfoListObject,
                    chatType,
                    mMessageObject,
                    statusType
                )
            } else if ("groupchat" == chatType) {
                insertDeliveredStatus(
                    chat,
                    deliveredInfoListObject,
                    chatType,
                    mMessageObject,
                    statusType
                )
            }
        } else {
            //update delivered status
            FlyDatabaseManager.MESSAGE_STATUS.insertAndUpdateMessageStatus(
                chat.messageId, FlyUtils.getJid(deliveredInfoListObject.userid),
                chatType,
                mMessageObject,
                statusType,
                deliveredInfoListObject.epochTimestamp.toString()
            )
        }
    }

    /**
     * @param chat
     * @param deliveredInfoListObject
     * @param chatType
     * @param statusType
     * Insert message delivered status
     */
    private fun insertDeliveredStatus(
        chat: MessageListData,
        deliveredInfoListObject: MessageDeliveredList,
        chatType: String,
        message: Message,
        statusType: String
    ) {
        // Writes the status with the user id converted to a JID and the epoch timestamp stored as
        // a string.
        FlyDatabaseManager.MESSAGE_STATUS.insertAndUpdateMessageStatus(
            chat.messageId,
            FlyUtils.getJid(deliveredInfoListObject.userid!!),
            chatType,
            message,
            statusType,
            deliveredInfoListObject.epochTimestamp.toString()
        )
    }

    /**
     * @param chat
     * @param messageChatType
     * @param readInfoListObject
     * @param statusType
     * Update message seen status
     */
    private fun updateReadStatus(
        chat: MessageListData,
        messageChatType: String,
        readInfoListObject: MessageReadList,
        statusType: String
    ) {
        //Update read status to DB
        val mMessageObject = FlyDatabaseManager.MESSAGE.getMessage(chat.messageId)

        LogMessage.d(
            TAG,
            "#chat #fetchmsg readStatusUpdate MID---${chat.messageId}"
        )

        // Unlike the delivered path, read entries skip the existence check and always go through
        // insertAndUpdateMessageStatus. A message missing from the database makes the assertion
        // throw, which updateMessageStatus2 catches.
        FlyDatabaseManager.MESSAGE_STATUS.insertAndUpdateMessageStatus(
            chat.messageId,
            FlyUtils.getJid(readInfoListObject.userid!!),
            messageChatType,
            mMessageObject!!,
            statusType,
            readInfoListObject.epochTimestamp.toString()
        )
    }

    //Observer for flow
    private fun observeStatusUpdateFlow() {
        launch {
            // buffer lets new ids queue while a task is still being processed, so emitting
            // coroutines are not held up; tasks still run one at a time in the order they are
            // received.
            taskStateFlow.buffer().collect { taskId->
                flow {
                    try {
                        // An id with no map entry, such as one already completed and then
                        // replayed, produces no result, so onTaskCompleted is not called for it.
                        if(taskHashMap.size != 0) {
                            if (taskHashMap.containsKey(taskId)) {
                                val mainObject = taskHashMap.get(taskId)
                                LogMessage.d(
                                    TAG_MESSAGE,
                                    "#Message Update Task Started----" + taskId + " #messageStatusList Size " + mainObject?.messageStatusList?.size
                                )
                                updateSeenAndDeliveredStatus(
                                    taskId,
                                    mainObject?.messageStatusList!!
                                ).collect { update ->
                                    emit(update)
                                }
                            }
                        }
                    } catch (e: NullPointerException){
                        // Exceptions are caught inside the per-id flow, so the outer collection
                        // survives and later ids are still processed. A task that fails here stays
                        // in the map with the counter still raised.
                        LogMessage.e(TAG_MESSAGE, "#Message Status Flow Task NullPointerException $e")
                    } catch (e: Exception){
                        LogMessage.e(TAG_MESSAGE, "#Message Status Flow Task Exception $e")
                    }
                }.collect { update ->
                    onTaskCompleted(update.taskId, update.messageStatusList, update.isTaskCompleted)
                }

            }
        }
    }
    /**
     * Stop the foreground service
     */
    private fun stopServiceIfDone() {
        // Once nothing is pending, the notification is removed and the service stops. Otherwise
        // the foreground state is rechecked, which posts the notification again only while the app
        // is in the background.
        if (isMessageStatusProcessAllCompleted()) {
            stopForegroundCompat()
            stopSelf()
            LogMessage.d(TAG_MESSAGE, "Message Status service stopped..")
        } else {
            checkForegroundStatus()
        }
    }

    /**
     * Adding Service into a Notification icon
     */
    private fun showStatusNotification() {
        val mProgressTitle = getString(R.string.fly_info_msg_status_updating)
        val mContentText = getString(R.string.fly_info_msg_status_updating_title)
        // Rebuilt on every call with a fresh timestamp; startForegroundCompat then posts it under
        // the shared id.
        notificationBuilder = NotificationCompat.Builder(this, notificationChannelId)
                .setContentText(mProgressTitle)
                .setContentTitle(mContentText)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSmallIcon(R.mipmap.ic_notification_small)
                .setTicker(mProgressTitle)
                .setWhen(System.currentTimeMillis())
        startForegroundCompat(notificationBuilder.build())

    }

    private fun updateForegroundState() {
        // Called only when the app is not in the foreground. Pending work keeps or restores
        // foreground state, and no pending work stops the service.
        if (!isMessageStatusProcessAllCompleted()) {
            showStatusNotification()
        } else {
            stopServiceIfDone()
        }
    }

    /**
     * Compatible with Foreground-Service with Notification
     */
    private fun startForegroundCompat(notification: Notification? = null) {
        try {
            // Q and later pass the data sync type with the notification, while earlier versions
            // use the two-argument form. On the typed branches a null notification fails the
            // assertion and, like any other start failure, is only logged.
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                    startForeground(notificationId, notification!!, foregroundServiceType)
                }

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                    startForeground(notificationId, notification!!, foregroundServiceType)
                }

                else -> {
                    startForeground(notificationId, notification)
                }
            }
        } catch (e: Exception) {
            LogMessage.e(TAG_MESSAGE, "#startForegroundServiceChecking() Method Exception $e")
        }
    }
    /**
     * Stop Foreground service compatible
     */
    private fun stopForegroundCompat() {
        try {
            //Stop the foreground service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(STOP_FOREGROUND_REMOVE)
            } else {
                @Suppress("DEPRECATION")
                stopForeground(true)
            }
        } catch (e: Exception) {
            LogMessage.e(TAG, " #avcall  stopforeground Exception $e")
        }
    }

    /**
     * Returns true when no task is pending and no task is left in the task map
     */
    fun isMessageStatusProcessAllCompleted(): Boolean {
        // Both conditions must hold to end the work. Example: after the last task, onTaskCompleted removes
        // its entry and lowers the count from 1 to 0, so both checks hold and the service stops.
        return pendingTaskCount.get() == 0 && taskHashMap.isEmpty()
    }

    //Checking the app is in Foreground state
    private fun checkForegroundStatus() {
        // Foreground state is needed only while the app is not visible; while it is visible, the
        // service runs as a plain started service.
        if (!SdkLifecycleListener.isForeground)
            updateForegroundState()
    }
    //On moved to background
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground(){
        LogMessage.d(TAG_MESSAGE, "#messageStatus service onMoveToBackground")
        isServiceInBackground = false
        // ON_STOP here is the process-level event from ProcessLifecycleOwner. When the whole app
        // goes to the background with tasks pending, this promotes the service with the
        // notification so its work can continue.
        checkForegroundStatus()
    }

    //On moved to foreground
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground(){
        LogMessage.d(TAG_MESSAGE, "#messageStatus service onMoveToForeground")
        isServiceInBackground = false
        // Once the app is visible again, foreground state and its notification are dropped. Queued
        // tasks keep running, and stopServiceIfDone still stops the service at the end.
        stopForegroundCompat()
    }

    //On Task Removed
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        LogMessage.d(TAG_MESSAGE, "#messageStatus service onTaskRemoved")
    }

    /****************************************************************************************************************************************
     ******************************************** MESSAGE STATUS - END **********************************************************************
     *****************************************************************************************************************************************/
    inner class RequestObject(var messageStatusList: List<MessageStatusUpdate>)
    /**
     * Carries one value per task from updateSeenAndDeliveredStatus to onTaskCompleted;
     * isTaskCompleted decides whether the message listener is notified.
     */
    data class UpdateResult(val taskId: String, val messageStatusList: List<MessageStatusUpdate>,  var isTaskCompleted: Boolean = false)

}

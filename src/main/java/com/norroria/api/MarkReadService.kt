/*
 * Marks a conversation's unseen sent messages as seen on background coroutines while running as a
 * foreground service with a progress notification. start sends an intent carrying a jid, and
 * onStartCommand posts the notification, cancels any earlier job for that jid and launches
 * markConversationRead. That method loads the unseen messages and hands them to markMessagesSeen,
 * which records receipts, updates statuses, sends read receipts when online and advances the
 * progress bar; it then clears the unread state. pendingTaskCount tracks launched jobs so the
 * service stops itself after the last one, and onDestroy cancels whatever is still running.
 */
package com.norroria.api

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.norroria.AppUtils
import com.norroria.flycommons.Constants
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.controllers.OfflineReceiptDatabaseManager
import com.norroria.flydatabase.model.Message
import com.norroria.service.ContactSyncService
import com.norroria.xmpp.FlyXMPP

import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MarkReadService : Service() {

    companion object {
        const val TAG = "MarkReadService"
        const val CHANNEL_ID = "Mark read"

        const val CHANNEL_NAME = "Chat operations"
        const val EXTRA_JID = "jid"

        /**
         * On Android O and above this uses startForegroundService, which requires the service to
         * call startForeground soon; onStartCommand does so through showProgressNotification
         * before launching any work.
         */
        fun start(jid: String) {
            ChatManager.apply {
                val intent = Intent(applicationContext, MarkReadService::class.java)
                intent.putExtra(EXTRA_JID, jid)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    applicationContext.startForegroundService(intent)
                } else {
                    applicationContext.startService(intent)
                }
            }
        }

        /**
         * Stopping the service runs onDestroy, which cancels the scope; running jobs then skip
         * their remaining messages at the next isActive check.
         */
        fun stop() {
            ChatManager.apply {
                val intent = Intent(applicationContext, MarkReadService::class.java)
                applicationContext.stopService(intent)
            }
        }
    }

    lateinit var mNotificationManager: NotificationManager
    /**
     * A SupervisorJob keeps a failure in one jid's job from cancelling jobs for other jids.
     */
    val job = SupervisorJob()
    private val coroutineScope = CoroutineScope(Dispatchers.Default + job)

    lateinit var builder: NotificationCompat.Builder
    /**
     * The offline receipt manager is fetched from FlyDatabaseManager only when first used.
     */
    private val offlineReceiptManagerLazy: Lazy<OfflineReceiptDatabaseManager> = lazy { FlyDatabaseManager.OFFLINE_RECEIPTS }
    private val offlineReceiptManager: OfflineReceiptDatabaseManager get() = offlineReceiptManagerLazy.value

    /**
     * Incremented once per start command and decremented once at the end of each
     * markConversationRead, including replaced jobs, so it reaches zero only after every launched
     * job has finished.
     */
    private val pendingTaskCount = AtomicInteger(0)
    /**
     * Holds the most recent job for each jid, so a repeated request can cancel the earlier one.
     */
    private val ongoingTasks = ConcurrentHashMap<String, Job>()

    override fun onCreate() {
        super.onCreate()
        mNotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW)
            mNotificationManager.createNotificationChannel(channel)
        }
    }

    override fun onDestroy() {
        LogMessage.i(TAG, "MarkUnread - Service destroyed")
        coroutineScope.cancel(CancellationException("service destroyed"))
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val jid = intent.getStringExtra(EXTRA_JID)!!
        LogMessage.i(TAG, "MarkUnread - onStartCommand ->  mark read for jid :$jid")

        // Each start gets its own notification id from 100 up to Int.MAX_VALUE, so jobs for
        // different jids show separate progress notifications.
        val notificationId = Random.nextInt(100, Int.MAX_VALUE)
        showProgressNotification(notificationId, jid)

        // The cancelled job stops marking its remaining messages, but it still clears the unread
        // state, cancels its own notification and decrements the counter.
        if (ongoingTasks.containsKey(jid)) {
            LogMessage.i(TAG, "MarkUnread - onStartCommand ->  cancelling mark read for jid :$jid")
            ongoingTasks[jid]?.cancel("task updated")
        }

        // The count is raised before launching, so a job that finishes quickly cannot bring it to
        // zero while this job is still queued.
        pendingTaskCount.getAndIncrement()
        // ATOMIC start means the body runs even if the job is cancelled before it starts, so the
        // cleanup and the decrement at the end always take place.
        ongoingTasks[jid] = coroutineScope.launch(start = CoroutineStart.ATOMIC) {
            markConversationRead(this, jid, notificationId)
        }

        return START_NOT_STICKY
    }

    private fun markConversationRead(
        coroutineScope: CoroutineScope,
        jid: String,
        notificationId: Int,
    ) {
        LogMessage.i(
            TAG,
            "MarkUnread - updateMessageSeenStatus jid: $jid is working in thread ${Thread.currentThread().name}"
        )

        val unSeenSentMessages = FlyDatabaseManager.MESSAGE.getUnSeenSentMessages(jid)
        if (unSeenSentMessages.isNotEmpty()) {
            markMessagesSeen(jid, unSeenSentMessages, coroutineScope, notificationId)
            LogMessage.i(
                TAG,
                "MarkUnread - updateMessageSeenStatus jid: $jid is completed: ${coroutineScope.isActive} " +
                        "in ${Thread.currentThread().name}"
            )
        } else {
            LogMessage.i(
                TAG,
                "MarkUnread - updateMessageSeenStatus - unseen messages not found for jid: $jid " +
                        "is working in thread ${Thread.currentThread().name}"
            )
        }

        FlyDatabaseManager.RECENT_CHAT.clearUnseenMsg(jid)
        FlyMessenger.deleteUnreadMessageSeparatorOfAConversation(jid)

        // Two-argument remove deletes the entry only if it still maps to this job; when a newer
        // job for the same jid has replaced it, the newer entry is kept.
        ongoingTasks.remove(jid, coroutineScope.coroutineContext[Job]!!)

        mNotificationManager.cancel(notificationId)
        LogMessage.i(TAG, "MarkUnread - Cancel Notification: $notificationId jid: $jid")
        // For example, starts for two jids raise the count to 2; the first job to finish lowers it
        // to 1 and the second to 0, which stops the service.
        if (pendingTaskCount.decrementAndGet() == 0) {
            stopSelf()
        }
    }

    private fun markMessagesSeen(
        jid: String,
        unSeenSentMessages: List<Message>,
        coroutineScope: CoroutineScope,
        notificationId: Int,
    ) {
        val totalMessages = unSeenSentMessages.size
        // Cancellation does not end the loop; later iterations only log, because
        // markConversationRead is not suspending and only checks isActive.
        unSeenSentMessages.forEachIndexed { index, message ->
            if (coroutineScope.isActive) {
                offlineReceiptManager.insertOfflineReceipt(message)
                FlyDatabaseManager.MESSAGE.updateMessageStatus(message.mid, "S")
                // The offline receipt and the status change are always written, but a read receipt
                // is sent only when both the network and XMPP are connected; group chats pass the
                // group id, while other chats pass an empty string.
                if (AppUtils.isNetConnected(application) && FlyXMPP.isConnected()) {
                    FlyXMPP.getXMPPController().sendMessageReadReceipt(
                        message.mid, getSenderJid(message),
                        if ("groupchat" == message.chatType) Constants.getGroupId(message.chatUser) else "",
                        null,
                    )
                }
                // Integer percentage computed from the index before this message counts, so 4
                // messages give 0, 25, 50 and 75; the notification is cancelled rather than shown
                // at 100.
                val percent = (index * 100) / totalMessages
                updateProgressNotification(percent, notificationId, jid)
                LogMessage.v(
                    TAG,
                    "MarkUnread - updateMessageSeenStatus - messages remaining : ${totalMessages - index}" +
                            " percent: $percent in thread ${Thread.currentThread().name}"
                )
            } else {
                LogMessage.v(
                    TAG,
                    "MarkUnread - updateMessageSeenStatus cancelled in thread ${Thread.currentThread().name}"
                )
            }
        }
    }

    private fun showProgressNotification(notificationId: Int, jid: String) {
        LogMessage.d(
            TAG,
            "MarkUnread - showNotification: $notificationId jid : $jid"
        )
        // The builder field is replaced on every start, so it always holds the notification for
        // the latest request.
        builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Mark as read for " + getDisplayName(jid))
            .setContentText("In progress")
            .setProgress(100, 0, false)
            .setAutoCancel(false)
        startForegroundChecking(notificationId, builder.build())
    }

    private fun updateProgressNotification(progress: Int, notificationId: Int, jid: String) {
        LogMessage.v(
            TAG,
            "MarkUnread - updateNotification: $notificationId jid: $jid "
        )
        try {
            // A fresh builder is made on each update, and setOnlyAlertOnce keeps repeated updates
            // from alerting again; any exception is logged, so a notification failure does not
            // stop the marking.
            val builder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Mark as read for " + getDisplayName(jid))
                .setContentText("In progress")
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setContentInfo("$progress%")
                .setProgress(100, progress, false)
            mNotificationManager.notify(notificationId, builder.build())
        } catch (exception: Exception) {
            LogMessage.e(TAG, "MarkUnread - Error...Notification:${exception.message}")
        }
    }

    /**
     * Uses the roster vCard nickname when one exists and otherwise the id part of the jid; a null
     * jid with no nickname throws.
     */
    private fun getDisplayName(jid: String?): String? {
        val roster = FlyDatabaseManager.ROSTER.getRoster(jid)
        return if (roster != null && roster.vcard != null && roster.vcard.nickName != null) roster.vcard.nickName else FlyUtils.getIdFromJid(
            jid!!
        )
    }

    private val foregroundServiceType: Int =
        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC

    /**
     * On Q and above the data sync service type is passed to startForeground, and on older
     * versions the two-argument form is used; exceptions are logged and not rethrown.
     */
    private fun startForegroundChecking(notificationId: Int, notification: Notification? = null) {
        try {
            if (!ContactSyncService.appInForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(notificationId, notification!!, foregroundServiceType)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(notificationId, notification!!, foregroundServiceType)
            } else {
                startForeground(notificationId, notification)
            }
        } catch (e: Exception) {
            LogMessage.e(" #FileUploadTask ", e.toString())
        }
    }

}

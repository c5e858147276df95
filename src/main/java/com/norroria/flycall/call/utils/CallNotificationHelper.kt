package com.norroria.flycall.call.utils

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.PowerManager

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.norroria.FlyExtensions
import com.norroria.R
import com.norroria.api.ChatManager
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.Logger
import com.norroria.flycall.webrtc.WebRtcCallService
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycall.webrtc.api.CallUiListener
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.PendingIntentHelper

import java.util.Locale

object CallNotificationHelper {

    private var callUiListener: CallUiListener? = null
    const val EXTRA_STARTED_FROM_NOTIFICATION = "extra_started_from_notification"

    fun getIncomingCallNotificationId(): Int {
        return 12345678
    }
    fun getOngoingCallNotificationId(): Int {
        return 87654321
    }
    fun getCallValidationNotificationId(): Int {
        return 43218765
    }

    private fun createDeleteIntent(context: Context, action: String): PendingIntent? {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !GroupCallUtils.isCallConnected()) {
                val intent = Intent(context, NotificationDismissedReceiver::class.java)
                intent.putExtra("extra_action", action)

                return PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            }
        }catch (e:Exception){
            CallLogger.callTestingLog("#DeleteIntent #Exception $e",true)
        }
        return null
    }

    /**
     * On Android 14 and above, when full screen intents can't be used, wakes the screen
     * for the incoming call notification, for at most the 30 s that an incoming call rings.
     */
    @Suppress("DEPRECATION")
    private fun acquireWakeLock(context: Context, isStartedFromNotification: Boolean) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if (!CallManager.canUseFullScreenIntent() && isStartedFromNotification) {
                    val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                    val wakeLock = pm.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        "MyApp::MyWakelockTag"
                    )
                    wakeLock.acquire(30000L)
                }
            }
        } catch (e: Exception) {
            LogMessage.e(FlyExtensions.getTAG(this), e)
        }
    }

    @Suppress("DEPRECATION")
    private fun createLocalizedContext(context: Context): Context {
        val locale = Locale("en")
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }

    @JvmStatic
    public fun getNotificationMessage():String{
        var message = ""
        if (GroupCallUtils.isOneToOneCall()&& GroupCallUtils.getGroupId().isEmpty()){
            message = CallManager.getCallNameHelper()?.getDisplayName(GroupCallUtils.getEndCallerJid()) ?: ""
        }
        else if (GroupCallUtils.getGroupId().isBlank()){
            message = GroupCallUtils.getCallUsersName(GroupCallUtils.getCallUsersList()).toString()
        }else{
            message = CallManager.getCallNameHelper()?.getDisplayName(GroupCallUtils.getGroupId()) ?: ""
        }
        return message

    }

    fun createNotificationChannels(mNotificationManager: NotificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val callingChannel = NotificationChannel("callingNotification",
                "Call Notifications",
                NotificationManager.IMPORTANCE_HIGH).apply {
                setSound(null, null)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                setBypassDnd(true)
            }

            val disassociateChannel = NotificationChannel(
                "callValidation",
                "Silent Notifications",
                NotificationManager.IMPORTANCE_LOW
            )
            mNotificationManager.createNotificationChannels(listOf(callingChannel, disassociateChannel))
        }
    }

    /**
     * Builds the notification shown on the call validation channel while the incoming call connects.
     */
    fun getCallValidationNotification(context: Context, callType: String): Notification {
        val localizedContext = createLocalizedContext(context)

        val titleBuilder = StringBuilder()

        val title = if (GroupCallUtils.isOneToOneCall())
            titleBuilder.append(localizedContext.getString(R.string.fly_info_incoming)).append(callType)
                .append(localizedContext.getString(R.string.fly_info_call)).toString()
        else titleBuilder.append(localizedContext.getString(R.string.fly_info_incoming))
            .append(localizedContext.getString(R.string.fly_info_group)).append(callType)
            .append(localizedContext.getString(R.string.fly_info_call)).toString()

        val iconResId = if (callType == "audio") R.drawable.ic_call_log_voice_call else R.drawable.ic_call_log_video_call

        val notificationBuilder =
            NotificationCompat.Builder(localizedContext, "callValidation")

        val progressText = localizedContext.getString(R.string.fly_connecting)

        notificationBuilder
            .setContentText(progressText)
            .setContentTitle(title)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setSmallIcon(iconResId)
            .setWhen(System.currentTimeMillis())
            .setColor(ContextCompat.getColor(localizedContext, R.color.fly_call_notification_color))


        val intent = callUiListener?.callConnectingPendingIntent ?: ChatManager.getStartActivity()?.let { Intent(localizedContext,it) }
            ?.let {
            PendingIntentHelper.getActivity(
                localizedContext, 5,
                it
            )
        }
        intent?.let {
            notificationBuilder.setContentIntent(intent)
        }

        return notificationBuilder.build()
    }

    @SuppressLint("InlinedApi")
    @Suppress("DEPRECATION")
    fun getIncomingCallNotification(context: Context, callType: String?, isStartedFromNotification: Boolean, callUsers: ArrayList<String>): Notification {
        Logger.i(FlyExtensions.getTAG(this), "getIncomingCallNotification")
        val localizedContext = createLocalizedContext(context)

        val titleBuilder = StringBuilder()
        val deleteIntentPendingIntent = createDeleteIntent(localizedContext, "DENY_CALL")

        val contentIntent = CallManager.getCallActivityClass()?.let {notificationTapIntent ->
            Intent(localizedContext, notificationTapIntent).apply {
                putExtra("room_id", GroupCallUtils.getRoomId())
                putExtra("group_id", GroupCallUtils.getGroupId())
                putExtra("call_users", callUsers)
                putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true)
                putExtra("extra_call_direction", "incoming_call")
            }
        }?.let {
            PendingIntentHelper.getActivity(localizedContext, 0, it)
        } ?: callUiListener?.callNotAttendedPendingIntent

        titleBuilder.setLength(0)
        val title = if (GroupCallUtils.isOneToOneCall())
            titleBuilder.append(localizedContext.getString(R.string.fly_info_incoming)).append(callType).append(localizedContext.getString(R.string.fly_info_call)).toString()
        else  titleBuilder.append(localizedContext.getString(R.string.fly_info_incoming)).append(localizedContext.getString(R.string.fly_info_group)).append(callType).append(localizedContext.getString(R.string.fly_info_call)).toString()

        val iconResId = if (callType == "audio") R.drawable.ic_call_log_voice_call else R.drawable.ic_call_log_video_call

        val callDeclineIntent = Intent(localizedContext, WebRtcCallService::class.java).apply {
            putExtra("extra_action", "DENY_CALL")
        }

        val declineCall: PendingIntent =
            PendingIntentHelper.getService(localizedContext, 1, callDeclineIntent)

         val callUserLeaveIntent = Intent(localizedContext, WebRtcCallService::class.java).apply {
            putExtra("extra_action", "ANSWER_CALL")
        }

        val acceptCall: PendingIntent =
            PendingIntentHelper.getService(localizedContext, 0, callUserLeaveIntent)

        /** Unless the device is locked and authenticated, accepting goes through the call activity
         * or the listener's accept intent */

        val acceptCallFromIncomingCallActivity =
            if (!GroupCallUtils.isDeviceLockAndAuthenticated(localizedContext)) {
                val callActivityClass = CallManager.getCallActivityClass()
                if (callUiListener?.callAcceptPendingIntent == null && callActivityClass != null) {
                    val acceptIntent = Intent(localizedContext, callActivityClass).apply {
                        putExtra("extra_call_direction", "incoming_call")
                        putExtra("room_id", GroupCallUtils.getRoomId())
                        putExtra("group_id", GroupCallUtils.getGroupId())
                        putExtra("call_users", callUsers)
                        putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true)
                        putExtra("accept_call", true)
                    }
                    PendingIntentHelper.getActivity(localizedContext, 5, acceptIntent)
                } else {
                    callUiListener?.callAcceptPendingIntent.also {
                        Logger.i(FlyExtensions.getTAG(this),"callAcceptPendingIntent set!!")
                    }
                }
            } else {
                null
            }


        val notificationBuilder = NotificationCompat.Builder(localizedContext, "callingNotification")
            notificationBuilder
                .setContentTitle(title)
                .setContentText(CallManager.getCallHelper()?.getNotificationContent("incoming_call", GroupCallUtils.getCallMetaData()))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setSmallIcon(iconResId)
                .setWhen(System.currentTimeMillis())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDeleteIntent(deleteIntentPendingIntent)

        if (isStartedFromNotification){
            Logger.i(FlyExtensions.getTAG(this),"setFullScreenIntent")
            notificationBuilder.setFullScreenIntent(contentIntent, true)
        }

        notificationBuilder.setContentIntent(contentIntent)
        notificationBuilder.color = ContextCompat.getColor(localizedContext, R.color.fly_call_notification_color)
        notificationBuilder.addAction(
            R.drawable.ic_call_reject,
            localizedContext.getString(R.string.fly_info_call_notification_decline),
            declineCall
        )
            notificationBuilder.addAction(
                R.drawable.ic_call_answer,
                localizedContext.getString(R.string.fly_info_call_notification_accept),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && acceptCallFromIncomingCallActivity != null) {
                    acceptCallFromIncomingCallActivity
                } else {
                    acceptCall
                }
            )
            notificationBuilder.setAutoCancel(true)

        acquireWakeLock(localizedContext, isStartedFromNotification)

        return notificationBuilder.build()
    }

    fun setupCallUiListener(callUiListener: CallUiListener) {
        this.callUiListener = callUiListener
    }

    fun removeCallUiListener() {
        this.callUiListener = null
    }

    @SuppressLint("InlinedApi")
    fun getOngoingCallNotification(context: Context,
                                   callType: String, callDirection: String,
                                   callMode: String, callDuration: String,
                                   callUsers: ArrayList<String>
    ): Notification {
        val localizedContext = createLocalizedContext(context)
        val deleteIntentPendingIntent = createDeleteIntent(localizedContext, "LOCAL_HANGUP")
        val contentIntent = CallManager.getCallActivityClass()?.let {notificationTapIntent ->
            Intent(localizedContext, notificationTapIntent).apply {
                putExtra("extra_call_direction", callDirection)
                putExtra("call_users", callUsers)
                putExtra("room_id", GroupCallUtils.getRoomId())
                putExtra("group_id", GroupCallUtils.getGroupId())
                putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true)
            }
        }?.let {
            PendingIntentHelper.getActivity(localizedContext, 0, it)
        } ?: run {
            LogMessage.d("CallNotification", "Setting custom pending intent ongoing call")
            callUiListener?.callAttendedPendingIntent!!
        }


        val titleBuilder = StringBuilder()

        val connectingStr = localizedContext.getString(R.string.fly_connecting)
        val title =
            if (callMode == "onetomany") {
                if (!GroupCallUtils.isCallConnected() && callDirection == "incoming_call") {
                    titleBuilder.append(connectingStr)
                } else {
                    titleBuilder.append(if (GroupCallUtils.isCallConnected()) localizedContext.getString(R.string.fly_info_ongoing) else localizedContext.getString(R.string.fly_info_outgoing))
                        .append(localizedContext.getString(R.string.fly_info_group)).append(callType)
                        .append(localizedContext.getString(R.string.fly_info_call)).toString()
                }
            } else {
                if (!GroupCallUtils.isCallConnected() && callDirection == "incoming_call") {
                    titleBuilder.append(connectingStr)
                } else {
                    titleBuilder.append(if (GroupCallUtils.isCallConnected()) localizedContext.getString(R.string.fly_info_ongoing) else localizedContext.getString(R.string.fly_info_outgoing))
                        .append(callType)
                        .append(localizedContext.getString(R.string.fly_info_call)).toString()
                }
            }


        val iconResId = if (callType == "audio") R.drawable.ic_call_log_voice_call else R.drawable.ic_call_log_video_call

        val notificationContent = if (GroupCallUtils.isCallConnected()) {
            "${(localizedContext.getString(R.string.call_duration))} $callDuration"
        } else {
            CallManager.getCallHelper()?.getNotificationContent(callDirection)
        }

        val callUserLeaveIntent = Intent(localizedContext, WebRtcCallService::class.java).apply {
            putExtra("extra_action", "LOCAL_HANGUP")
        }
        val hangup: PendingIntent =
            PendingIntentHelper.getService(
                localizedContext,
                2,
                callUserLeaveIntent
            )

        val notificationBuilder = NotificationCompat.Builder(localizedContext, "callingNotification")

            notificationBuilder.setContentIntent(contentIntent)
            .setSmallIcon(iconResId)
            .setContentText(if (GroupCallUtils.isCallLinkBehaviourMeet()) "" else notificationContent) // No content text when the call link follows the meet flow
            .setContentTitle(title)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDeleteIntent(deleteIntentPendingIntent)
            .setWhen(System.currentTimeMillis())

        notificationBuilder.color = ContextCompat.getColor(localizedContext, R.color.fly_call_notification_color)
        notificationBuilder.addAction(
            R.drawable.ic_call_reject,
            localizedContext.getString(R.string.fly_info_call_notification_hangup),
            hangup
        )

        return notificationBuilder.build()
    }


}

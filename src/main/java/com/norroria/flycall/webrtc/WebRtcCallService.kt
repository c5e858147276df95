package com.norroria.flycall.webrtc

import X7.S0_2
import X7.a0_2
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.os.SystemClock
import android.support.v4.media.session.MediaSessionCompat
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager

import androidx.annotation.Keep

import com.norroria.FlyExtensions
import com.norroria.flycall.call.janusvideoroom.JanusClient
import com.norroria.flycall.call.utils.CallTimeFormatter
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.api.CallManager

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Keeps the class from being removed or renamed by code shrinking.
 */
@Keep
open class WebRtcCallService : Service(), RtcListener{

    /** Passes every intent posted to the service handler on to handleIntent. */
    inner class ServiceHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // Every message posted to this handler must carry an Intent in obj; any other object
            // throws ClassCastException here.
            handleIntent(msg.obj as Intent)
        }
    }

    inner class LocalBinder : Binder() {
        /**
         * Hands out the service instance itself, so it only works for clients bound in the same
         * process.
         */
        fun getService(): WebRtcCallService = this@WebRtcCallService
    }

    private var client: JanusClient? = null

    var timeInMilliseconds = 0L

    /*Call Related Data*/
    private var groupId: String? = null
    private var callInitiatorUserJid: String? = null
    /**
     * The runnables treat any value other than "onetoone" as a group call.
     */
    private var callMode = "onetoone"
    private var callUsers = arrayListOf<String>()

    /*Timers*/
    private val attendedCallTimerHashMap = ConcurrentHashMap<String,Runnable>()
    private val inviteTimerHashMap = ConcurrentHashMap<String,Runnable>()

    private var currentIncomingCallRoomId = ""

    private val updateTimerThread: Runnable = object : Runnable {
        override fun run() {
            // Both values are on the uptimeMillis clock, so the start time must be recorded with
            // SystemClock.uptimeMillis() too. For example, a start of 10000 and a current time of
            // 75000 give 65000 ms.
            timeInMilliseconds = SystemClock.uptimeMillis() - GroupCallUtils.getCallStartTime()
            callDuration = CallTimeFormatter.getFormattedCallDurationTime(timeInMilliseconds)
            updateNotification()
            // Reposts itself every 1000 ms, so the duration and notification refresh once a second
            // until the runnable is removed from mServiceHandler. The handler must be set before
            // the first post, or the !! throws.
            mServiceHandler!!.postDelayed(this, 1000L)
        }
    }

    private var mCameraCallback: CameraManager.AvailabilityCallback? = null
    private var mCameraManager: CameraManager? = null
    private var mChangingConfiguration = false
    private var mNotificationManager: NotificationManager? = null
    private var mServiceHandler: Handler? = null
    private var mWakeLock: PowerManager.WakeLock? = null
    private var powerManager: PowerManager? = null
    private var mediaSession: MediaSessionCompat? = null
    private var networkStateReceiver: NetworkStateReceiver? = null
    private lateinit var telephonyManager: TelephonyManager
    private var phoneStateListener: PhoneStateListener? = null
    private var telephonyCallback: TelephonyCallback? = null
    private var volumePressReceiver: BroadcastReceiver? = null

    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        Logger.d(FlyExtensions.getTAG(this@WebRtcCallService), " coroutine exception: " + exception)
    }
    private val serviceScope: CoroutineScope = CoroutineScope(a0_2.b().plus(S0_2.b(null, 1, null)))

    private val isDisconnectCalled = AtomicBoolean(false)
    private val isIncomingCalled = AtomicBoolean(false)
    private val isEndedSent = AtomicBoolean(false)
    private val mBinder: IBinder = LocalBinder()
    private var callInstancesInitiated = AtomicBoolean(false)

    private var isForegroundNotificationLaunched = false

    private var isOnRoomCreatedCalled = false
    private var isOnHoldMessageNeeded = true
    private var isOnResumeMessageNeeded = false
    private var unBound = true

    /**
     * Fires when an outgoing call times out. What it does depends on whether the call was
     * attended, connected, and still has connected remote users.
     */
    private val outgoingCallRunnable: Runnable = object : Runnable {

        override fun run() {
            CallLogger.callTestingLog("outgoingCallRunnable executed isCallAttended: "+GroupCallUtils.isCallAttended()+" isCallConnected: "+GroupCallUtils.isCallConnected()+" connectedUserListSize : "+GroupCallUtils.getCallConnectedUsersList().size)
            // An attended but unconnected call is not ended here; only the users who timed out are
            // removed.
            if (GroupCallUtils.isCallAttended() && !GroupCallUtils.isCallConnected()) {  //Call is attended but not connected
                removeTimeOutUser()
            } else {

                if (!GroupCallUtils.isCallConnected()) {

                    Logger.d(FlyExtensions.getTAG(this@WebRtcCallService)," #avcall  outgoingCallRunnable ---  sendEndedMessage called")
                    checkAndSendOfflineDisconnectMessage(true)
                    sendSignalEndMessage()
                    // Reset after the end message is sent so the flag does not block the next call
                    // from sending one.
                    isEndedSent.set(false)
                    GroupCallUtils.setIsCallAttended(false)
                    GroupCallUtils.setIsCallAgain(true)

                    GroupCallUtils.setIsOnGoingAudioCall(false)
                    GroupCallUtils.setIsOnGoingVideoCall(false)

                    CallManager.setIsOutgoingCallPayloadSent(false)
                    CallManager.setIsIncomingCallPayloadReceived(false)
                    CallManager.setOutgoingCallMakeStatus(false)

                    isOnRoomCreatedCalled = false

                    GroupCallUtils.setCallStatus(GroupCallUtils.getLocalUserJid(),"Outgoing call timeout")

                    Logger.d(FlyExtensions.getTAG(this@WebRtcCallService)," #avcall  CALL_TIME_OUT called from outgoingCallRunnable #1")

                    CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService),
                        " #callflow   CALL_TIME_OUT called from " + "outgoingCallRunnable #1")

                    CallLogger.callTestingLog("outgoingcallRunnable call disconnected: OUTGOING_CALL_TIME_OUT , CALL_TIME_OUT",true)

                    broadcastCallStatus(GroupCallUtils.getLocalUserJid(),"Outgoing call timeout")

                    broadcastCallStatus(GroupCallUtils.getLocalUserJid(),"call timeout")

                    disableProximityScreenOff()


                    // When unbound, the full disconnect runs. Otherwise the client is closed
                    // directly, and the service is stopped only while the app is not in the
                    // foreground.
                    if(unBound) {
                        CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService)," #callflow  disconnectCall called from: outgoingCallRunnable #1")
                        disconnectCall(calledFrom = "outgoingRunnable")
                    }
                    else {
                        CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService)," #callflow  disconnectCall called from: outgoingCallRunnable #2")
                        closeClient("disconnectCall called from: outgoingCallRunnable #2")
                        callInstancesInitiated.set(false)
                        if(!CallLifecycleListener.isForeground()) {
                            stopForegroundNotification()
                            stopSelf()
                            CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService),
                                " #makeconnection  outgoingCallRunnable makeServerConnection"
                            )
                        }


                        // The audio manager calls are made on the UI thread.
                        FlyExtensions.runOnUiThread {
                            CallAudioManager.getInstance(this@WebRtcCallService).stopRingTone()
                            CallAudioManager.getInstance(this@WebRtcCallService).stopCallerTone()
                            CallAudioManager.getInstance(this@WebRtcCallService).stop()
                        }
                    }
                } else {
                    // Connected, but every remote user has left, so the call ends as a remote
                    // hangup.
                    if(GroupCallUtils.getCallConnectedUsersList().size == 0){ //All connected user have left the call and only the caller is available
                        CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService)," #callflow  disconnectCall called from: outgoingCallRunnable #3")

                        CallLogger.callTestingLog("outgoingcallRunnable call disconnected: ACTION_REMOTE_HANGUP",true)

                        disconnectCall(calledFrom = "outgoingRunnable")
                        broadcastCallActionMessage(
                            GroupCallUtils.getLocalUserJid(),
                            "REMOTE_HANGUP"
                        )
                    }
                    else{
                        CallLogger.callTestingLog("outgoingcallRunnable getTimeOutUsersList size : "+CallManager.getTimeOutUsersList().size,true)
                        // Nothing happens while the timeout list is empty.
                        if(CallManager.getTimeOutUsersList().size > 0){
                            CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService)," #callflow  CALL_TIME_OUT called from outgoingCallRunnable #2")
                            handleCallTimeOutUserList()
                        }
                    }

                }

            }
        }
    }

    /**
     * Fires when an incoming call times out. Connected one-to-one calls with remote users are left
     * alone; group calls only drop the users who timed out.
     */
    private val incomingCallRunnable: Runnable = object : Runnable {

        override fun run() {
            Logger.d(FlyExtensions.getTAG(this@WebRtcCallService)," #avcall   incomingCallRunnable executed")
            CallLogger.callTestingLog("incomingCallRunnable executed isCallConnected : "+GroupCallUtils.isCallConnected()+" connectedUserListSize : "+GroupCallUtils.getCallConnectedUsersList().size+" callMode: "+callMode)
            if(GroupCallUtils.isCallConnected()) {
                if(GroupCallUtils.getCallConnectedUsersList().size > 0){
                    if(callMode!= "onetoone") {
                        CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService)," #callflow  call connected CALL_TIME_OUT called from incomingCallRunnable to remove timeout users #3")
                        handleCallTimeOutUserList()
                    }
                }
                else{
                    CallLogger.callLog(
                            FlyExtensions.getTAG(this@WebRtcCallService)," #callflow  disconnectCall called from: incomingCallRunnable #1"
                    )

                    CallLogger.callTestingLog("disconnectCall called from: incomingCallRunnable #1 isCallConnected : "+GroupCallUtils.isCallConnected(),true)

                    disconnectCall(calledFrom = "incomingCallRunnable")
                    broadcastCallActionMessage(
                            GroupCallUtils.getLocalUserJid(),
                            "REMOTE_HANGUP"
                    )
                }
            }
            else {
                if (!GroupCallUtils.isCallAttended()) {

                    disableProximityScreenOff()

                    // The missed call notification is created only if no disconnect has started
                    // yet, so a call that was already ended is not also reported as missed.
                    if (!isDisconnectCalled.get()) {

                        createMissedCallNotification(callInitiatorUserJid, GroupCallUtils.getGroupId(),
                                GroupCallUtils.getCallUsersList(),
                                GroupCallUtils.getCallMode(),
                                GroupCallUtils.getCallType(),
                                GroupCallUtils.getRoomId(),
                                "android",
                                GroupCallUtils.getCallMetaDataAsString())
                    }
                    disconnectCall(calledFrom = "incomingCallRunnable")

                    CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService),
                            " #callflow  call not connected CALL_TIME_OUT called from incomingCallRunnable #4")

                    GroupCallUtils.setCallStatus(GroupCallUtils.getLocalUserJid(), "CALL TIME OUT")
                    broadcastCallStatus(GroupCallUtils.getLocalUserJid(), "CALL TIME OUT")
                    broadcastCallStatus(GroupCallUtils.getLocalUserJid(), "call timeout")
                } else {
                    // An attended but unconnected one-to-one call takes no action here.
                    if (callMode != "onetoone"){ //Incoming Call attended but not connected for a certain time
                        CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService)," #callflow  call connected CALL_TIME_OUT called from incomingCallRunnable to remove timeout users #5")
                        handleCallTimeOutUserList()
                    }
                }
            }

        }
    }

    private val inviteCallRunnable: Runnable = object : Runnable {

        override fun run() {

            // With meet link behaviour the call is never disconnected here, even with no one
            // connected.
            if (!GroupCallUtils.isCallLinkBehaviourMeet()&&(!GroupCallUtils.isCallConnected() || GroupCallUtils.getCallConnectedUsersList().size == 0)) {

                CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService)," #callflow  disconnectCall called from: inviteCallRunnable #1")

                disconnectCall(calledFrom = "inviteCallRunnable")
                broadcastCallActionMessage(
                    GroupCallUtils.getLocalUserJid(),
                    "REMOTE_HANGUP"
                )
            }
            else {
                /**listen timeout users && remove it from *UserList*/
                if(!CallManager.getInviteTimeOutUsersList().isNullOrEmpty()){
                    // Jids are joined with commas, for example "a,b", so one status broadcast
                    // covers every timed out invitee.
                    val remoteUserJID = CallManager.getInviteTimeOutUsersList().joinToString(",")
                    CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService)," #callflow   CALL_TIME_OUT called from inviteCallRunnable #4")
                    broadcastCallStatus(remoteUserJID, "call timeout")
                    broadcastCallStatus(remoteUserJID,"Invite call timeout")
                    for(jid in CallManager.getInviteTimeOutUsersList()){
                        CallManager.removeTimeoutUser(jid)
                    }
                }
            }
            CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService)," #callflow  reset invited user list")
            // Both invited lists are cleared on every run, whichever branch was taken.
            GroupCallUtils.setInvitedUsersList(null)
            GroupCallUtils.setOutgoingInvitedUsersList(null)
        }
    }

    private val cameraAvailabilityRunnable: Runnable = object : Runnable {

        override fun run() {
            Logger.d(FlyExtensions.getTAG(this@WebRtcCallService)," #avcall   cameraAvailabilityRunnable called")
            val proxyVideoSink = CallManager.getLocalProxyVideoSink()
            if (proxyVideoSink != null){
                CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService)," #callflow   cameraAvailabilityRunnable : "+proxyVideoSink.isFrameAvailable())
                // Sends video off (true) when the local sink has no frame available. It is skipped
                // while the client is not valid or video is muted.
                if(isValid(client) && !GroupCallUtils.isVideoMuted()) {
                    client!!.sendVideoStatus(
                        !proxyVideoSink.isFrameAvailable(),
                        GroupCallUtils.getLocalUserJid()

                    )
                }
            }

        }
    }

    private val missedCallRunnable: Runnable = object : Runnable {

        override fun run() {
            Logger.d(FlyExtensions.getTAG(this@WebRtcCallService)," #avcall  missedCallRunnable executed")
            CallLogger.callTestingLog("missedCallRunnable executed")
            disableProximityScreenOff()

            // The saved audio mode is restored and the notification created only if disconnect has
            // not already started.
            if (!isDisconnectCalled.get()) {
                CallAudioManager.getInstance(this@WebRtcCallService).setSavedAudioMode()
                createMissedCallNotification(callInitiatorUserJid, GroupCallUtils.getGroupId(),
                        GroupCallUtils.getCallUsersList(),
                        GroupCallUtils.getCallMode(),
                        GroupCallUtils.getCallType(),
                        GroupCallUtils.getRoomId(),
                        "android",
                        GroupCallUtils.getCallMetaDataAsString())

            }

            CallLogger.callTestingLog("disconnectCall called from: missedCallRunnable #1",true)

            disconnectCall(calledFrom = "missedCallRunnable")

            CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService),
                    " #callflow   disconnectCall called from: missedCallRunnable #1")
        }
    }

    private val reconnectingRunnable: Runnable = object : Runnable {
        override fun run() {
            CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService), " #callflow   reconnectingRunnable called")
            broadcastCallStatus(GroupCallUtils.getLocalUserJid(), "Reconnecting")
            // The tone plays only if the local user's status reads "Reconnecting" when this check
            // runs.
            if (GroupCallUtils.getCallStatus(GroupCallUtils.getLocalUserJid()) == "Reconnecting") {
                CallAudioManager.getInstance(this@WebRtcCallService).playReconnectingTone()
            }
        }
    }

    private var callDirection: String? = null
    private var socketId: String? = null
    var callDuration: String? = null

    /**
     * These are bit flags combined with OR. 192 = 128 + 64, 144 = 128 + 16, and 208 = 128 + 64 +
     * 16, the union of both.
     */
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_SHORT_SERVICE = 2048
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MEDIA_PLAY_BACK_SERVICE = 2
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_REMOTE_MESSAGING_SERVICE = 512
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q = 208
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MICROPHONE = 128
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MICROPHONE_CAMERA = 192
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MICROPHONE_CONNECTED_DEVICE = 144

    companion object {
        /**
         * 30 * 1000 = 30000 ms.
         */
        const val CALL_TIME_OUT_DELAY_MILLIS = 30 * 1000  //30 Second
        /**
         * 20000 ms, which is 20 seconds.
         */
        const val USER_ACK_DELAY_MILLIS = 20000
    }
}

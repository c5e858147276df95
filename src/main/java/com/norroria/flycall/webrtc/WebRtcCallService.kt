/*
 * Runs each stage of a voice or video call inside an Android Service: incoming calling messages,
 * outgoing setup, answering, hang-ups, invites, mute and camera changes, and teardown. Callers
 * send intents through the companion helpers. onStartCommand hands each intent to a HandlerThread,
 * where ServiceHandler passes it to handleIntent, so intents and every posted timer runnable run
 * one at a time on that thread; audio work is pushed to the UI thread. Call state is split between
 * fields on this service and the shared GroupCallUtils and CallManager state, which timers and
 * RtcListener callbacks read when they fire. A call starts with SHOW_CALL_UI or the join-via-link
 * path, both building or reusing the JanusClient through initJanusClient. Every ending path
 * funnels into disconnectCall, which runs its cleanup once per call until a new call reopens
 * isDisconnectCalled.
 */
package com.norroria.flycall.webrtc

import android.Manifest
import android.app.BackgroundServiceStartNotAllowedException
import android.app.ForegroundServiceStartNotAllowedException
import android.app.ForegroundServiceTypeException
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.hardware.camera2.CameraManager
import android.net.ConnectivityManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.os.RemoteException
import android.os.SystemClock
import android.support.v4.media.session.MediaSessionCompat
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyCallback.CallStateListener
import android.telephony.TelephonyManager
import android.widget.Toast

import androidx.annotation.Keep
import androidx.annotation.RequiresApi

import com.norroria.FlyExtensions
import com.norroria.R
import com.norroria.SdkLifecycleListener
import com.norroria.TAG
import com.norroria.emptyString
import com.norroria.getTAG
import com.norroria.isPermissionAllowed
import com.norroria.runOnUiThread
import com.norroria.api.ChatManager
import com.norroria.api.contacts.ContactManager
import com.norroria.api.contacts.ProfileDetails
import com.norroria.flycall.call.database.CallLogRoomDatabaseManager
import com.norroria.flycall.call.database.CallLogUtils
import com.norroria.flycall.call.database.model.CallLog
import com.norroria.flycall.call.janusvideoroom.JanusClient
import com.norroria.flycall.call.utils.CallEventsManager
import com.norroria.flycall.call.utils.CallMediaManager
import com.norroria.flycall.call.utils.CallNotificationHelper
import com.norroria.flycall.call.utils.CallNotificationHelper.getIncomingCallNotificationId
import com.norroria.flycall.call.utils.CallParticipantUtils
import com.norroria.flycall.call.utils.CallTimeFormatter
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.call.utils.GroupCallUtils.getCallMetaDataAsString
import com.norroria.flycall.call.utils.GroupCallUtils.getCallStatus
import com.norroria.flycall.call.utils.GroupCallUtils.getCallType
import com.norroria.flycall.call.utils.GroupCallUtils.getIsCallAgain
import com.norroria.flycall.call.utils.GroupCallUtils.getLocalUserJid
import com.norroria.flycall.call.utils.GroupCallUtils.isCallAttended
import com.norroria.flycall.call.utils.GroupCallUtils.isCallConnected
import com.norroria.flycall.call.utils.GroupCallUtils.isOnGoingAudioCall
import com.norroria.flycall.call.utils.GroupCallUtils.isOnGoingVideoCall
import com.norroria.flycall.call.utils.GroupCallUtils.isValidMetaData
import com.norroria.flycall.call.utils.GroupCallUtils.getRoomId
import com.norroria.flycall.call.utils.GroupCallUtils.setCallStatus
import com.norroria.flycall.call.utils.GroupCallUtils.setRemoteAudioMuted
import com.norroria.flycall.call.utils.GroupCallUtils.setRemoteCallerDevice
import com.norroria.flycall.call.utils.GroupCallUtils.setRemoteVideoMuted
import com.norroria.flycall.webrtc.CallLogger.callLog
import com.norroria.flycall.webrtc.CallLogger.callTestingLog
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycall.webrtc.api.ConnectionQuality
import com.norroria.flycall.webrtc.api.WebRtcUtils
import com.norroria.flycall.webrtc.models.IncomingCallIntentData
import com.norroria.flycall.webrtc.models.SendCallMessageModel
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.PendingIntentHelper
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.utils.CallMetaDataUtils

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking

import java.util.ArrayList
import java.util.Enumeration
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONException
import org.json.JSONObject
import org.webrtc.EglBase
import org.webrtc.VideoTrack

/**
 * A service that keeps the call active for incoming, outgoing, and ongoing calls.
 * Keeps the class from being removed or renamed by code shrinking.
 */
@Keep
open class WebRtcCallService : Service(), RtcListener{

    /** Passes every intent posted to the service handler on to handleIntent. */
    inner class ServiceHandler(looper: Looper) : Handler(looper) {
        /**
         * onStartCommand always puts the start intent in msg.obj, so this cast holds for every
         * message sent through sendMessage. Plain Runnables posted with postDelayed on the same
         * handler do not pass through here, but they share the looper, so intents and timers never
         * run at the same time.
         */
        override fun handleMessage(msg: Message) {
            handleIntent(msg.obj as Intent)
        }
    }

    /**
     * Returned from onBind so that a client in the same process can reach this instance through
     * getService() and call public members such as disconnectCall or updateNotification directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): WebRtcCallService = this@WebRtcCallService
    }

    /**
     * The only JanusClient this service talks to. initJanusClient creates it lazily, and only the
     * full-close branch of closeClient sets it back to null. After client.exit() it stays
     * non-null, so the next call goes through initJanusClient's reuse branches instead of building
     * a new client.
     */
    private var client: JanusClient? = null

    /**
     * Elapsed time since the call connected, recomputed on each one-second tick as current uptime
     * minus the shared call start time; it stays 0 until startTimer has run.
     */
    var timeInMilliseconds = 0L

    /*Call Related Data*/
    private var groupId: String? = null
    /**
     * Jid taken from the caller_id extra of SHOW_CALL_UI or from handleJoinCallViaLink. For
     * incoming calls it is the caller used in missed-call and incoming call logs; for outgoing
     * calls it holds whatever caller_id the start intent carried.
     */
    private var callInitiatorUserJid: String? = null
    /**
     * Starts as onetoone and is overwritten from the call_mode extra; inviting users or receiving
     * an invite forces onetomany. Several timeout paths prune individual timed-out users only when
     * this is not onetoone.
     */
    private var callMode = "onetoone"
    /**
     * Participant list shown in notifications and passed to the call screen. SHOW_CALL_UI replaces
     * it with the intent list, then adds the caller at index 0 for incoming calls or the local
     * user at the end for outgoing ones.
     */
    private var callUsers = arrayListOf<String>()

    /*Timers*/
    private val attendedCallTimerHashMap = ConcurrentHashMap<String,Runnable>()
    /**
     * Per-jid invite timeouts. postInviteUsersRunnable stores the exact Runnable it posted, so
     * cancelInvitedTimer can remove that one callback when the user connects, is busy, engaged or
     * ends, and removeInvitedRunnable cancels all of them on disconnect. The attended map above
     * works the same way for attend timeouts, keyed by the attending jid.
     */
    private val inviteTimerHashMap = ConcurrentHashMap<String,Runnable>()

    /**
     * Room id of the incoming call that won isIncomingCalled. A later CALLING message with the
     * same room id is treated as a duplicate and dropped; a different room gets an engaged reply.
     * disconnectCall resets it.
     */
    private var currentIncomingCallRoomId = ""

    /**
     * Self-rescheduling one-second tick started by startTimer and stopped by disconnectCall's
     * removeCallbacks or onDestroy. Example: a start time of 100000 ms uptime and a tick at 165000
     * ms give 65000 ms, which CallTimeFormatter turns into the duration string that
     * updateNotification shows.
     */
    private val updateTimerThread: Runnable = object : Runnable {
        override fun run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - GroupCallUtils.getCallStartTime()
            callDuration = CallTimeFormatter.getFormattedCallDurationTime(timeInMilliseconds)
            updateNotification()
            // Re-posting itself is what keeps the tick alive; each run queues the next one a
            // second later on the service handler thread.
            mServiceHandler!!.postDelayed(this, 1000L)
        }
    }

    /**
     * Kept as fields so unRegisterCameraAvailabilityListener can unregister the very callback
     * object that setupCameraAvailabilityListener registered.
     */
    private var mCameraCallback: CameraManager.AvailabilityCallback? = null
    private var mCameraManager: CameraManager? = null
    /**
     * Set by onConfigurationChanged and cleared by onBind and onRebind. Below API 29, onUnbind
     * does not start the incoming-call foreground notification while this is true.
     */
    private var mChangingConfiguration = false
    private var mNotificationManager: NotificationManager? = null
    /**
     * Handler on the HandlerThread built in onCreate, before any intent can arrive; all timers,
     * delayed status updates and intents go through it, and code below dereferences it with !!.
     */
    private var mServiceHandler: Handler? = null
    /**
     * Proximity screen-off wake lock. It is non-null only between enableProximityScreenOff and
     * disableProximityScreenOff, and that null check is what keeps a second lock from being
     * created.
     */
    private var mWakeLock: PowerManager.WakeLock? = null
    private var powerManager: PowerManager? = null
    /**
     * Created per call by setupMediaSession; disconnectCall releases it and onDestroy deactivates
     * it.
     */
    private var mediaSession: MediaSessionCompat? = null
    /**
     * Registered in onCreate for connectivity broadcasts, forwarding each change to
     * updateNetworkStateChange; unregistered in onDestroy.
     */
    private var networkStateReceiver: NetworkStateReceiver? = null
    /**
     * Assigned only in registerTelephonyCallListener. unRegisterTelephonyCallListener checks
     * isInitialized because disconnectCall can run before any call instances were set up.
     */
    private lateinit var telephonyManager: TelephonyManager
    private var phoneStateListener: PhoneStateListener? = null
    /**
     * Used only on API 31 and above; older devices register phoneStateListener instead, and both
     * route to the same three call-state handlers.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    private var telephonyCallback: TelephonyCallback? = null
    /**
     * Registered in onCreate for volume change and screen-off broadcasts and unregistered in
     * onDestroy.
     */
    private var volumePressReceiver: BroadcastReceiver? = null

    /**
     * Logs a coroutine failure with the service tag instead of letting it propagate.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        Logger.d(FlyExtensions.getTAG(this@WebRtcCallService), " coroutine exception: " + exception)
    }
    /**
     * The SupervisorJob keeps one failing child from cancelling its siblings; onDestroy cancels
     * the whole scope.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Gate for disconnectCall: compareAndSet lets only the first caller per call run the teardown.
     * SHOW_CALL_UI and handleJoinCallViaLink set it back to false. Missed-call paths read it so
     * they do not log a missed call after teardown has started.
     */
    private val isDisconnectCalled = AtomicBoolean(false)
    /**
     * Claimed by the first CALLING message that reaches handleCallingMessage while idle; later
     * ones go to nextIncomingcallProcessing. disconnectCall clears it.
     */
    private val isIncomingCalled = AtomicBoolean(false)
    private val isEndedSent = AtomicBoolean(false)
    private val mBinder: IBinder = LocalBinder()
    /**
     * True once initiateCallInstances has run for the current call. initJanusClient's reuse branch
     * claims it with compareAndSet so per-call listeners are set up once. disconnectCall, the
     * outgoing timeout and MAKE_SERVER_CONNECTION clear it.
     */
    private var callInstancesInitiated = AtomicBoolean(false)

    /**
     * Records that the ongoing-call foreground notification was started. updateNotification keeps
     * working while it is true even with a bound client, and stopForegroundNotification clears it.
     */
    private var isForegroundNotificationLaunched = false

    /**
     * Makes onRoomCreated act once per call. disconnectCall, handleCallAgain and the outgoing
     * timeout reset it so that a retry sends its CALLING message again.
     */
    private var isOnRoomCreatedCalled = false
    /**
     * Decides whether losing audio focus puts the call on hold; handleCallStateRinging sets it to
     * false.
     */
    private var isOnHoldMessageNeeded = true
    /**
     * Set when a hold message was sent. The next focus regain or telephony idle sends the resume
     * message once and clears it.
     */
    private var isOnResumeMessageNeeded = false
    /**
     * True while no client is bound, both initially and after onUnbind. updateNotification posts
     * the ongoing notification only then, or after a foreground notification was launched, and the
     * outgoing timeout uses it to choose between a full disconnect and closing only the client.
     */
    private var unBound = true

    /**
     * Fires 30 s after postOutGoingCallRunnable. There are three cases: attended but not connected
     * prunes timed-out users; never connected treats the whole outgoing call as timed out;
     * connected either hangs up when no remote user is left or prunes timed-out users.
     */
    private val outgoingCallRunnable: Runnable = object : Runnable {

        override fun run() {
            CallLogger.callTestingLog("outgoingCallRunnable executed isCallAttended: "+GroupCallUtils.isCallAttended()+" isCallConnected: "+GroupCallUtils.isCallConnected()+" connectedUserListSize : "+GroupCallUtils.getCallConnectedUsersList().size)
            if (GroupCallUtils.isCallAttended() && !GroupCallUtils.isCallConnected()) {  //Call is attended but not connected
                // Only users in CallManager's timeout list are dropped; the call itself stays up.
                removeTimeOutUser()
            } else {

                if (!GroupCallUtils.isCallConnected()) {

                    Logger.d(FlyExtensions.getTAG(this@WebRtcCallService)," #avcall  outgoingCallRunnable ---  sendEndedMessage called")
                    // Passing true queues an offline disconnect payload, which
                    // insertOfflineCallDisconnectPayload writes only when there is no internet;
                    // the ENDED signal that follows covers the online case.
                    checkAndSendOfflineDisconnectMessage(true)
                    sendSignalEndMessage()
                    isEndedSent.set(false)
                    // Setting call-again to true makes disconnectCall skip the disconnected tone
                    // and onCallEnded ignore late ENDED messages while the retry choice is
                    // pending.
                    GroupCallUtils.setIsCallAttended(false)
                    GroupCallUtils.setIsCallAgain(true)

                    // With both ongoing flags cleared, handleCallingMessage, isNotificationNeeded
                    // and startForegroundServiceProcess treat the service as having no ongoing
                    // call.
                    GroupCallUtils.setIsOnGoingAudioCall(false)
                    GroupCallUtils.setIsOnGoingVideoCall(false)

                    // With the incoming payload flag false, a later CANCEL_CALL_AGAIN intent goes
                    // on to disconnectCall instead of returning early.
                    CallManager.setIsOutgoingCallPayloadSent(false)
                    CallManager.setIsIncomingCallPayloadReceived(false)
                    CallManager.setOutgoingCallMakeStatus(false)

                    // Lets onRoomCreated run again so that a CALL_AGAIN retry sends a fresh
                    // CALLING message.
                    isOnRoomCreatedCalled = false

                    // The stored status lets onRebind broadcast Outgoing call timeout again to a
                    // screen that binds later.
                    GroupCallUtils.setCallStatus(GroupCallUtils.getLocalUserJid(),"Outgoing call timeout")

                    Logger.d(FlyExtensions.getTAG(this@WebRtcCallService)," #avcall  CALL_TIME_OUT called from outgoingCallRunnable #1")

                    CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService),
                        " #callflow   CALL_TIME_OUT called from " + "outgoingCallRunnable #1")

                    CallLogger.callTestingLog("outgoingcallRunnable call disconnected: OUTGOING_CALL_TIME_OUT , CALL_TIME_OUT",true)

                    broadcastCallStatus(GroupCallUtils.getLocalUserJid(),"Outgoing call timeout")

                    broadcastCallStatus(GroupCallUtils.getLocalUserJid(),"call timeout")

                    disableProximityScreenOff()


                    // With no bound client the call is fully disconnected. With a bound client
                    // only the JanusClient is closed and audio stopped, and GroupCallUtils call
                    // data is not cleared on this path, so a CALL_AGAIN intent can reuse it.
                    if(unBound) {
                        CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService)," #callflow  disconnectCall called from: outgoingCallRunnable #1")
                        disconnectCall(reason = "outgoingRunnable")
                    }
                    else {
                        CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService)," #callflow  disconnectCall called from: outgoingCallRunnable #2")
                        // Without doClose this closes the client fully only when the app is in the
                        // background; in the foreground it calls exit() and keeps the client
                        // object.
                        closeClient("disconnectCall called from: outgoingCallRunnable #2")
                        // Clearing the flag lets a retry on the kept client run
                        // initiateCallInstances again.
                        callInstancesInitiated.set(false)
                        // In the background the foreground notification is removed and the service
                        // stopped; closeClient has already closed the client on that same
                        // condition.
                        if(!CallLifecycleListener.isForeground()) {
                            stopForegroundNotification()
                            stopSelf()
                            CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService),
                                " #makeconnection  outgoingCallRunnable makeServerConnection"
                            )
                        }


                        // Audio teardown goes to the UI thread, as in disconnectCall.
                        FlyExtensions.runOnUiThread {
                            CallAudioManager.getInstance(this@WebRtcCallService).stopRingTone()
                            CallAudioManager.getInstance(this@WebRtcCallService).stopCallerTone()
                            CallAudioManager.getInstance(this@WebRtcCallService).stop()
                        }
                    }
                } else {
                    if(GroupCallUtils.getCallConnectedUsersList().size == 0){ //All connected user have left the call and only the caller is available
                        CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService)," #callflow  disconnectCall called from: outgoingCallRunnable #3")

                        CallLogger.callTestingLog("outgoingcallRunnable call disconnected: ACTION_REMOTE_HANGUP",true)

                        // Teardown runs first, and REMOTE_HANGUP is broadcast afterwards through
                        // the UI thread.
                        disconnectCall(reason = "outgoingRunnable")
                        broadcastCallActionMessage(
                            GroupCallUtils.getLocalUserJid(),
                            "REMOTE_HANGUP"
                        )
                    }
                    else{
                        CallLogger.callTestingLog("outgoingcallRunnable getTimeOutUsersList size : "+CallManager.getTimeOutUsersList().size,true)
                        // Remote users still in the timeout list are reported and removed; the
                        // call continues for everyone else.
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
     * Posted 30 s after an incoming call is shown and posted again by onUserAvailable. If the call
     * connected, it prunes timed-out users in group mode or hangs up when nobody is left. If
     * nobody answered, it logs a missed call and ends the call. If answered but not connected, it
     * prunes timed-out users in group mode only.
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

                    // Nobody remains connected, so the call ends and the screen is told the remote
                    // side hung up.
                    disconnectCall(reason = "incomingCallRunnable")
                    broadcastCallActionMessage(
                            GroupCallUtils.getLocalUserJid(),
                            "REMOTE_HANGUP"
                    )
                }
            }
            else {
                if (!GroupCallUtils.isCallAttended()) {

                    disableProximityScreenOff()

                    // Skips the missed-call log when another path already started teardown;
                    // disconnectCall below is then a no-op because its gate is closed.
                    if (!isDisconnectCalled.get()) {

                        createMissedCallNotification(callInitiatorUserJid, GroupCallUtils.getGroupId(),
                                GroupCallUtils.getCallUsersList(),
                                GroupCallUtils.getCallMode(),
                                GroupCallUtils.getCallType(),
                                GroupCallUtils.getRoomId(),
                                "android",
                                GroupCallUtils.getCallMetaDataAsString())
                    }
                    // Ends the unanswered call whether or not a missed call was logged.
                    disconnectCall(reason = "incomingCallRunnable")

                    CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService),
                            " #callflow  call not connected CALL_TIME_OUT called from incomingCallRunnable #4")

                    // The stored status is set before both broadcasts so that listeners reading it
                    // see the timeout.
                    GroupCallUtils.setCallStatus(GroupCallUtils.getLocalUserJid(), "CALL TIME OUT")
                    broadcastCallStatus(GroupCallUtils.getLocalUserJid(), "CALL TIME OUT")
                    broadcastCallStatus(GroupCallUtils.getLocalUserJid(), "call timeout")
                } else {
                    if (callMode != "onetoone"){ //Incoming Call attended but not connected for a certain time
                        CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService)," #callflow  call connected CALL_TIME_OUT called from incomingCallRunnable to remove timeout users #5")
                        handleCallTimeOutUserList()
                    }
                }
            }

        }
    }

    /**
     * Group-wide invite timeout. Outside meet link behaviour, a call with no connected remote
     * users ends with REMOTE_HANGUP. Otherwise every jid in CallManager's invite timeout list is
     * reported and removed. In both cases the incoming and outgoing invited lists are reset
     * afterwards.
     */
    private val inviteCallRunnable: Runnable = object : Runnable {

        override fun run() {

            if (!GroupCallUtils.isCallLinkBehaviourMeet()&&(!GroupCallUtils.isCallConnected() || GroupCallUtils.getCallConnectedUsersList().size == 0)) {

                CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService)," #callflow  disconnectCall called from: inviteCallRunnable #1")

                disconnectCall(reason = "inviteCallRunnable")
                broadcastCallActionMessage(
                    GroupCallUtils.getLocalUserJid(),
                    "REMOTE_HANGUP"
                )
            }
            else {
                /**listen timeout users && remove it from *UserList*/
                if(!CallManager.getInviteTimeOutUsersList().isNullOrEmpty()){
                    // Example: invite timeouts B and C are broadcast once, with the single id
                    // string B,C.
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
            // Both invited lists are reset no matter which branch ran.
            GroupCallUtils.setInvitedUsersList(null)
            GroupCallUtils.setOutgoingInvitedUsersList(null)
        }
    }

    /**
     * Runs 1 s after the last camera availability change seen while the app is in the background
     * or in PiP, so a burst of changes produces one status message. Nothing is sent when there is
     * no client or when the local user has muted video.
     */
    private val cameraAvailabilityRunnable: Runnable = object : Runnable {

        override fun run() {
            Logger.d(FlyExtensions.getTAG(this@WebRtcCallService)," #avcall   cameraAvailabilityRunnable called")
            val proxyVideoSink = CallManager.getLocalProxyVideoSink()
            if (proxyVideoSink != null){
                CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService)," #callflow   cameraAvailabilityRunnable : "+proxyVideoSink.isFrameAvailable())
                // sendVideoStatus receives the negated frame flag: an available camera sends false
                // and an unavailable one sends true.
                if(isValid(client) && !GroupCallUtils.isVideoMuted()) {
                    client!!.sendVideoStatus(
                        !proxyVideoSink.isFrameAvailable(),
                        GroupCallUtils.getLocalUserJid()

                    )
                }
            }

        }
    }

    /**
     * Posted 20 s after an incoming call is shown, 10 s before incomingCallRunnable, and removed
     * by onUserAvailable. When it fires and teardown has not started, it restores the saved audio
     * mode and logs a missed call; it then ends the call in every case.
     */
    private val missedCallRunnable: Runnable = object : Runnable {

        override fun run() {
            Logger.d(FlyExtensions.getTAG(this@WebRtcCallService)," #avcall  missedCallRunnable executed")
            CallLogger.callTestingLog("missedCallRunnable executed")
            disableProximityScreenOff()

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

            // Runs even after an earlier teardown; the compareAndSet inside disconnectCall makes
            // the repeat a no-op.
            disconnectCall(reason = "missedCallRunnable")

            CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService),
                    " #callflow   disconnectCall called from: missedCallRunnable #1")
        }
    }

    /**
     * Posted 100 ms after the local connection drops during a connected call, and removed when the
     * connection returns. It always broadcasts Reconnecting but plays the tone only while the
     * local status still reads Reconnecting.
     */
    private val reconnectingRunnable: Runnable = object : Runnable {
        override fun run() {
            CallLogger.callLog(FlyExtensions.getTAG(this@WebRtcCallService), " #callflow   reconnectingRunnable called")
            broadcastCallStatus(GroupCallUtils.getLocalUserJid(), "Reconnecting")
            if (GroupCallUtils.getCallStatus(GroupCallUtils.getLocalUserJid()) == "Reconnecting") {
                CallAudioManager.getInstance(this@WebRtcCallService).playReconnectingTone()
            }
        }
    }

    /**
     * Holds incoming_call or outgoing_call as set from intents or the join-via-link path; many
     * branches compare against these exact strings. It stays null before the first SHOW_CALL_UI.
     */
    private var callDirection: String? = null
    private var socketId: String? = null
    /**
     * Formatted duration written on each tick and read by the ongoing-call notification; it stays
     * null until the timer starts, hence the ?: "" at each use.
     */
    var callDuration: String? = null

    /**
     * These values are passed as startForeground's service type argument. getForeGroundServiceType
     * chooses among the microphone, camera, connected-device, media-playback and remote-messaging
     * ones by call type, connection and Bluetooth permission, and the short-service value is used
     * for the call-validation notification.
     */
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_SHORT_SERVICE = 2048
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MEDIA_PLAY_BACK_SERVICE = 2
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_REMOTE_MESSAGING_SERVICE = 512
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q = 208
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MICROPHONE = 128
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MICROPHONE_CAMERA = 192
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MICROPHONE_CONNECTED_DEVICE = 144

    /**
     * Joins the media side and tells the caller the call was attended. In the foreground with the
     * JanusClient already connected it creates or joins the room directly; otherwise it starts the
     * connection first. handleAnswerCall passes the local jid as callerId, so the attended timer
     * posted here is the local one, which ends the call if media is still not connected 30 s
     * later. Without a client nothing happens.
     */
    private fun answer(callerId: String, roomId: String) {
        CallLogger.callTestingLog("call Answer isForeground : ${CallLifecycleListener.isForeground()} isJanusServerConnect: ${GroupCallUtils.getIsCurrentUserConnectedToJanusServer()}")
        if (isValid(client)) {
            if (CallLifecycleListener.isForeground() && GroupCallUtils.getIsCurrentUserConnectedToJanusServer()) client?.sendCreateOrJoinJanusVideoRoom() else client?.initiateJanusConnection()
            GroupCallUtils.setCallStatus(GroupCallUtils.localUserJid, "Connecting")
            CallLogger.callTestingLog("call Answer ATTENDED payload sent Signal server Via.")
            sendCallStatusToSocketId("ATTENDED", callerId, GroupCallUtils.actualCallType, roomId)
            postAttendedRunnable(callerId, "answer")
            CallLogger.callLog(TAG, " #callflow  answer() " + "callerId -> " + socketId + " - " + "roomId -> " + roomId + "")
            // Ringing stops only after the attended signal and timer are in place.
            CallAudioManager.getInstance(this@WebRtcCallService).stopRingTone()
        }
    }

    /**
     * Status updates reach listeners on the UI thread as a SendCallStatusTask. The jid may be a
     * comma-joined list, as the timeout paths send.
     */
    private fun broadcastCallStatus(jid: String, status: String) {
        runOnUiThread(SendCallStatusTask(status, jid))
    }

    private fun broadcastMuteEventsMessage(jid: String, event: String) {
        runOnUiThread(SendMuteEventTask(jid, event))
    }

    /**
     * type carries extra data, such as the speaking level in onUserSpeaking, and defaults to
     * empty.
     */
    private fun broadcastCallActionMessage(jid: String, action: String, type: String = "") {
        runOnUiThread(
            SendCallActionTask(
                action,
                jid,
                type
            )
        )
    }

    /**
     * True while a phone call is active and this service has no ongoing audio or video call, or
     * while on the join-via-link screen; onUserAvailable then rejects the incoming call with
     * ENGAGED.
     */
    private fun canSendEngageDuringTelephonyCall(): Boolean {
        return CallManager.isOnTelephonyCall(this) && ((!GroupCallUtils.isOnGoingAudioCall() && !GroupCallUtils.isOnGoingVideoCall()) || CallManager.isOnJoinCallViaLink())
    }

    /**
     * Removes the pending attend timeout for one jid when that user connects or sends ENDED; a key
     * with no timer is ignored.
     */
    private fun cancelAttendedTimer(key: String) {
        CallLogger.callTestingLog("cancelAttendedTimer for Jid:$key attendedCallTimerHashMap:${attendedCallTimerHashMap.size}", true)
        CallLogger.callLog(TAG, " #callflow    cancelAttendedTimer for Jid:$key attendedCallTimerHashMap:${attendedCallTimerHashMap.size}")
        if (attendedCallTimerHashMap.containsKey(key)) {
            CallLogger.callLog(TAG, " #callflow    cancelled for Jid:$key")
            val attendedTimerRunnable = attendedCallTimerHashMap[key]
            attendedTimerRunnable?.let { mServiceHandler!!.removeCallbacks(it) }
            attendedCallTimerHashMap.remove(key)
        }
    }

    /**
     * Cancel the single notification that we are dealing with if it exists on the statusbar.
     */
    private fun cancelCallValidationNotification() {
        // STOP_FOREGROUND_REMOVE needs API 24; older devices use the boolean overload. The
        // foreground notification is removed before the validation notification is cancelled by
        // its id, and any failure is only logged.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) stopForeground(STOP_FOREGROUND_REMOVE) else stopForeground(
                true
            )
            mNotificationManager!!.cancel(CallNotificationHelper.callValidationNotificationId)
        } catch (e: Exception) {
            LogMessage.e(TAG, "$e")
        }
    }

    /**
     * Stops the foreground notification, clears the incoming call notification and stops vibration
     */
    private fun cancelIncomingCallNotification() {
        CallLogger.callTestingLog("SDK---->cancelIncomingCallNotification called")
        try {
            // stopForegroundNotification leaves the foreground state only when the call is not
            // connected, so a connected call keeps its foreground notification while the incoming
            // one is cancelled.
            stopForegroundNotification()
            mNotificationManager!!.cancel(CallNotificationHelper.incomingCallNotificationId)
            CallAudioManager.getInstance(this@WebRtcCallService).vibrationStop()
        } catch (e: Exception) {
            LogMessage.e(TAG, "$e")
            CallLogger.callTestingLog("cancelIncomingCallNotification exception $e", true)
        }
    }

    /**
     * Same pattern as cancelAttendedTimer for invite timers, with failures logged instead of
     * thrown.
     */
    private fun cancelInvitedTimer(key: String) {
        try {
            CallLogger.callTestingLog("cancelInvitedTimer for Jid:$key cancelInvitedTimerHashMap:${inviteTimerHashMap.size}", true)
            CallLogger.callLog(TAG, " #callflow    cancelInvitedTimer for Jid:$key cancelInvitedTimerHashMap:${inviteTimerHashMap.size}")
            if (inviteTimerHashMap.containsKey(key)) {
                CallLogger.callLog(TAG, " #callflow    cancelled for Jid:$key")
                val inviteTimerRunnable = inviteTimerHashMap[key]
                inviteTimerRunnable?.let { mServiceHandler!!.removeCallbacks(it) }
                inviteTimerHashMap.remove(key)
            }
        } catch (e: Exception) {
            CallLogger.callTestingLog("#cancelInvitedTimer exception $e", true)
        }
    }

    /**
     * Switches the local side to audio: video off and muted, call type audio, earpiece routing, a
     * proximity lock, then CHANGE_TO_AUDIO_CALL to the screen. It is reached when the other side's
     * video is muted in a one-to-one call.
     */
    private fun changeToAudioCall() {
        Logger.d(TAG, "#callUI  #avcall   #callswitch  changeToAudioCall")
        GroupCallUtils.setIsOnVideoCall(false)
        GroupCallUtils.setVideoMuted(true)
        GroupCallUtils.setCallType("audio")
        // Route the audio to the earpiece now that the call is an audio call
        runOnUiThread {
            CallLogger.callLog(TAG, " #callflow   #callaudiodevice  changeToAudioCall setDefaultAudioDevice EARPIECE")
            CallAudioManager.getInstance(this@WebRtcCallService).setDefaultAudioDevice("Earpiece")
        }
        enableProximityScreenOff()
        broadcastCallActionMessage(GroupCallUtils.localUserJid, "CHANGE_TO_AUDIO_CALL")
    }

    /**
     * Rescales capture for the current participant count, adding the local user to the connected
     * remote users: two connected remote users ask the adjuster for width and height for 3. It is
     * called when a remote user connects or leaves and does nothing without a client.
     */
    private fun changeVideoConstraints() {
        client?.apply {
            val numberOfUsers: Int = GroupCallUtils.callConnectedUsersList.size + 1
            Logger.d(this@WebRtcCallService.TAG, " #avcall  changeVideoConstraints() for users: $numberOfUsers")
            LogMessage.d("Call_Quality", "changeVideoConstraints() for users: $numberOfUsers")
            changeCaptureFormat(CallManager.videoWidthHeightAdjuster.getVideoWidthConstraint(numberOfUsers), CallManager.videoWidthHeightAdjuster.getVideoHeightConstraint(numberOfUsers))
        }
    }

    /**
     * Every backslash is removed before parsing, so escaped quotes in the received string become
     * plain quotes. Null or empty input leaves the stored metadata unchanged, and a parse failure
     * is printed and also leaves it unchanged.
     */
    private fun checkAndHandleCallMetaData(callMetaData: String?) {
        try {
            LogMessage.d(TAG, "#call checkAndHandleCallMetaData : $callMetaData")
            if (!callMetaData.isNullOrEmpty()) {
                val replacedMetaData = callMetaData.replace("\\", "")
                val metaDataArray = CallMetaDataUtils.convertMetaDataStringToArray(replacedMetaData)
                GroupCallUtils.setCallMetaData(metaDataArray)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Handles an incoming call received while the user is on the join call preview screen
    private fun checkAndHandleSecondIncomingForJoinCall(roomId: String) {
        // Applies only while on the join-via-link screen without having joined, and only for a
        // non-empty room id, so the pre-warm connection made with an empty room id never triggers
        // it.
        if (CallManager.isOnJoinCallViaLink() && !GroupCallUtils.isCallJoinedViaLink() && roomId.isNotEmpty()) {
            CallLogger.callLog(TAG, " #callflow  initJanusClient received Incoming Call while user is in preview screen!! ")
            handleSecondIncomingCall(roomId)
        }
    }

    private fun checkAndRemoveOutgoingCallRunnable() {
        // Only one-to-one calls outside meet link behaviour drop the outgoing timer on connect;
        // group calls keep it, so timed-out users are still pruned when it fires.
        if (CallManager.isOneToOneCall() && !GroupCallUtils.isCallLinkBehaviourMeet()) {
            Logger.d(TAG, " #avcall  removing outgoing call runnable if its one to one call!!")
            removeOutGoingCallRunnable()
        }
    }

    private fun checkAndSendCallHoldAfterConnection() {
        // If user is on a telephony call, send the call on hold payload
        if (client != null && CallManager.isOnTelephonyCall(this)) {
            CallLogger.callLog(TAG, " #callflow  checkAndSendCallHoldAfterConnection user is on telephony call")
            // Runs right after a connection, so a user already on a phone call starts the call on
            // hold and reports the current mute states.
            client!!.sendOnHoldCallMessage(
                true, GroupCallUtils.isAudioMuted(),
                GroupCallUtils.isVideoMuted(),
                GroupCallUtils.localUserJid
            )
            GroupCallUtils.setCallStatus(GroupCallUtils.localUserJid, "Call on hold")
            broadcastCallStatus(GroupCallUtils.localUserJid, "Call on hold")
        }
    }

    /**
     * The flag only decides whether to try queuing the payload; the insert itself happens only
     * when offline.
     */
    private fun checkAndSendOfflineDisconnectMessage(isFileSharing: Boolean) {
        if (isFileSharing)
            insertOfflineCallDisconnectPayload()
    }

    private fun checkAndUpdateCallerStatusBasedOnCallConnectedState() {
        // Keeps the caller's own status in step with the callees before connection: one-to-one
        // copies the remote user's status, and groups use groupCallerStatusUpdate. Connected calls
        // and incoming calls are left alone.
        if (callDirection.equals("outgoing_call") && !GroupCallUtils.isCallConnected()) {
            val localUserJid: String? = GroupCallUtils.localUserJid
            val localUserJidStatus: String? = GroupCallUtils.getCallStatus(localUserJid)
            CallLogger.callLog(TAG, " #callflow  checkAndUpdateCallerStatusBasedOnCallConnectedState localUserJid:$localUserJid localUserJidStatus:$localUserJidStatus")
            if(GroupCallUtils.isOneToOneCall()){
                val endUserJid: String? = GroupCallUtils.endCallerJid
                val endUserStatus: String = GroupCallUtils.getCallStatus(endUserJid)
                GroupCallUtils.setCallStatus(GroupCallUtils.localUserJid, endUserStatus)
                CallLogger.callLog(TAG, " #callflow  checkAndUpdateCallerStatusBasedOnCallConnectedState isOneToOneCall endUserJid:$endUserJid endUserStatus:$endUserStatus")
            }else{
                groupCallerStatusUpdate()
            }
        }
    }

    private fun checkAndUpdateRoomIdForJoinCall(roomId: String) {
        // The room id is stored before the client exists only when CallManager reports the user is
        // in the join-call client.
        if (CallManager.checkWhetherUserInJoinCallClient()) {
            CallLogger.callLog(TAG, " #callflow  initJanusClient checkAndUpdateRoomIdForJoinCall setRoomId:$roomId")
            GroupCallUtils.roomId = roomId
        }
    }

    /**
     * Runs 100 ms after a remote user's connection drops; the local status is only logged, while
     * the remote user is marked and broadcast as Reconnecting.
     */
    private fun checkAndUpdateUserReconnectingStatus(userJid: String) {
        val userCallStatus = GroupCallUtils.getCallStatus(GroupCallUtils.localUserJid)
        CallLogger.callLog(TAG, " #callflow  onStatusChanged: localUserCallStatus for jid: $userCallStatus")
        GroupCallUtils.setCallStatus(userJid, "Reconnecting")
        broadcastCallStatus(userJid, "Reconnecting")
    }

    private fun checkLocalUserIsInGsmCallAndSendHold(userJid: String) {
        val userCallStatus = GroupCallUtils.getCallStatus(userJid)
        val localUserJid: String? = GroupCallUtils.localUserJid
        CallLogger.callLog(TAG, " #callflow  checkAndSendCallHoldAfterConnection  localUserJid:$localUserJid userJid:$userJid userCallStatus:$userCallStatus")
        // Only the local user's own connection triggers the phone-call hold check.
        if (localUserJid == userJid) checkAndSendCallHoldAfterConnection()
    }

    private fun checkRoomIdAndSendEngage(
        extraCallerId: String, extraCallType: String, extraCallId: String,
        extraRoomId: String, extraGroupId: String, userList: ArrayList<String>,
        extraUserId: String, extraMsgId: String
    ) {
        // Arguments pass through by position, so the fourth one is the incoming room id and each
        // value lands in handleEngage's parameter of the same position. A room equal to the
        // current one is treated as a repeat and dropped.
        CallLogger.callLog(TAG, " #callflow  #incoming checkRoomIdAndSendEngage extraRoomId:$extraRoomId roomId:${GroupCallUtils.roomId}")
        val isSameRoomId = extraRoomId == GroupCallUtils.roomId
        if (!isSameRoomId) {
            CallLogger.callLog(TAG, " #callflow  checkRoomIdAndSendEngage room id seems different!!")
            handleEngage(extraCallerId, extraCallType, extraCallId, extraRoomId, extraGroupId, userList, extraUserId, extraMsgId)
        } else CallLogger.callLog(TAG, " #callflow  checkRoomIdAndSendEngage received same call message with same room id!")
    }

    /**
     * Closes a connection to the janus client and clears data
     */
    private fun closeClient(message: String, doClose: Boolean = false) {
        // There are two outcomes. When doClose is set or the app is in the background, the client
        // is closed, socket details cleared, the field nulled and the service stopped. Otherwise
        // client.exit() runs and the same client object remains for initJanusClient's non-null
        // branches.
        CallLogger.callTestingLog("CloseClient Called serverConnectionClose: $doClose logMessage: $message", true)
        if ((client != null && doClose) || (client != null && !CallLifecycleListener.isForeground())) {
            Logger.d(TAG, " #avcall   #callflow  $message")
            client!!.close()
            GroupCallUtils.clearSocketDetails()
            client = null
            stopSelf()
        } else {
            client?.exit()
        }
    }

    /**
     * Builds the 30 s attend timeout for one jid. For the local jid (the answer path) it sends
     * ENDED and ends the call as LOCAL_HANGUP if media never connected. For a remote jid it only
     * removes that user when the call is connected with others; otherwise it ends the call as
     * REMOTE_HANGUP.
     */
    private fun createAttendedRunnable(attendedUserJid: String): Runnable {
        return Runnable {
            CallLogger.callTestingLog("createAttendedRunnable executed attendedUserJid: $attendedUserJid isCallConnected: ${GroupCallUtils.isCallConnected()}", true)
            if (attendedUserJid == GroupCallUtils.localUserJid) {
                if (!GroupCallUtils.isCallConnected()) {
                    CallLogger.callLog(TAG, " #callflow  disconnectCall called from:attendedUserJid:$attendedUserJid attendedRunnable #1")
                    CallLogger.callTestingLog("-------createAttendedRunnable executed--------")
                    sendSignalEndMessage()
                    disconnectCall(reason = "disconnectCall called from:attendedUserJid:$attendedUserJid attendedRunnable #1")
                    broadcastCallActionMessage(GroupCallUtils.localUserJid, "LOCAL_HANGUP")
                }
            } else {
                CallLogger.callTestingLog("-------createAttendedRunnable executed--------isCallConnected: ${GroupCallUtils.isCallConnected()} connectedUserListSize: ${GroupCallUtils.callConnectedUsersList.size}")
                if (GroupCallUtils.isCallConnected() && GroupCallUtils.callConnectedUsersList.size > 0) {
                    CallLogger.callLog(TAG, " #callflow  removeTimeOutUserAfterAttend attendedUserJid:$attendedUserJid ")
                    removeTimeOutUserAfterAttend(attendedUserJid)
                } else {
                    CallLogger.callLog(TAG, " #callflow  disconnectCall called from:attendedUserJid:$attendedUserJid attendedRunnable #1")
                    disconnectCall(
                        reason = "disconnectCall called from:attendedUserJid:$attendedUserJid attendedRunnable #1"
                    )
                    broadcastCallActionMessage(attendedUserJid, "REMOTE_HANGUP")
                }
            }
        }
    }

    /**
     * Replaces the call-validation notification with the incoming-call foreground notification;
     * true is always passed as the isVideoCall argument here.
     */
    private fun createIncomingCallNotification() {
        CallLogger.callTestingLog("createIncomingCallNotification() called")
        mNotificationManager!!.cancel(CallNotificationHelper.callValidationNotificationId)
        handleForegroundPermissionForIncomingCallNotification(true)
    }

    /**
     * Per-user invite timeout. Outside meet behaviour, a call with no connected remote users ends.
     * Otherwise this user is reported as timed out and dropped from the timeout list, the invited
     * list and the timer map. When the invite timeout list is empty afterwards, both invited lists
     * are reset.
     */
    private fun createInvitedRunnable(invitedUserJid: String) = object : Runnable {
        override fun run() {
            if (!GroupCallUtils.isCallLinkBehaviourMeet && (!GroupCallUtils.isCallConnected() || GroupCallUtils.callConnectedUsersList.size == 0)) {
                CallLogger.callLog(this@WebRtcCallService.TAG," #callflow  disconnectCall called from: inviteCallRunnable #1")
                CallLogger.callTestingLog("disconnectCall called from: inviteCallRunnable #1")
                disconnectCall()
                broadcastCallActionMessage(GroupCallUtils.localUserJid,
                    "REMOTE_HANGUP")
            } else {
                CallLogger.callLog(this@WebRtcCallService.TAG," #callflow   CALL_TIME_OUT called from inviteCallRunnable #4--invitedUserJid:$invitedUserJid")
                CallLogger.callTestingLog("CALL_TIME_OUT called from inviteCallRunnable #4--invitedUserJid:$invitedUserJid")
                broadcastCallStatus(invitedUserJid, "call timeout")
                broadcastCallStatus(invitedUserJid, "Invite call timeout")
                CallManager.removeTimeoutUser(invitedUserJid)
                GroupCallUtils.removeUserFromInvitedUserList(invitedUserJid)
                inviteTimerHashMap.remove(invitedUserJid)
            }

            if (CallManager.inviteTimeOutUsersList.size == 0){
                CallLogger.callLog(this@WebRtcCallService.TAG," #callflow  reset invited user list")
                GroupCallUtils.setInvitedUsersList(null)
                GroupCallUtils.setOutgoingInvitedUsersList(null)
            }

        }
    }

    /**
     * Logs a missed call and notifies CallManager's missed-call listener. Every caller in this
     * class passes the group id in the userName slot and the call mode in the groupName slot, by
     * position. Any exception, including the !! checks below, is caught and only logged.
     */
    private fun createMissedCallNotification(userJid: String?, userName: String?, missedCallUsers: ArrayList<String>, groupName : String? , callType: String?,roomId : String?,additionalInfo : String?, metaData: String? = "") {
        try {
            Logger.d(TAG," #avcall  #callflow createMissedCallNotification missedCallMetaData:$metaData")
            // A call this user started never becomes a missed call; a null jid is compared as an
            // empty string.
            if (userJid?:"" == CallManager.currentUserId) return

            // A null room id makes !! throw; the catch below logs it and nothing is inserted.
            val callLog: CallLog? = CallLogRoomDatabaseManager.getCallLog(roomId!!)
            // A log already marked for display means this room was handled, so no second missed
            // call is logged.
            if (callLog != null && callLog.isDisplay) {
                Logger.i(TAG," #avcall  call log no need to show push::room id->$roomId")
                CallLogger.callLog(TAG, " #avcall  call log no need to show push::room id->$roomId")
                return
            }
            CallLogger.callLog(TAG, " #avcall  insertMissedCallLog room id->$roomId userJid: $userJid callType: $callType ")

            val missedCallMetaData = if(metaData != null){
                CallMetaDataUtils.convertMetaDataStringToArray(metaData)
            } else null

            CallLogUtils.insertMissedCallLog(userJid ?: "", userName, missedCallUsers, groupName, callType,roomId,additionalInfo, metaData)

            // The first flag is true for fewer than two users: one listed user counts as
            // one-to-one, and two or more as a group.
            CallManager.missedCallListener?.onMissedCall(missedCallUsers.size < 2, userJid ?: "", userName, callType!!, missedCallUsers, missedCallMetaData)
            CallLogger.callTestingLog(" missed call notification posted")

        } catch (e: Exception) {
            Logger.v(TAG, e.toString())
        }
    }
    /**
     * For incoming calls on API 29 and above, waits 1 s on the main looper and, if the app is by
     * then in the background, shows the incoming call as a foreground notification. Older versions
     * and outgoing calls do nothing.
     */
    private fun createNotificationForIncomingCallInBackgroundState() {
        if (callDirection == "incoming_call") {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                    Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                        override fun run() {
                            LogMessage.e(this@WebRtcCallService.TAG, " #avcall  create notification for incoming call in BackgroundState::${!(CallLifecycleListener.isForeground)}")
                            if (!CallLifecycleListener.isForeground) {
                                LogMessage.d(this@WebRtcCallService.TAG, "#startForeground 6 ")
                                createIncomingCallNotification()
                            }
                        }
                    }, 1000)
                }
            }
        }
    }

    /**
     * Example: a connected audio call with Bluetooth permission gets the microphone plus
     * connected-device type; the same call before connection gets media playback; with neither
     * ongoing flag set, or with permissions missing, it gets remote messaging.
     */
    private fun getForeGroundServiceType(): Int {
        Logger.d(TAG," #avcall   #startforeground getForeGroundServiceType!!")
        when {
            GroupCallUtils.isOnGoingAudioCall && CallManager.isAudioCallPermissionsGranted(false) -> {
                Logger.d(TAG," #avcall   #startforeground isOnGoingAudioCall isBluetoothPermissionsGranted: ${CallManager.isBluetoothPermissionsGranted}")
                return if (!GroupCallUtils.isCallConnected()) {
                    FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MEDIA_PLAY_BACK_SERVICE
                } else if (CallManager.isBluetoothPermissionsGranted) {
                    FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MICROPHONE_CONNECTED_DEVICE
                } else {
                    FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MICROPHONE
                }
            }
            GroupCallUtils.isOnGoingVideoCall && CallManager.isVideoCallPermissionsGranted(false) -> {
                Logger.d(TAG," #avcall   #startforeground isOnGoingVideoCall isBluetoothPermissionsGranted: ${CallManager.isBluetoothPermissionsGranted}")
                return if (!GroupCallUtils.isCallConnected()) {
                    FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MEDIA_PLAY_BACK_SERVICE
                }else if (CallManager.isBluetoothPermissionsGranted) {
                    FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q
                }else {
                    FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MICROPHONE_CAMERA
                }
            }
            else -> {
                Logger.d(TAG," #avcall   #startforeground getForeGroundServiceType FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_REMOTE_MESSAGING_SERVICE")
                return FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_REMOTE_MESSAGING_SERVICE
            }
        }
    }

    /**
     * call this method if you would like to remove the notification and socket connection.
     */
    fun disconnectCall(updateCallLogToDisplay: Boolean = false, checkOfflineDisconnect: Boolean = true, reason : String = "") {
        // The reason text is only logged, so any string works; callers pass the path they came
        // from.
        CallLogger.callTestingLog("disconnectCall() called...isDisconnectCalled: $isDisconnectCalled disconnectComingFrom: $reason",true)
        // Only the first call after a call starts gets past this gate. Later calls from timers or
        // callbacks return at once, so each step below runs once per call.
        if (isDisconnectCalled.compareAndSet(false, true)) {
            CallLogger.callLog(TAG," #callsametime  disconnect call progress-->")
            // The disconnecting flag is held true for the whole teardown and cleared near the end.
            CallManager.setIsCallDisconnectingInProgress(true)
            CallManager.setIsOutgoingCallPayloadSent(false)
            CallManager.setIsIncomingCallPayloadReceived(false)
            CallManager.outgoingCallMakeStatus = false
            // checkOfflineDisconnect false, as from DENY_CALL and the timeout-list hang-up, skips
            // queuing the offline disconnect payload.
            checkAndSendOfflineDisconnectMessage(checkOfflineDisconnect)
            Logger.d(TAG," #avcall   #joinCall  disconnectCall() called")
            Logger.d(TAG," #avcall  #disconnect disconnectCall start")
            mediaSession?.release()
            isOnRoomCreatedCalled = false
            isIncomingCalled.set(false)
            currentIncomingCallRoomId = ""
            runOnUiThread {
                CallAudioManager.getInstance(this@WebRtcCallService).stopCallerTone()
                CallAudioManager.getInstance(this@WebRtcCallService).stopRingTone()
                // The disconnected tone is skipped in the call-again state.
                if (!GroupCallUtils.getIsCallAgain()) {
                    CallAudioManager.getInstance(this@WebRtcCallService).playDisconnectedTone()
                }
                CallAudioManager.getInstance(this@WebRtcCallService).stop()
            }
            // A connected call records its end time; an unconnected one has its display flag set
            // from updateCallLogToDisplay, which the carbon callbacks pass as true. Both read
            // GroupCallUtils.roomId before clearCallData runs below.
            if (GroupCallUtils.isCallConnected()) {
                CallLogUtils.updateCallEndTime(GroupCallUtils.roomId)
            } else {
                CallLogger.callLog(TAG," #avcall  disconnectCall updateCallLogToDisplay call log not connected!! ")
                CallLogUtils.updateCallLogToDisplay(GroupCallUtils.roomId, updateCallLogToDisplay)
            }
            // Call data is cleared with the current link behaviour passed in, before the client is
            // closed.
            GroupCallUtils.clearCallData(GroupCallUtils.callLinkBehaviour)
            unRegisterTelephonyCallListener()
            unRegisterCameraAvailabilityListener()
            closeClient("disconnectCall() client close called!!")
            // Every fixed runnable and per-user timer posted for this call is removed so that none
            // of them fires into the next call.
            mServiceHandler!!.removeCallbacks(reconnectingRunnable)
            mServiceHandler!!.removeCallbacks(updateTimerThread)
            mServiceHandler!!.removeCallbacks(missedCallRunnable)
            mServiceHandler!!.removeCallbacks(incomingCallRunnable)
            mServiceHandler!!.removeCallbacks(outgoingCallRunnable)
            mServiceHandler!!.removeCallbacks(inviteCallRunnable)
            mServiceHandler!!.removeCallbacks(cameraAvailabilityRunnable)
            removeAttendedRunnable()
            removeInvitedRunnable()
            // On the join-via-link screen the target views and local proxy sink are kept;
            // elsewhere the link behaviour and sinks are reset.
            if(!CallManager.isOnJoinCallViaLink()){
                Logger.d(TAG," #avcall   #joinCall  not join call clear target view and local proxy video sink!!")
                GroupCallUtils.callLinkBehaviour = ""
                CallManager.clearTargetViewForVideoSinks()
                CallManager.clearLocalProxyVideoSink()
            }
            CallManager.unbindCallService()
            disableProximityScreenOff()
            // Clearing this lets the next call's initJanusClient run initiateCallInstances on a
            // kept client.
            callInstancesInitiated.set(false)
            CallAudioManager.getInstance(this).vibrationStop()

            cancelIncomingCallNotification()

            CallManager.setIsCallDisconnectingInProgress(false)

            // Reports the successful disconnect through CallManager's action message path with the
            // values given here.
            CallManager.sendCallActionMessage(com.norroria.getString(R.string.fly_info_action_disconnect_call_success), true, 100500, false)
            Logger.d(TAG, " #avcall  #disconnect #callflow disconnectCall done")
        }
    }

    // PROXIMITY_SCREEN_OFF
    private fun enableProximityScreenOff() {
        // A new lock is created only when none exists, so repeated calls keep a single lock. The
        // timed acquire lets the lock lapse after 10 * 60 * 1000 = 600000 ms even if
        // disableProximityScreenOff is never reached.
        if (mWakeLock == null) {
            Logger.d(TAG," #avcall  PROXIMITY_SCREEN_OFF_WAKE_LOCK acquired")
            @Suppress("DEPRECATION")
            mWakeLock = powerManager!!.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "com.norroria:turn_off_screen_tag")
            mWakeLock!!.acquire(10 * 60 * 1000L /*10 minutes*/)
        }
    }

    private fun disableProximityScreenOff() {
        mWakeLock?.run {
            // A held lock is released here, and the field is always cleared.
            if (mWakeLock!!.isHeld) {
                mWakeLock!!.release()
                Logger.d(TAG," #avcall  PROXIMITY_SCREEN_OFF_WAKE_LOCK released")
            }
            mWakeLock = null
        }
    }

    /**
     * Only writes the local profile to the testing log; a failure to read it is logged too.
     */
    private fun currentUserDetails() {
        try {
            val myProfileData: ProfileDetails = ContactManager.getMyProfileData()
            CallLogger.callTestingLog("#currentUserDetails-->userJid: ${myProfileData.jid}---utelMobileNumber: ${myProfileData.mobileNumber}---name: ${myProfileData.name}---nickname: ${myProfileData.nickName}", false)
        } catch (exception: Exception) {
            CallLogger.callTestingLog("#currentUserDetails exception--$exception", true)
        }
    }

    // The local user shows "Ringing" as soon as any available user is ringing.
    private fun groupCallerStatusUpdate() {
        // Example: available users B with Calling... and C with Ringing set the local status to
        // Ringing; with no ringing user, or an empty list, it stays Calling....
        val availableCallUsersList = GroupCallUtils.availableCallUsersList
        var localUserStatus = "Calling..."
        if (availableCallUsersList.size > 0) {
            for (userJid in availableCallUsersList) {
                val userStatus = GroupCallUtils.getCallStatus(userJid)
                CallLogger.callLog(TAG," #callflow  checkAndUpdateCallerStatusBasedOnCallConnectedState  userJid:$userJid userStatus:$userStatus" )
                if (userStatus == "Ringing") {
                    localUserStatus = "Ringing"
                    break
                }

            }
        }
        CallLogger.callLog(TAG," #callflow  checkAndUpdateCallerStatusBasedOnCallConnectedState  setting local user status:$localUserStatus ")
        GroupCallUtils.setCallStatus(GroupCallUtils.localUserJid, localUserStatus)
    }


    /**
     * Answers only when the needed runtime permissions are held: audio calls need RECORD_AUDIO,
     * and video calls need RECORD_AUDIO and CAMERA. Without them nothing changes here. Attended is
     * set and stored in the call log before answer() runs.
     */
    private fun handleAnswerCall() {

        CallLogger.callTestingLog("handleAnswerCall called..")

        if ((GroupCallUtils.callType == "audio" && isPermissionAllowed(Manifest.permission.RECORD_AUDIO)) ||
                GroupCallUtils.callType == "video" && isPermissionAllowed(Manifest.permission.RECORD_AUDIO) && isPermissionAllowed(Manifest.permission.CAMERA)
        ) {
            CallLogger.callLog(TAG," #callflow  handleAnswerCall ")
            GroupCallUtils.setIsCallAttended(true)
            CallLogUtils.updateAttendStatus(GroupCallUtils.roomId)
            answer(GroupCallUtils.localUserJid, GroupCallUtils.roomId)
            // Meet link calls are marked connected at once instead of waiting for a connection
            // event.
            if (GroupCallUtils.isCallLinkBehaviourMeet) {
                GroupCallUtils.setIsCallConnected(true)
            }
            cancelIncomingCallNotification()
        }
    }

    /**
     * Handles a connected one-to-one audio call. If it was already switched to video, the mute
     * toggles video directly and, when the other side's video is also muted, the call falls back
     * to audio. Otherwise turning video on sends a conversion request through sendCallConversion.
     */
    private fun handleAudioCallVideoMuteActions(muteVideo:Boolean, userJid: String) {
        Logger.d(TAG, " #avcall   #callswitch  handleAudioCallVideoMuteActions")
        Logger.d(TAG, " #avcall    #calldebug  handleAudioCallVideoMuteActions: muteVideo:$muteVideo userJid:$userJid isOnVideoCall():${GroupCallUtils.isOnVideoCall}")
        if (GroupCallUtils.isOnVideoCall) {
            Logger.d(TAG, " #avcall   #callswitch  handleAudioCallVideoMuteActions isOnVideoCall:true")
            // toggleVideoMute takes the inverse of muteVideo, so muting sends false.
            if (isValid(client)) client!!.toggleVideoMute(!muteVideo, userJid)
            if(!muteVideo) {
                client!!.enableVideo()
            } else {
                client!!.disableVideo()
            }
            if (CallManager.isRemoteVideoMuted(GroupCallUtils.endCallerJid)) {
                GroupCallUtils.setRemoteVideoMuted(GroupCallUtils.endCallerJid, false)
                changeToAudioCall()
            }
        }
        else{
            Logger.d(TAG, " #avcall   #callswitch  handleAudioCallVideoMuteActions send call conversion request")
            client!!.sendCallConversion(!muteVideo, GroupCallUtils.localUserJid)
        }
    }

    /**
     * Restarts a timed-out outgoing call with the same participants: unmutes audio, leaves the
     * call-again state, restarts audio and the ongoing flag, and writes a fresh outgoing log
     * before a new timer and client setup.
     */
    private fun handleCallAgain() {
        GroupCallUtils.isAudioMuted = false
        GroupCallUtils.setIsCallAgain(false)
        runOnUiThread {
            (CallAudioManager.getInstance(this@WebRtcCallService)).reStart()
            if (GroupCallUtils.callType == "audio" && callDirection == "outgoing_call")
                enableProximityScreenOff()
        }
        if (GroupCallUtils.callType == "audio")
            GroupCallUtils.setIsOnGoingAudioCall(true)
        else if (GroupCallUtils.callType == "video")
            GroupCallUtils.setIsOnGoingVideoCall(true)
        CallLogUtils.insertOutgoingCallLog(
            GroupCallUtils.getUserJidAsString(GroupCallUtils.callUsersList),
            GroupCallUtils.groupId, GroupCallUtils.actualCallType, callMode
        )
        isOnRoomCreatedCalled = false
        // The old attempt's log is marked for display before setRoomId(null) drops the room id it
        // needs.
        CallLogUtils.updateCallLogToDisplay(GroupCallUtils.roomId)
        GroupCallUtils.setRoomId(null)
        GroupCallUtils.localUserSocketId = ""
        postOutGoingCallRunnable()
        CallLogger.callTestingLog("handleCallAgain called callUsers size : ${callUsers.size}")
        // callUsers still holds the previous list, including the local user that SHOW_CALL_UI
        // appended.
        initJanusClient(this, GroupCallUtils.roomId, "outgoing_call", callUsers)
    }

    /**
     * Entry point for call signalling messages delivered as MEDIA_CALL_MESSAGE_RECEIVED intents,
     * from sendCallMessage or processIncomingCall.
     */
    private fun handleCallMessages(intent: Intent) {
        CallLogger.callTestingLog("Incoming Call Received WebrtcCallService..")
        CallLogger.callLog(TAG, " #callflow  ACTION_MEDIA_CALL_MESSAGE_RECEIVED--->")
        currentUserDetails()
        // Without notification permission the message is dropped before any state changes.
        if (!CallManager.isNotificationPermissionsGranted) {
            CallLogger.callLog(TAG, " #callflow  handleIntent action:----->Notification Permission Denied")
            return
        }

        val callDirection = intent.getStringExtra("extra_call_direction")
        val userJid = intent.getStringExtra("caller_id") ?: ""
        val roomId = FlyUtils.returnEmptyStringIfNull(intent.getStringExtra("room_id"))
        val groupId = FlyUtils.returnEmptyStringIfNull(intent.getStringExtra("group_id"))
        val callMode = FlyUtils.returnEmptyStringIfNull(intent.getStringExtra("call_mode"))
        val callStatus = intent.getStringExtra("call_status_message")
        val callType = intent.getStringExtra("extra_call_type") ?: ""
        val callUsers = intent.getStringArrayListExtra("call_users") ?: arrayListOf()
        val callMetaData = intent.getStringExtra("meta_data") ?: ""

        CallLogger.callLog(
            TAG, " #callflow  message from intent:\n" +
                "                ************************************\n" +
                "                end user jid:$userJid\n" +
                "                 room id:$roomId\n" +
                "                 user list:${GroupCallUtils.getUserJidAsString(callUsers)}\n" +
                "                 call mode:$callMode\n" +
                "                 call type:$callType\n" +
                "                 Call Direction:$callDirection\n" +
                "                 Call Status:$callStatus\n" +
                "                 isOngoingAudioCall: ${GroupCallUtils.isOnGoingAudioCall}\n" +
                "                 isOnGoingVideoCall: ${GroupCallUtils.isOnGoingVideoCall}\n" +
                "                 extraUsers: $callUsers\n" +
                "                ************************************"
        )
        // Only CALLING and ENDED are acted on; any other status is ignored.
        when (callStatus) {
            "CALLING" -> {
                    if (callDirection == "incoming_call") {
                        // The validation foreground notification starts only when no call is
                        // ongoing, the same flags under which startForegroundServiceProcess uses
                        // startForegroundService.
                        if (!GroupCallUtils.isOnGoingAudioCall && !GroupCallUtils.isOnGoingVideoCall) {
                            LogMessage.d(TAG,"#startForeground 3 ")
                            startForegroundNotificationForCallMessageProcessed(callType) // Starts foreground notification.
                        }
                        checkAndHandleCallMetaData(callMetaData) // Checks and handles call metadata.
                        handleCallingMessage(
                            callType,
                            userJid,
                            callStatus,
                            roomId,
                            callMode,
                            callUsers,
                            groupId,
                            callMetaData
                        ) // Handles the calling message.
                    }
                }

            "ENDED" -> handleOnCallEndedMessage(roomId, userJid)
        }
    }

    /**
     * When the phone call ends and a hold had been sent, resumes the call: sends the not-on-hold
     * message, asks for video capture again and marks the local user Connected.
     */
    private fun handleCallStateIdle() {
        Logger.d(TAG, " #avcall  #telephony  CALL_STATE_IDLE")
        if(client != null && isOnResumeMessageNeeded){
            isOnResumeMessageNeeded = false
            client!!.sendOnHoldCallMessage(false, GroupCallUtils.isAudioMuted, GroupCallUtils.isVideoMuted, GroupCallUtils.localUserJid)
            CallLogger.callTestingLog(" #callflow  handleCallStateIdle  setupVideoCapture ")
            // setupVideoCapture sends a SET_VIDEO_CAPTURE intent with stop false, which is handled
            // later on the service thread.
            setupVideoCapture(this, false)
            GroupCallUtils.setCallStatus(GroupCallUtils.localUserJid, "Connected")
            broadcastCallStatus(GroupCallUtils.localUserJid, "ON_RESUME")
        } else {
            Logger.d(TAG, " #avcall  #telephony  Skipping telephony onResume message")
        }
    }

    /**
     * Going off-hook takes the same path as losing audio focus: a still-ringing call is rejected,
     * and an answered or connected one is put on hold.
     */
    private fun handleCallStateOffHook() {
        CallLogger.callTestingLog(" #callflow  handleCallStateOffHook() called..")
        Logger.d(TAG, " #avcall  #telephony  CALL_STATE_OFF HOOK")
        if(client != null){
            sendCallOnHoldMessageForAudioFocusChanged()
        } else {
            Logger.d(TAG, " #avcall  #telephony  Skipping telephony onHold message")
        }
    }

    /**
     * Only turns off the hold that a later audio focus loss would send.
     */
    private fun handleCallStateRinging() {
        Logger.d(TAG, " #avcall  #telephony  CALL_STATE_RINGING")
        isOnHoldMessageNeeded = false
    }

    /**
     * Reports every user in CallManager's timeout list with one comma-joined broadcast and removes
     * each of them. Example: timeouts B and C give the status string B,C. On outgoing calls it
     * then either hangs up or sends Outgoing call timeout; on incoming calls it sends CALL TIME
     * OUT.
     */
    private fun handleCallTimeOutUserList() {
        Logger.d(TAG, " #avcall  handleCallTimeOutUserList")
        CallLogger.callTestingLog("handleCallTimeOutUserList-->timoutUserListSize : ${CallManager.timeOutUsersList.size} connectedUserListSize : ${GroupCallUtils.callConnectedUsersList.size}")
        if (CallManager.timeOutUsersList.size > 0) {
            val timeOutUsers = CallManager.timeOutUsersList.joinToString(",")
            Logger.d(TAG, " #avcall  handleCallTimeOutUserList timeOutUserId: $timeOutUsers")
            broadcastCallStatus(timeOutUsers, "call timeout")
            for (userId in CallManager.timeOutUsersList) {
                Logger.d(TAG, " #avcall  handleCallTimeOutUserList userId: $userId")
                CallManager.removeTimeoutUser(userId)
            }
            if (callDirection.equals("outgoing_call")) {
                // Once the last timed-out user is removed with nobody connected, an attended but
                // unconnected outgoing call ends without an offline disconnect payload.
                if(GroupCallUtils.isCallAttended && !GroupCallUtils.isCallConnected && GroupCallUtils.callConnectedUsersList.size ==  0 && CallManager.timeOutUsersList.size == 0) {
                    disconnectCall(false, false, "handleCallTimeOutUserList")
                    broadcastCallActionMessage(GroupCallUtils.localUserJid, "REMOTE_HANGUP")
                } else
                    broadcastCallStatus(timeOutUsers, "Outgoing call timeout")
            } else
                broadcastCallStatus(timeOutUsers, "CALL TIME OUT")
        }
    }

    /**
     * Routes a CALLING message. While idle, with no phone call and inside the join call client,
     * the first message claims isIncomingCalled and either joins via link or re-enters as
     * SHOW_CALL_UI; later ones go to nextIncomingcallProcessing. In every other state it goes to
     * inviteCallProcessing, which handles same-room invites and rejects other rooms.
     */
    private fun handleCallingMessage(
        callType: String,
        userJid: String,
        callStatus: String?,
        roomId: String,
        callMode: String,
        userList: ArrayList<String>,
        groupId: String,
        callMetadata: String?
    ) {
        val isOnVideoCall = GroupCallUtils.isOnGoingVideoCall
        val isOnAudioCall = GroupCallUtils.isOnGoingAudioCall
        val isOnTelephonyCall = CallManager.isOnTelephonyCall(this)
        CallLogger.callLog(TAG, " #callflow  handleCallingMessage isOnTelephonyCall: $isOnTelephonyCall ")
        if ((!isOnVideoCall && !isOnAudioCall) && !isOnTelephonyCall && CallManager.checkWhetherUserInJoinCallClient()) {
            CallLogger.callLog(
                TAG,
                " #callflow  handleCallingMessage isIncomingCalled: $isIncomingCalled "
            )
            // Only the first CALLING message wins; its room id is remembered for the duplicate
            // check.
            if (isIncomingCalled.compareAndSet(false, true)) {
                currentIncomingCallRoomId = roomId
                if(GroupCallUtils.isCallJoinedViaLink)
                    handleJoinCallViaLink(userJid,callType,roomId,userList,groupId,callMetadata)
                else {
                    val callModel = SendCallMessageModel().apply {
                        this.userJid = userJid
                        this.callType = callType
                        this.callMode = callMode
                        this.callStatus = callStatus
                        this.roomId = roomId
                        this.userList = userList
                        this.groupId = groupId
                        this.callMetadata = callMetadata
                    }
                    // Re-enters the service as a SHOW_CALL_UI intent, queued behind the message
                    // being handled now.
                    sendIncomingCallMessage(this@WebRtcCallService, callModel)
                }
            } else {
                nextIncomingcallProcessing(callType, userJid, callStatus ?: "", roomId, callMode, userList, groupId, callMetadata ?: "")
            }
        } else {
            inviteCallProcessing(callType, userJid, callStatus ?: "", roomId, callMode, userList, groupId, callMetadata ?: "")
        }
    }


    /**
     * Runs 100 ms after a user's connection is reported closed. In a one-to-one call outside meet
     * behaviour, a user not yet marked Disconnected ends the whole call; otherwise that user is
     * removed. The user is then marked Disconnected and the pending reconnecting runnable dropped.
     */
    private fun handleClosed(userJid: String) {
        CallLogger.callLog(TAG, " #callflow  handleClosed userJid: $userJid isOneToOneCall: ${GroupCallUtils.isOneToOneCall} callStatus : ${GroupCallUtils.getCallStatus(userJid)} availableCallUsersListSize : ${GroupCallUtils.availableCallUsersList}")
        if (!GroupCallUtils.isCallLinkBehaviourMeet && GroupCallUtils.getCallStatus(userJid) != "Disconnected" && GroupCallUtils.isOneToOneCall)
            onCallDisConnected(userJid)
        else {
            if (GroupCallUtils.getCallStatus(userJid) != "Disconnected") {
                CallLogger.callLog(
                    TAG,
                    " #callflow  removeAttendUser JanusClient.CLOSED case 1 userJid:$userJid",
                    true
                )
                removeAttendUser(userJid)
            }
        }
        // The reconnecting tone stops only when the closed connection is the local one.
        if (userJid == GroupCallUtils.localUserJid) {
            CallAudioManager.getInstance(this).stopReconnectingTone()
        }
        updateDisconnectedUserStatus(userJid)
        mServiceHandler!!.removeCallbacks(reconnectingRunnable)
    }

    /**
     * Handles ENDED from the caller before the call connected. The ending user is left out of the
     * connected list; if nobody else is connected and this side never attended, the call ends as
     * REMOTE_HANGUP, otherwise only that user is removed.
     */
    private fun handleEndedCallBeforeCallConnected(tempUserJid: String) {
        val connectedUserList = ArrayList(GroupCallUtils.callConnectedUsersList.filter { it != tempUserJid })
        Logger.i(TAG, " #avcall  connected users: ${connectedUserList.size}")
        CallLogger.callLog(
            TAG,
            " #avcall  received handleEndedCallBeforeCallConnected tempUserJid:$tempUserJid connected users: ${connectedUserList.size} localUserCallStatus: ${GroupCallUtils.getCallStatus(GroupCallUtils.localUserJid)} callerJid: ${GroupCallUtils.callerJid}"
        )
        if (connectedUserList.isEmpty() && !GroupCallUtils.isCallAttended) {
            CallLogger.callLog(
                TAG,
                " #avcall  handleEndedCallBeforeCallConnected connected users empty: Remote Hangup"
            )
            sendCallAction(this, "REMOTE_HANGUP")
        } else {
            CallLogger.callLog(
                TAG,
                " #avcall  removeAttendUser handleEndedCallBeforeCallConnected case 3 tempUserJid:$tempUserJid"
            )
            removeAttendUser(tempUserJid)
        }
    }

    /**
     * Only logs; an ENDED message from an unknown device or from the local user's jid does not
     * change the call.
     */
    private fun handleEndedCallForUnKnownUser(tempUserJid: String, callerDeviceId: String) {
        CallLogger.callTestingLog("received handleEndedCallForUnKnownUser tempUserJid:$tempUserJid")
        val caller = CallParticipantUtils.getRemoteParticipant(tempUserJid)
        if (caller != null)
            Logger.i(TAG,  " #avcall   #joinCall  unknown user send the call ended message" + " actual caller device : ${caller.remoteCallerDevice} temp caller device :$callerDeviceId")
        else
            Logger.e(TAG, " #avcall   #joinCall  remoteParticipant not found jid : $tempUserJid ")
    }

    private fun handleEngage(
        callType: String,
        userJid: String,
        callStatus: String?,
        roomId: String,
        callMode: String,
        userList: ArrayList<String>,
        groupId: String,
        callMetadata: String?
    ) {
        // If the signal server is not connected while a call is ongoing and the app is in the
        // foreground, the message is retried through handleCallingMessage after 500 ms, and this
        // can repeat while those conditions hold. Otherwise it is rejected with ENGAGED and logged
        // as missed.
        CallLogger.callTestingLog("handle Engage isSignalServerConnected : ${GroupCallUtils.getIsCurrentUserConnectedToSignalServer()} isOngoingCall : ${CallManager.isOnGoingCall} isBackground: ${!CallLifecycleListener.isForeground}")
        if (!GroupCallUtils.getIsCurrentUserConnectedToSignalServer() && CallManager.isOnGoingCall && CallLifecycleListener.isForeground) {
            CallLogger.callLog(TAG, " #callflow  handleCallingMessage with delay!!")
            mServiceHandler!!.postDelayed({
                handleCallingMessage(
                    callType,
                    userJid,
                    callStatus,
                    roomId,
                    callMode,
                    userList,
                    groupId,
                    callMetadata
                )
            }, 500)
        } else {
            sendEngageAndCreateMissedCallNotification(
                roomId,
                callMetadata,
                userJid,
                groupId,
                userList,
                callMode,
                callType,
                "android"
            )
        }
    }

    /**
     * Always 0; passed as the type argument of the incoming-call startForeground calls.
     */
    private val foregroundServiceType = 0

    /**
     * Starts the incoming-call notification as the foreground notification. On API 29 and above
     * the three-argument startForeground is used with foregroundServiceType; below that the
     * two-argument form. Any exception, including a platform refusal to start foreground, is only
     * logged.
     */
    private fun handleForegroundPermissionForIncomingCallNotification(
        isVideoCall: Boolean,
    ) {
        try {
            LogMessage.d(
                FlyExtensions.getTAG(this),
                "#startForeground handleForegroundPermissionForIncomingCallNotification isForeground: ${!CallLifecycleListener.isForeground}"
            )

            if(!CallLifecycleListener.isForeground &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && isVideoCall){
                LogMessage.d(FlyExtensions.getTAG(this), "#startForeground handleForegroundPermissionForIncomingCallNotification UPSIDE_DOWN_CAKE background state")
                startForeground(
                    CallNotificationHelper.getIncomingCallNotificationId(),
                    CallNotificationHelper.getIncomingCallNotification(this, GroupCallUtils.callType, isVideoCall, callUsers),
                    foregroundServiceType
                )
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                LogMessage.d(FlyExtensions.getTAG(this), "#startForeground  handleForegroundPermissionForIncomingCallNotification")
                startForeground(
                    CallNotificationHelper.getIncomingCallNotificationId(),
                    CallNotificationHelper.getIncomingCallNotification(this, GroupCallUtils.callType, isVideoCall, callUsers),
                    foregroundServiceType
                )
            } else {
                startForeground(
                    CallNotificationHelper.getIncomingCallNotificationId(),
                    CallNotificationHelper.getIncomingCallNotification(this, GroupCallUtils.callType, isVideoCall, callUsers)
                )
            }
        } catch (e: Exception) {
            LogMessage.e(FlyExtensions.getTAG(this), "#startForeground Exception while trying to start foreground handleForegroundPermissionForIncomingCallNotification!! \n ${e.localizedMessage} \n ${e.message}")
        }
    }

    /**
     * Group or meet video mute. Muting sends the mute, disables video and takes a proximity lock.
     * Unmuting announces the unmute only after the camera's first frame, routes audio to the
     * speaker, enables video and releases the lock.
     */
    private fun handleGroupCallVideoMuteActions(isVideoMuted: Boolean, callerJid: String) {
        Logger.d(FlyExtensions.getTAG(this),"#callUI   #avcall   #callswitch  handleGroupCallVideoMuteActions muteVideo:$isVideoMuted")
        if (isVideoMuted) {
            if (isValid(client))
                client!!.toggleVideoMute(false, callerJid)
            client!!.disableVideo()
            enableProximityScreenOff()
        } else {
            // The listener removes itself after its single use, so each unmute registers one fresh
            // listener.
            CallMediaManager.getInstance().addCameraFrameListener(object : CallMediaManager.OnCameraFirstFrameListener {
                override fun onCameraFirstFrameAvailable() {
                    Logger.d(FlyExtensions.getTAG(this), " #avcall   #video  onCameraFirstFrameAvailable")
                    if (isValid(client))
                        client!!.toggleVideoMute(true, callerJid)
                    CallMediaManager.getInstance().removeCameraFrameListener(this)
                }
            })
            FlyExtensions.runOnUiThread {
                CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow   #callaudiodevice  handleGroupCallVideoMuteActions setDefaultAudioDevice SPEAKER_PHONE")
                CallAudioManager.getInstance(this).setDefaultAudioDevice("Speaker Phone")
            }
            client!!.enableVideo()
            disableProximityScreenOff()
        }
    }


    /**
     * Dispatches on the extra_action string. Unknown actions go through handleOtherCallActions,
     * then handleVideoRequestActions, then handleServerConnectionActions. After any branch except
     * the two early returns, showCallOnFlutter is called with the action.
     */
    private fun handleIntent(intent: Intent) {
        val action = intent.getStringExtra("extra_action")
        Logger.d(FlyExtensions.getTAG(this), " #avcall   handleIntent action:$action")
        CallLogger.callTestingLog("handleIntent action:$action")
        when (action) {
            "CALL_AGAIN" -> {
                handleCallAgain()
            }
            "REMOTE_HANGUP" -> {
                handleRemoteHangUp()
            }
            "SHOW_CALL_UI" -> {
                // SHOW_CALL_UI starts a call in either direction and copies the intent's call
                // details into this service and GroupCallUtils.
                val callType = intent.getStringExtra("extra_call_type") ?: ""
                Logger.d(FlyExtensions.getTAG(this)," #avcall  call type assigned: $callType")
                callMode = intent.getStringExtra("call_mode") ?: ""
                Logger.d(FlyExtensions.getTAG(this)," #avcall  call mode assigned: $callMode")
                callDirection = intent.getStringExtra("extra_call_direction")
                callInitiatorUserJid =
                    FlyUtils.returnEmptyStringIfNull(
                        intent.getStringExtra(
                            "caller_id"
                        )
                    )
                val callId =
                    FlyUtils.returnEmptyStringIfNull(intent.getStringExtra("room_id"))
                groupId =
                    FlyUtils.returnEmptyStringIfNull(intent.getStringExtra("group_id"))
                // call_users must be present; the list is then extended in place below.
                callUsers = intent.getStringArrayListExtra("call_users")!!
                GroupCallUtils.setCallDirection(callDirection)
                GroupCallUtils.setCallType(callType)
                GroupCallUtils.actualCallType = callType
                GroupCallUtils.callMode = callMode
                // Audio calls start with local video muted.
                GroupCallUtils.setVideoMuted(callType == "audio")
                if (callDirection == "incoming_call") {
                    checkAndHandleCallMetaData(intent.getStringExtra("meta_data"))
                    // Example: caller A with call_users [B, C] gives [A, B, C].
                    callUsers.add(0, callInitiatorUserJid!!)
                    GroupCallUtils.callerJid = callInitiatorUserJid
                    GroupCallUtils.groupId = groupId
                    // Two incoming deadlines: the missed-call check at 20 s and the incoming
                    // timeout at 30 s. onUserAvailable replaces both with a fresh 30 s incoming
                    // timeout.
                    mServiceHandler!!.postDelayed(
                        missedCallRunnable,
                        20000L
                    )
                    mServiceHandler!!.postDelayed(
                        incomingCallRunnable,
                        30000L
                    )
                    initJanusClient(this, callId, callDirection!!, callUsers)
                } else {
                    GroupCallUtils.callerJid = GroupCallUtils.localUserJid
                    // Example: call_users [B, C] with local user L gives [B, C, L].
                    callUsers.add(GroupCallUtils.localUserJid)
                    postOutGoingCallRunnable()
                    initJanusClient(this, callId, callDirection!!, callUsers)
                    // Outgoing calls run setupCall here; incoming calls reach it through
                    // onUserAvailable or onJoinRoomSuccess.
                    setupCall()
                }
                // Until this line the previous call's disconnect still holds the gate, so any
                // disconnectCall made earlier while handling this intent does nothing.
                isDisconnectCalled.set(false)
            }

            "ANSWER_CALL" -> {
                CallLogger.callTestingLog("ACTION_ANSWER_CALL Received handleIntent isCallAlreadyAttended: ${GroupCallUtils.isCallAttended}")
                // A second answer is ignored, and this return also skips showCallOnFlutter.
                if (GroupCallUtils.isCallAttended)
                    return
                handleAnswerCall()
                showIncomingCallUI()
            }
            "LOCAL_HANGUP" -> {
                // ENDED is sent only when online; offline, disconnectCall's default
                // checkOfflineDisconnect queues the offline disconnect payload instead.
                if (FlyExtensions.isInternetAvailable(this)) {
                    sendCallStatusToSocketId(
                        "ENDED",
                        GroupCallUtils.getLocalUserJid(),
                        GroupCallUtils.getActualCallType(),
                        GroupCallUtils.getRoomId()
                    )
                }
                disconnectCall(reason = "ACTION_LOCAL_HANGUP")
                CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  disconnectCall called from: ACTION_LOCAL_HANGUP #1")
                broadcastCallActionMessage(
                    GroupCallUtils.localUserJid,
                    "LOCAL_HANGUP"
                )
            }

            "PERMISSION_DENIED" -> {
                // Reports BUSY to the caller; without a signal server connection,
                // sendCallStatusToSocketId queues the offline busy payload instead.
                sendCallStatusToSocketId(
                    "BUSY",
                    GroupCallUtils.getLocalUserJid(),
                    GroupCallUtils.getActualCallType(),
                    GroupCallUtils.getRoomId()
                )
                disconnectCall(reason = "ACTION_PERMISSION_DENIED")
                CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  disconnectCall called from: ACTION_PERMISSION_DENIED #1")
                broadcastCallActionMessage(
                    GroupCallUtils.localUserJid,
                    "PERMISSION_DENIED"
                )
            }
            "DENY_CALL" -> {
                // Rejecting also reports BUSY, with the same offline fallback.
                sendCallStatusToSocketId(
                    "BUSY",
                    GroupCallUtils.getLocalUserJid(),
                    GroupCallUtils.getActualCallType(),
                    GroupCallUtils.getRoomId()
                )
                // Unlike the other hang-up paths, a denied call passes checkOfflineDisconnect = false.
                disconnectCall(checkOfflineDisconnect = false, reason = "ACTION_DENY_CALL")
                CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  disconnectCall called from: ACTION_DENY_CALL #1")
                broadcastCallActionMessage(GroupCallUtils.localUserJid, "DENY_CALL")
            }
            "REMOTE_BUSY" -> {
                // Busy from the other side ends the call only in a one-to-one call; other modes
                // ignore this intent.
                if (CallManager.isOneToOneCall()) {
                    val userJid = FlyUtils.returnEmptyStringIfNull(
                        intent.getStringExtra(
                            "caller_id"
                        )
                    )
                    CallAudioManager.getInstance(this).playBusyTone()
                    disconnectCall(reason = "ACTION_REMOTE_BUSY")
                    broadcastCallActionMessage(userJid, "REMOTE_BUSY")
                    CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  disconnectCall called from: ACTION_REMOTE_BUSY #1")

                }
            }
            "INVITE_USERS" -> {
                handleInviteUsers()
            }

            "INVITE_USERS_SUCCESS" -> {
                handleInviteUsersSuccess()
            }

            "hangup_out_going_call_process_incoming_call" -> {
                CallLogger.callLog(FlyExtensions.getTAG(this)," #callsametime  disconnectCall called from: HANGUP_OUT_GOING_CALL_PROCESS_INCOMING_CALL")
                LogMessage.e(FlyExtensions.getTAG(this), "hangup---> OUT_GOING_CALL_HANGUP")
                // Hanging up first clears isIncomingCalled and the call state, so the queued
                // incoming message is later handled as a fresh call.
                hangupOutgoingCall()
                processIncomingCall(this)
            }
            "CANCEL_CALL_AGAIN" -> {
                CallLogger.callTestingLog("ACTION_CANCEL_CALL_AGAIN Received---->isIncomingCallReceived : ${CallManager.isIncomingCallPayloadReceived()}")

                // If an incoming call payload arrived in the meantime, the call-again state is
                // left alone and showCallOnFlutter is skipped.
                if (CallManager.isIncomingCallPayloadReceived())
                    return
                disconnectCall(reason = "ACTION_CANCEL_CALL_AGAIN")
                CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  disconnectCall called from: ACTION_CANCEL_CALL_AGAIN #1")
            }
            "MEDIA_CALL_MESSAGE_RECEIVED" -> {
                handleCallMessages(intent)
            }
            "ACTION_START_VIDEO_CAPTURE" -> {
                if (isValid(client)) {
                    CallLogger.callTestingLog("ACTION_START_VIDEO_CAPTURE startVideoCapture")
                    client!!.startVideoCapture()
                }
            }
            "ACTION_INVITE_CALL_MESSAGE_RECEIVED" -> {
                handleReceivedInviteUsers(intent)
            }
            else -> {
                handleOtherCallActions(action, intent)
            }
        }
        showCallOnFlutter(action)
    }

    /**
     * Adds the chosen invitees as participants, switches to group mode and sends the INVITEUSERS
     * call message to them.
     */
    private fun handleInviteUsers() {
        callMode = "onetomany"
        CallParticipantUtils.addParticipants(
            GroupCallUtils.getOutgoingInvitedUsersList(),
            GroupCallUtils.getActualCallType() == "video",
            CallManager.getCurrentUserId()
        )
        sendGroupCallMessage("INVITEUSERS")
        broadcastCallActionMessage(
            GroupCallUtils.localUserJid,
            "INVITE_USERS"
        )
    }

    /**
     * After invites are sent, a connected call gives each invitee its own 30 s timer; an
     * unconnected one restarts the single outgoing timer instead.
     */
    private fun handleInviteUsersSuccess() {
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  handleInviteUsersSuccess")
        if (GroupCallUtils.isCallConnected) {
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  handleInviteUsersSuccess posting inviteCallRunnable outgoingInvitedUserList--->size::${GroupCallUtils.outgoingInvitedUsersList.size}")
            postInviteUsersRunnable(GroupCallUtils.getOutgoingInvitedUsersList())
        } else {
            mServiceHandler!!.removeCallbacks(outgoingCallRunnable)
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  handleInviteUsersSuccess posting outgoingCallRunnable")
            postOutGoingCallRunnable()
        }
    }

    /**
     * Handles a connected event for any user. Attend and invite timers for that jid are cancelled
     * first. The local user's connection stops the reconnect feedback; a remote one rescales
     * video. The first remote connection goes through onCallConnected, and later ones only update
     * and broadcast status.
     */
    private fun handleJanusConnected(remoteUserJid: String) {
        val localStatus = CallManager.getCallStatus(remoteUserJid)
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  handleJanusConnected id: $remoteUserJid localStatusUserJid:$localStatus")

        cancelAttendedTimer(remoteUserJid)
        cancelInvitedTimer(remoteUserJid)

        // A remote user still marked Reconnecting stops here, after its timers were cancelled.
        if (remoteUserJid != GroupCallUtils.localUserJid) {
            if (localStatus.equals("Reconnecting")) {
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  userJid $remoteUserJid is in reconnecting state!!")
                return
            }
        }
        CallLogger.callTestingLog("handleJanusConnected called userJid: $remoteUserJid localUserJid : ${GroupCallUtils.localUserJid}")
        if (remoteUserJid == GroupCallUtils.localUserJid) {
            mServiceHandler!!.removeCallbacks(reconnectingRunnable)
            CallAudioManager.getInstance(this).stopReconnectingTone()
            CallAudioManager.getInstance(this).vibrationStop()
        } else {
            changeVideoConstraints()
        }
        mServiceHandler!!.removeCallbacks(reconnectingRunnable)
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  handleJanusConnected id: $remoteUserJid ")

        // The first remote connection goes through onCallConnected; later ones, and the local
        // user's own connection, only update status.
        if (!GroupCallUtils.isCallConnected && remoteUserJid != CallManager.getCurrentUserId()) {
            onCallConnected(remoteUserJid)
        } else {
            checkLocalUserIsInGsmCallAndSendHold(remoteUserJid)
            setCallStatus(remoteUserJid)
            if (GroupCallUtils.isCallConnected) {
                if (remoteUserJid == CallManager.getCurrentUserId()) {
                    broadcastCallStatus(remoteUserJid, "Reconnected")
                } else {
                    broadcastCallStatus(remoteUserJid, "Connected")
                }
                if (GroupCallUtils.isCallLinkBehaviourMeet) {
                    cancelCallValidationNotification()
                }
            }
        }
    }

    /**
     * Acts only when the ENDED message matches both the current room and the current caller;
     * anything else is ignored.
     */
    private fun handleOnCallEndedMessage(_roomId: String, callerJid: String) {
        if (GroupCallUtils.roomId == _roomId && GroupCallUtils.callerJid == callerJid) {
            Logger.d(FlyExtensions.getTAG(this), " #avcall   handleOnCallEndedMessage called")
            updateDisconnectedUserStatus(callerJid)
            if (GroupCallUtils.reconnectingUsersList.isEmpty()) {
                mServiceHandler!!.removeCallbacks(reconnectingRunnable)
            }
            sendCallAction(this@WebRtcCallService, "REMOTE_HANGUP")
        }
    }

    /**
     * Sets up an incoming call joined via link and answers it at once. It copies the call details
     * into this service and GroupCallUtils, appends the caller to the user list, builds or reuses
     * the client, writes the incoming call log and runs handleAnswerCall.
     */
    private fun handleJoinCallViaLink(
        callerId: String,
        callType: String,
        callId: String,
        callUsers: ArrayList<String>,
        groupId: String,
        callMetadata: String?
    ) {
        Logger.d(FlyExtensions.getTAG(this), " #avcall   #joinCall  handleJoinCallViaLink With roomId:$callId ")
        this.callInitiatorUserJid = callerId
        this.callUsers = callUsers
        this.callDirection = "incoming_call"
        this.callMode = "onetomany"
        GroupCallUtils.callDirection = callDirection!!
        GroupCallUtils.setCallType(callType)
        GroupCallUtils.actualCallType = callType
        GroupCallUtils.callMode = callMode
        GroupCallUtils.setVideoMuted(callType == "audio")
        GroupCallUtils.callerJid = callInitiatorUserJid
        GroupCallUtils.groupId = groupId
        GroupCallUtils.localUserSocketId = ""
        this.callUsers.add(callInitiatorUserJid!!)
        checkAndHandleCallMetaData(callMetadata)
        initJanusClient(this, callId, callDirection!!, this.callUsers)
        CallLogUtils.insertIncomingCallLog(
            callInitiatorUserJid,
            GroupCallUtils.groupId,
            GroupCallUtils.callUsersList,
            GroupCallUtils.actualCallType,
            this.callMode,
            "android",
            GroupCallUtils.callMetaDataAsString
        )
        handleAnswerCall()
        // Reopens the disconnect gate only after setup, as SHOW_CALL_UI does.
        isDisconnectCalled.set(false)
    }

    /** -------------------------------Message Socket Methods ----------------------------------**/

    private fun handleSocketEndedMessage(jsonObject: JSONObject, room: String?) {
        // Handles ENDED from the signal server. The user's attend timer is always cancelled. For
        // the current room, a caller ending before connection is handled first; an ENDED with no
        // remote hang-up available for that device, or from the local jid, is only logged.
        // Otherwise one-to-one calls hang up and group calls remove the user.
        Logger.d(getTAG(this), " #avcall   #joinCall  handleSocketEndedMessage received room:${room}")
        CallLogger.callTestingLog("handleSocketEndedMessage received room:${room}")
        try {
            val payload = jsonObject.getJSONObject("payload")
            val removeDevice = payload.getString("callerDevice")
            val removeUser = payload.getString("userJid")
            Logger.d(getTAG(this), " #avcall   #joinCall  handleSocketEndedMessage room:${room}")
            cancelAttendedTimer(removeUser)
            if (room == GroupCallUtils.getRoomId()) {
                GroupCallUtils.removeUserFromInvitedUserList(removeUser)
                cancelInvitedTimer(removeUser)
                // If caller ends call before call connected
                if(GroupCallUtils.getCallerJid() == removeUser
                    && !GroupCallUtils.isCallConnected()){
                    handleEndedCallBeforeCallConnected(removeUser)
                    return
                }
                // Local user or no remote hang up available for this device: handle as unknown user
                if (GroupCallUtils.getLocalUserJid() == removeUser
                    || !GroupCallUtils.isRemoteHangUpAvailable(removeUser, removeDevice)) {
                    handleEndedCallForUnKnownUser(removeUser, removeDevice)
                } else {
                    // Check one toone call (other than call link behaviour this will call)
                    if (!GroupCallUtils.isCallLinkBehaviourMeet() && GroupCallUtils.isOneToOneCall()) {
                        Logger.d(getTAG(this), " #avcall   #joinCall  having only one user : hence the call Remote Hangup")
                        Logger.d(getTAG(this), " #avcall   #joinCall  " + removeUser + ":is remote user available::" + GroupCallUtils.getAvailableCallUsersList().contains(removeUser))
                        CallLogger.callTestingLog("having only one user : hence the call Remote Hangup")
                        sendActionRemoteHangup(removeUser)
                    } else {
                        removeAttendUserCallStatusChecking(removeUser)
                    }
                }
            }
        } catch (e: JSONException) {
            Logger.e(getTAG(this), e)
        }
    }

    /**
     * Handles ATTENDED from a remote user: records its device, marks it Connecting and starts its
     * 30 s attend timer. One-to-one calls drop the outgoing timer and mark this side attended;
     * outgoing calls also stop the caller tone.
     */
    private fun handleSocketAttendMessage(jsonObject: JSONObject) {
        try {
            CallLogger.callTestingLog("handleSocketAttendMessage called--->data: $jsonObject")
            val payload = jsonObject.getJSONObject("payload")
            val callerDevice = payload.getString("callerDevice")
            val userJid = payload.getString("userJid")
            GroupCallUtils.setRemoteCallerDevice(userJid, callerDevice)
            GroupCallUtils.setCallStatus(userJid, "Connecting")
            postAttendedRunnable(userJid, "handleSocketAttendMessage")
            if (CallManager.isOneToOneCall()) {
                removeOutGoingCallRunnable()
                GroupCallUtils.setIsCallAttended(true)
                GroupCallUtils.setCallStatus(GroupCallUtils.getLocalUserJid(), "Connecting")
                broadcastCallStatus(userJid, "Connecting")
            }
            if (callDirection == "outgoing_call") {
                CallAudioManager.getInstance(this@WebRtcCallService).stopCallerTone()
                GroupCallUtils.setIsCallAttended(true)
                GroupCallUtils.setCallStatus(GroupCallUtils.getLocalUserJid(), "Connecting")
            }
        } catch (e: JSONException) {
            Logger.e(getTAG(this), " #avcall  : $e")
        }
    }

    /**
     * Handles BUSY from a remote user: meet or group calls only broadcast REMOTE_BUSY, while
     * one-to-one calls send a REMOTE_BUSY intent that ends the call. The user then leaves the
     * invited list, loses its timer, is marked Disconnected, and the caller's status is
     * recalculated.
     */
    private fun handleSocketBusyMessage(jsonObject: JSONObject) {
        try {
            val payload = jsonObject.getJSONObject("payload")
            val removeUser = payload.getString("userJid")
            if (GroupCallUtils.isCallLinkBehaviourMeet() || !GroupCallUtils.isOneToOneCall()) {
                //if call link behaviour is meet or if its group call
                broadcastCallActionMessage(removeUser, "REMOTE_BUSY")
            } else {
                //if call link behaviour is not meet and if its one to one call(not an group call)
                sendCallAction(this, "REMOTE_BUSY", removeUser)
            }
            GroupCallUtils.removeUserFromInvitedUserList(removeUser)
            cancelInvitedTimer(removeUser)
            updateDisconnectedUserStatus(removeUser)
            checkAndUpdateCallerStatusBasedOnCallConnectedState()
        } catch (e: JSONException) {
            Logger.e(getTAG(this), " #avcall  : $e")
        }
    }

    /**
     * Handles ENGAGED from a remote user. Messages for another room are ignored. Outside meet
     * behaviour the call ends when nobody is left and the user was not an invitee; in every case
     * the user is marked Disconnected, removed from the invited list and reported as
     * REMOTE_ENGAGED.
     */
    private fun handleSocketEngagedMessage(jsonObject: JSONObject) {
        try {
            val from = jsonObject.getString("from")
            val room = jsonObject.getString("room")
            val payload = jsonObject.getJSONObject("payload")
            val removeUser = payload.getString("userJid")
            val callType = payload.getString("callType")
            val callerDevice = payload.getString("callerDevice")
            CallLogger.callTestingLog("handleSocketEngagedMessage jsonObject: $jsonObject")
            CallLogger.callLog(getTAG(this), " #callflow   handleSocketEngagedMessage $jsonObject")
            if (GroupCallUtils.getRoomId() != room) {
                CallLogger.callTestingLog("skip processing engaged room: $room user: $removeUser")
                Logger.i(
                    getTAG(this),
                    java.lang.String.format(" #avcall  skip processing engaged from room: %s user: %s", room, removeUser)
                )
                return
            }
            Logger.i(
                getTAG(this),
                java.lang.String.format(" #avcall  Engaged from :%s Cal type : %s CallerDevice : %s", from, callType, callerDevice)
            )
            updateDisconnectedUserStatus(removeUser)
            CallLogger.callTestingLog("handleSocketEngagedMessage received AvailableCallUsersListSize : ${GroupCallUtils.getAvailableCallUsersList().size}")
            if (!GroupCallUtils.isCallLinkBehaviourMeet()) {
                // Ends the call only when no available users remain and the engaged user was not
                // one of the invited users.
                if (GroupCallUtils.getAvailableCallUsersList().size < 1 && !GroupCallUtils.getInvitedUsersList()
                        .contains(removeUser)){
                    sendSignalEndMessage()
                    disconnectCall(reason = "disconnectCall called from: handleSocketEngagedMessage #1")
                    CallLogger.callLog(getTAG(this), " #callflow  disconnectCall called from: handleSocketEngagedMessage #1")
                }
            }
            checkAndUpdateCallerStatusBasedOnCallConnectedState()
            GroupCallUtils.removeUserFromInvitedUserList(removeUser)
            cancelInvitedTimer(removeUser)
            broadcastCallActionMessage(removeUser, "REMOTE_ENGAGED")
        } catch (e: JSONException) {
            Logger.e(getTAG(this), " #avcall  : $e")
        }
    }

    /** -----------------------------ServiceReceiverMethods---------------------------------------**/

    private fun handleReceivedInviteUsers(intent: Intent) {
        // Handles an invite to the current call received from another user: adds the invitees as
        // participants, stores them as invited, starts their 30 s timers and records them in the
        // room's call log.
        CallLogger.callTestingLog("handleReceivedInviteUsers received..")
        callMode = "onetomany"
        val roomId = FlyUtils.returnEmptyStringIfNull(intent.getStringExtra("room_id"))
        val inviteUsers = intent.getStringArrayListExtra("call_invite_users") ?: ArrayList()
        CallParticipantUtils.addParticipants(
            inviteUsers,
            GroupCallUtils.getActualCallType() == "video",
            CallManager.getCurrentUserId()
        )
        CallLogger.callLog(getTAG(this), " #callflow  " + "handleReceivedInviteUsers extraInviteUsers:$inviteUsers")
        GroupCallUtils.setInvitedUsersList(inviteUsers, true)
        broadcastCallActionMessage(GroupCallUtils.getLocalUserJid(), "INVITE_USERS")
        postInviteUsersRunnable(inviteUsers)
        CallLogUtils.updateInviteUserList(roomId, inviteUsers)
    }

    /**
     * Ends the call for a remote hang-up. A missed call is logged only when the call never
     * connected, the stored caller is this call's initiator and teardown has not started. This
     * check must come before disconnectCall, which closes the gate and clears the call data it
     * reads.
     */
    private fun handleRemoteHangUp() {
        Logger.d(getTAG(this), " #avcall  #disconnect ACTION_REMOTE_HANGUP")
        if (!GroupCallUtils.isCallConnected() && GroupCallUtils.getCallerJid() == callInitiatorUserJid && !isDisconnectCalled.get()){
            CallAudioManager.getInstance(this@WebRtcCallService).setSavedAudioMode()
            createMissedCallNotification(
                callInitiatorUserJid, GroupCallUtils.getGroupId(), GroupCallUtils.getCallUsersList(),
                GroupCallUtils.getCallMode(), GroupCallUtils.getCallType(), GroupCallUtils.getRoomId(), "android",
                GroupCallUtils.getCallMetaDataAsString()
            )
        }
        CallLogger.callTestingLog("disconnectCall called from: handleRemoteHangUp #1", true)
        disconnectCall(reason = "handleRemoteHangUp")
        CallLogger.callLog(getTAG(this), " #callflow  disconnectCall called from: handleRemoteHangUp #1")
        broadcastCallActionMessage(GroupCallUtils.getLocalUserJid(), "REMOTE_HANGUP")
        CallManager.setIsIncomingCallProcessing(false)
    }

    /**
     * Handles a second call while a client exists by creating and joining that room through the
     * existing client.
     */
    private fun handleSecondIncomingCall(roomId: String) {
        CallLogger.callLog(getTAG(this), " #callflow  second incoming call received room id::$roomId createAndJoinRoom")
        client!!.createAndJoinRoom(roomId, CallManager.getCurrentUserId())
    }

    /**
     * Handles pre-warm and close requests for the server connection; failures are only logged.
     */
    private fun handleServerConnectionActions(action: String?) {
        try {
            CallLogger.callLog(getTAG(this), " #makeconnection   handleServerConnectionAction  action:$action")
            when (action) {
                "ACTION_MAKE_SERVER_CONNECTION" -> {
                    CallLogger.callTestingLog("initCallServerConnection---MAKE_SERVER_CONNECTION")
                    CallLogger.callLog(getTAG(this), " #makeconnection   handleServerConnectionAction  isOnGoingVideoCall():${GroupCallUtils.isOnGoingVideoCall()}")
                    CallLogger.callLog(getTAG(this), " #makeconnection   handleServerConnectionAction  isOnGoingAudioCall():${GroupCallUtils.isOnGoingAudioCall()}")
                    CallLogger.callLog(getTAG(this), " #makeconnection   handleServerConnectionAction  isOnJoinCallViaLink():${CallManager.isOnJoinCallViaLink()}")
                    // The server connection is pre-warmed only with no call in progress. The flag
                    // is reset here, and initJanusClient builds the client with an empty room id,
                    // outgoing direction and no callees, skipping the call setup (isStartMeeting).
                    if (!CallManager.isOnGoingCall()) {
                        CallLogger.callLog(getTAG(this), " #makeconnection   MAKE_SERVER_CONNECTION")
                        CallLogger.callTestingLog("initCallServerConnection---MAKE_SERVER_CONNECTION START--")
                        callInstancesInitiated.set(false)
                        initJanusClient(this, "", "outgoing_call", ArrayList(), true)
                    }
                }

                "ACTION_CLOSE_SERVER_CONNECTION" -> {
                    CallLogger.callTestingLog(
                        "ACTION_CLOSE_SERVER_CONNECTION received " +
                                "isOnGoingCall: ${CallManager.isOnGoingCall()} " +
                                "isIncomingCallPayloadReceived: ${CallManager.isIncomingCallPayloadReceived()}"
                    )
                    // The connection is closed only with no ongoing call and no pending incoming
                    // payload; it then clears call data, fully closes the client, unbinds and
                    // stops the service.
                    if(!(CallManager.isOnGoingCall() || CallManager.isIncomingCallPayloadReceived())){
                        CallLogger.callLog(getTAG(this), " #makeconnection   CLOSE_SERVER_CONNECTION")
                        CallLogger.callTestingLog("CLOSE_SERVER_CONNECTION RECEIVED.")
                        GroupCallUtils.clearCallData()
                        closeClient("CLOSE_SERVER_CONNECTION", doClose = true)
                        CallManager.unbindCallService()
                        stopSelf()
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(getTAG(this), " #avcall  : ${e}")
        }
    }

    /**
     * Makes the ongoing-call notification the foreground notification once a call is answered or
     * underway. API 29 and above pass the type from getForeGroundServiceType; older versions use
     * the two-argument form. On success the launched flag is set so updateNotification keeps
     * posting; failures are logged.
     */
    private fun handleStartForeGroundPermissionForCallAnswered() {
        try {
            LogMessage.d(getTAG(this), "#startForeground_initiated_isForeground " + CallLifecycleListener.isForeground)
            if (!CallLifecycleListener.isForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                LogMessage.d(getTAG(this), "#startForeground  handleStartForeGroundPermissionForCallAnswered app background")
                startForeground(
                    CallNotificationHelper.getOngoingCallNotificationId(),
                    CallNotificationHelper.getOngoingCallNotification(
                        this, GroupCallUtils.getCallType(), GroupCallUtils.getCallDirection(), callMode,
                        callDuration ?: "", callUsers
                    ),
                    getForeGroundServiceType()
                )
                isForegroundNotificationLaunched = true
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                LogMessage.d(getTAG(this), "#startForeground  handleStartForeGroundPermissionForCallAnswered")
                startForeground(
                    CallNotificationHelper.getOngoingCallNotificationId(),
                    CallNotificationHelper.getOngoingCallNotification(
                        this, GroupCallUtils.getCallType(), GroupCallUtils.getCallDirection(), callMode,
                        callDuration ?: "", callUsers
                    ),
                    getForeGroundServiceType()
                )
                isForegroundNotificationLaunched = true
            } else {
                startForeground(
                    CallNotificationHelper.getOngoingCallNotificationId(),
                    CallNotificationHelper.getOngoingCallNotification(
                        this, GroupCallUtils.getCallType(), GroupCallUtils.getCallDirection(), callMode,
                        callDuration ?: "", callUsers
                    )
                )
                isForegroundNotificationLaunched = true
            }
        } catch (exception: java.lang.Exception) {
            LogMessage.e(getTAG(this), "#startForeground exception while trying to start foreground handleStartForeGroundPermissionForCallAnswered \n ${exception.localizedMessage}")
            CallLogger.callTestingLog("#startForeground exception while trying to start foreground handleStartForeGroundPermissionForCallAnswered \n ${exception.localizedMessage}", true)
        }
    }

    /**
     * Handles camera switching and the local audio and video mute intents; anything else goes on
     * to handleVideoRequestActions.
     */
    private fun handleOtherCallActions(action: String?, intent: Intent) {
        try {
            when (action) {
                "SWITCH_CAMERA" -> {
                    if (isValid(client)) {
                        client!!.switchCamera()
                    }
                }

                "SET_MUTE_AUDIO" -> {
                    val muteAudio = intent.getBooleanExtra("extra_boolean_value", false)
                    if (isValid(client)) {
                        // toggleMic takes the inverse of the mute flag, so muting sends false.
                        client!!.toggleMic(!muteAudio, GroupCallUtils.getLocalUserJid())
                    }
                }

                "SET_MUTE_VIDEO" -> {
                    val muteVideo = intent.getBooleanExtra("extra_boolean_value", false)
                    val userJid = intent.getStringExtra("caller_id") ?: ""
                    Logger.d(getTAG(this), " #avcall    #calldebug  muteVideo: ${muteVideo}")
                    Logger.d(getTAG(this), " #avcall    #calldebug  isCallLinkBehaviourMeet: ${GroupCallUtils.isCallLinkBehaviourMeet()}")
                    Logger.d(getTAG(this), " #avcall    #calldebug  isOneToOneCall: ${GroupCallUtils.isOneToOneCall()}")
                    // One-to-one calls outside meet behaviour may convert between audio and video;
                    // group and meet calls only toggle video.
                    if (!GroupCallUtils.isCallLinkBehaviourMeet() && GroupCallUtils.isOneToOneCall()) {
                        handleOneToOneCallVideoMuteActions(muteVideo, userJid)
                    } else {
                        handleGroupCallVideoMuteActions(muteVideo, userJid)
                    }
                }

                else -> handleVideoRequestActions(action,intent)
            }
        } catch (e: java.lang.Exception) {
            Logger.e(getTAG(this), " #avcall  : $e")
        }
    }

    /**
     * A video call only toggles video; an audio call can convert only once it is connected, and
     * before that the request is dropped.
     */
    private fun handleOneToOneCallVideoMuteActions(muteVideo: Boolean, userJid: String) {
        Logger.d(getTAG(this), "#callUI  #avcall   #callswitch  handleOneToOneCallVideoMuteActions getCallType():${GroupCallUtils.getCallType()}")
        Logger.d(getTAG(this), " #avcall    #calldebug  handleOneToOneCallVideoMuteActions: muteVideo:${muteVideo} userJid:${userJid} getCallType():${GroupCallUtils.getCallType()}")
        if (GroupCallUtils.getCallType() == "video") {
            handleVideoCallVideoMuteActions(muteVideo, userJid)
        } else if (GroupCallUtils.isCallConnected()) {
            handleAudioCallVideoMuteActions(muteVideo, userJid)
        }
    }

    /**
     * Toggles local video on a one-to-one video call. If the other side's video is already muted,
     * the call becomes audio and the local video state is sent as a conversion message.
     */
    private fun handleVideoCallVideoMuteActions(localMuteVideo: Boolean, userJid: String) {
        Logger.d(getTAG(this), "#callUI  #avcall   #callswitch  handleVideoCallVideoMuteActions muteVideo:${localMuteVideo} userJid:${userJid}")
        if (isValid(client)) {
            client!!.toggleVideoMute(!localMuteVideo, userJid)
        }
        // toggle video
        if (!localMuteVideo) {
            client!!.enableVideo()
        } else {
            client!!.disableVideo()
        }
        //audio call conversion action
        if (CallManager.isRemoteVideoMuted(GroupCallUtils.getEndCallerJid())) {
            changeToAudioCall()
            client!!.sendCallConversion(!localMuteVideo, GroupCallUtils.getLocalUserJid())
        }
    }

    /** --------------------------------Utility Methods--------------------------------------------**/

    private fun broadcastCallViewUpdate(action: String) {
        // Only logs the action and passes it to broadcastCallAction.
        LogMessage.d(getTAG(this), "#callStatusUpdate broadcastCallViewUpdate posted action:$action")
        broadcastCallAction(action)
    }

    //local user only send this video resume request
    private fun requestRemoteVideo() {
        // Sends requestSenderPauseVideo with a freshly generated message id when a client exists.
        CallLogger.callLog(getTAG(this), " #multivideo   requestRemoteVideo")
        if(isValid(client)){
            CallLogger.callLog(getTAG(this), " #multivideo   client valid requestRemoteVideo")
            val messageId = MessageUtils.generateUUIDForMessage()
            client?.requestSenderPauseVideo(messageId)
        }
    }

    //remote user only send this video resume request
    private fun requestSenderResumesVideo() {
        // Sends requestSenderResumesVideo when a client exists.
        if(isValid(client)){
            client?.requestSenderResumesVideo()
        }
    }

    /**
     * Sends the flag and an empty jid to toggleVideoMute and records it as the local video status,
     * only when a client exists.
     */
    private fun muteLocalVideo(muteVideo: Boolean) {
        CallLogger.callLog(getTAG(this), "#callUI  #avcall  muteLocalVideo muteVideo:$muteVideo")
        if (isValid(client)) {
            CallLogger.callLog(getTAG(this), " #localvideo   muteLocalVideo  muteVideo:$muteVideo")
            client?.toggleVideoMute(muteVideo, "")
            CallManager.setLocalVideoStatus(muteVideo)
        }
    }

    /**
     * Handles the answer to an audio-to-video request and video capture start or stop; other
     * actions go to handleServerConnectionActions.
     */
    private fun handleVideoRequestActions(action: String?, intent: Intent) {
        try {
            when (action) {
                ServiceActions.CALL_REQUEST_RESPONSE.name -> {
                    CallAudioManager.getInstance(this).stopIncomingRequestTone()
                    val isNeedToResponse =
                        intent.getBooleanExtra("extra_boolean_value", false)
                    if (isValid(client)) {
                        // Accepting turns video on, sends the positive response, releases the
                        // proximity lock and announces the local video as unmuted; declining turns
                        // video off and sends the negative response.
                        if (isNeedToResponse) {
                            client!!.enableVideo()
                            client!!.sendCallConversionResponse(true,GroupCallUtils.localUserJid)
                            disableProximityScreenOff()
                            Logger.v(FlyExtensions.getTAG(this), " #avcall   #callswitch   #joinCall  CALL_REQUEST_RESPONSE send Video UnMute: " + GroupCallUtils.localUserJid)
                            client!!.toggleVideoMute(true, GroupCallUtils.localUserJid)
                        } else {
                            client!!.disableVideo()
                            client!!.sendCallConversionResponse(false,GroupCallUtils.localUserJid)
                        }
                    }
                }
                ServiceActions.SET_VIDEO_CAPTURE.name -> {
                    val stopVideo =
                        intent.getBooleanExtra("extra_boolean_value", false)
                    if (isValid(client)) {

                            CallLogger.callTestingLog(" #callflow  handleVideoRequestAction valid client  stopVideo: $stopVideo" )
                        // Stopping disables video. Starting only sends a video status, and only on
                        // a connected call with local video unmuted and not on hold.
                        if (stopVideo) {
                            client!!.disableVideo()
                        } else if(GroupCallUtils.isCallConnected &&
                            !GroupCallUtils.isVideoMuted && !GroupCallUtils.isCallOnHold) {
                            client!!.sendVideoStatus(false, GroupCallUtils.localUserJid)
                        }
                    }
                }
                else -> {
                    handleServerConnectionActions(action)
                }
            }
        }catch (e:Exception) {
          Logger.e(FlyExtensions.getTAG(this), " #avcall  : $e")
        }
    }

    /**
     * Sends ENDED, tears down with checkOfflineDisconnect left at its default, and reports
     * LOCAL_HANGUP.
     */
    private fun hangupOutgoingCall() {
        sendCallStatusToSocketId("ENDED", GroupCallUtils.localUserJid, GroupCallUtils.actualCallType, GroupCallUtils.roomId)
        disconnectCall(false, reason = "hangupOutgoingCall")
        broadcastCallActionMessage(GroupCallUtils.localUserJid,
            ServiceActions.LOCAL_HANGUP.name)
    }

    /**
     * While teardown has not started, an incoming call with the needed permissions gets its
     * incoming notification recreated; without them it is ended through a queued LOCAL_HANGUP
     * intent.
     */
    private fun incomingCallStatusChecking() {
        if(!isDisconnectCalled.get() && (((GroupCallUtils.callType == "audio") && FlyExtensions.isPermissionAllowed(this, Manifest.permission.RECORD_AUDIO))
            || ((GroupCallUtils.callType == "video") && FlyExtensions.isPermissionAllowed(this, Manifest.permission.RECORD_AUDIO)
                    && FlyExtensions.isPermissionAllowed(this, Manifest.permission.CAMERA)))
        ) {
            cancelIncomingCallNotification()
            createIncomingCallNotification()
        }else if(!isDisconnectCalled.get()){
            CallLogger.callTestingLog("Call Permission is not enabled so Incoming call going on Local hangup callType: " + GroupCallUtils.callType, true)
            sendCallAction(this, ServiceActions.LOCAL_HANGUP.name)
        }
    }

    /**
     * Creates or reuses the JanusClient for a call. With no client it sets up per-call instances,
     * unless pre-warming with isStartMeeting, and builds one. With a kept client, the first call
     * after teardown updates the room and call info. Later incoming calls go to
     * handleSecondIncomingCall, and on the join-via-link screen the connection is restarted if
     * needed.
     */
    private fun initJanusClient(
        webRtcCallService: RtcListener?,
        roomId: String,
        callDirection: String,
        userList: ArrayList<String>,
        isStartMeeting: Boolean = false
    ) {
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  initJanusClient with roomId: $roomId client: ${isValid(client)}")
        CallLogger.callTestingLog("initJanusClient with roomId: $roomId client: ${isValid(client)}")
        if (client == null) {
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  initJanusClient isCallJoinedViaLink(): ${GroupCallUtils.isCallJoinedViaLink} ")
            checkAndUpdateRoomIdForJoinCall(roomId)
            if (!isStartMeeting) {
                callInstancesInitiated.set(true)
                initiateCallInstances()
            }
            CallLogger.callTestingLog("Client Connection initialization CurrentUserJid: " + CallManager.getCurrentUserId())
            client = JanusClient(
                applicationContext, webRtcCallService,
                CallManager.getSignalServerUrl(),
                CallManager.getJanusWebSocketServerUrl(), callDirection, roomId,
                PeerConnectionParameters.getDefaultParameters(),
                CallManager.getIceServers(), CallManager.getCurrentUserId(), userList,mServiceHandler!!)
            // Checked after construction, so a call arriving on the join preview screen can use
            // the new client.
            checkAndHandleSecondIncomingForJoinCall(roomId)
        } else if (!isStartMeeting && callInstancesInitiated.compareAndSet(false, true)) {
            CallLogger.callTestingLog("Janus Client Already Intialized..")
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  client is not null setRoomId: $roomId ")
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  client is getIsCurrentUserConnectedToSignalServer: ${GroupCallUtils.getIsCurrentUserConnectedToSignalServer()} ")
            CallLogger.callLog(
                FlyExtensions.getTAG(this)," #callflow  client is not null getIsCurrentUserConnectedToJanusServer: ${GroupCallUtils.getIsCurrentUserConnectedToJanusServer()} ")


                // The room id is stored before updateCallInfo runs on the reused client.
                GroupCallUtils.roomId = roomId
            initiateCallInstances()
            client!!.updateCallInfo(
                callDirection, roomId,
                userList,(GroupCallUtils.callType == "video"))
        }
        else if(callDirection == "incoming_call") {
            CallLogger.callTestingLog("Second Incoming Call Checking..")
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  initJanusClient client is not null and we seem to have second call!!")
            handleSecondIncomingCall(roomId)      }
        else if(client != null && CallManager.isOnJoinCallViaLink())  {
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  initJanusClient client  janus isOnJoinCallViaLink:" + CallManager.isOnJoinCallViaLink())
            if (!GroupCallUtils.getIsCurrentUserConnectedToJanusServer()) {
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  initJanusClient client is not null janus not connected")
                client?.initiateJanusConnection()
            }
        }
    }

    /**
     * Per-call setup on the UI thread: resets add-user and closed-count state, registers camera,
     * audio, telephony and media button listeners, and creates the shared EGL base once if none
     * exists yet.
     */
    private fun initiateCallInstances() {
        FlyExtensions.runOnUiThread {
            Logger.d(FlyExtensions.getTAG(this), " #avcall   #joinCall  init() -- initiateCallInstances ")
            GroupCallUtils.setIsAddUsersToTheCall(false)
            GroupCallUtils.resetClosedCounts()
            setupCameraAvailabilityListener()
            setupCallAudioManager()
            registerTelephonyCallListener()
            setupMediaSession()
            if (CallManager.getRootEglBase() == null) {
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  initiateCallInstances setRootEglBase EglBase")
                CallManager.setRootEglBase(EglBase.create())
            }
        }
    }

    /**
     * Stores a busy payload for later sending, used when BUSY cannot go out because the signal
     * server is not connected.
     */
    private fun insertOfflineCallBusyPayload() {
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  insertOfflineCallBusyPayload socketid::"+ GroupCallUtils.localUserSocketId+"::roomid::" + GroupCallUtils.roomId+"::calltype::" + GroupCallUtils.actualCallType+"::getlocaluserjid:" + GroupCallUtils.localUserJid)
        FlyDatabaseManager.OFFLINE_ACTION.insertOfflineCallPayload(
            GroupCallUtils.localUserSocketId,
            GroupCallUtils.roomId,
            GroupCallUtils.actualCallType,
            GroupCallUtils.localUserJid,
            "com.contus.call.busy"
        )
    }

    /**
     * Stores the disconnect payload only when there is no internet; online, nothing is queued.
     */
    private fun insertOfflineCallDisconnectPayload() {
        if (!FlyExtensions.isInternetAvailable(this)) {
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  socketid::"+ GroupCallUtils.localUserSocketId+"::roomid::" + GroupCallUtils.roomId+"::calltype::" + GroupCallUtils.actualCallType+"::getlocaluserjid:" + GroupCallUtils.localUserJid)
            FlyDatabaseManager.OFFLINE_ACTION.insertOfflineCallPayload(
                GroupCallUtils.localUserSocketId,
                GroupCallUtils.roomId,
                GroupCallUtils.actualCallType,
                GroupCallUtils.localUserJid,
                "com.contus.call.disconnect"
            )
        }
    }

    /**
     * Null check that also logs each time the client is missing.
     */
    private fun isValid(client: JanusClient?): Boolean {
        return if (client != null)
            true
        else {
            Logger.e(FlyExtensions.getTAG(this), " #avcall  Janus client is null")
            false
        }
    }

    /**
     * True while an audio or video call is flagged as ongoing; onUnbind shows notifications only
     * then.
     */
    private fun isNotificationNeeded(): Boolean {
        return GroupCallUtils.isOnGoingVideoCall || GroupCallUtils.isOnGoingAudioCall
    }

    /**
     * Handles a CALLING message while busy. The same room as the current call means an invite,
     * handled as an ACTION_INVITE_CALL_MESSAGE_RECEIVED intent; any other room is rejected through
     * handleEngage.
     */
    private fun inviteCallProcessing(
        callType: String,
        userJid: String,
        callStatus: String,
        incomingRoomId: String,
        callMode: String,
        userList: ArrayList<String>,
        groupId: String,
        callMetadata: String
    ) {
        val localUserRoomId = GroupCallUtils.roomId
        CallLogger.callTestingLog("inviteCallProcessing currentCallRoomId: $localUserRoomId incomingCallRoomId: $incomingRoomId")
        if (incomingRoomId == GroupCallUtils.roomId) {
            CallLogger.callLog(
                FlyExtensions.getTAG(this),
                " #callflow  received invite while processing call with  currentCallRoomId:${localUserRoomId}"
                        + " extraRoomId:$incomingRoomId"
            )
            val sendCallMessageModel = SendCallMessageModel()
            sendCallMessageModel.userJid = userJid
            sendCallMessageModel.callType = callType
            sendCallMessageModel.callMode = callMode
            sendCallMessageModel.callStatus = callStatus
            sendCallMessageModel.roomId = incomingRoomId
            sendCallMessageModel.userList = userList
            sendCallMessageModel.groupId = groupId
            sendCallMessageModel.callMetadata = callMetadata
            sendInviteCallMessage(this, sendCallMessageModel)
        } else {
            CallLogger.callLog(
                FlyExtensions.getTAG(this),
                " #callflow  user is in another call currentCallRoomId:${localUserRoomId}" +
                        " extraRoomId:$incomingRoomId"
            )
            handleEngage(
                callType, userJid, callStatus, incomingRoomId, callMode,
                userList, groupId, callMetadata
            )

        }
    }

    /**
     * A second CALLING message while an incoming call is pending: the same room id is treated as a
     * repeat and dropped, and a different one is rejected with ENGAGED.
     */
    private fun nextIncomingcallProcessing(
        callType: String,
        userJid: String,
        callStatus: String,
        incomingRoomId: String,
        callMode: String,
        userList: ArrayList<String>,
        groupId: String,
        callMetadata: String
    ) {
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  isIncomingCalled is already set currentIncomingCallRoomId:$currentIncomingCallRoomId")
        if (currentIncomingCallRoomId != incomingRoomId) {
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  isIncomingCalled is already set!! send engage!!")
            checkRoomIdAndSendEngage(
                callType, userJid, callStatus, incomingRoomId, callMode,
                userList, groupId, callMetadata
            )

        } else {
            CallLogger.callLog(
                FlyExtensions.getTAG(this), " #callflow  isIncomingCalled is already set!! same callid $incomingRoomId" +
                        " currentIncomingCallRoomId:${currentIncomingCallRoomId}"
            )
        }
    }

    /**
     * First remote connection. It takes the proximity lock for audio, starts the timer except in
     * meet calls and switches audio to call mode. The call direction is logged only before
     * isCallConnected turns true, and a held status is kept instead of Connected.
     */
    private fun onCallConnected(userJid: String) {
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  Call connected userJid:$userJid")
        if (GroupCallUtils.callType == "audio" && null == mWakeLock) {
            FlyExtensions.runOnUiThread {
                enableProximityScreenOff()
            }
        }
        if (!GroupCallUtils.isCallLinkBehaviourMeet)
            startTimer()
        CallAudioManager.getInstance(this).enableCallMode()
        if (!GroupCallUtils.isCallConnected) {
            // Must run before setIsCallConnected(true) so the direction is recorded once per call.
            CallLogUtils.updateCallDirection(callDirection!!)
        }
        GroupCallUtils.setIsCallConnected(true)
        val connectingCallStatus = GroupCallUtils.getCallStatus(userJid)
        if (connectingCallStatus == "Call on hold") {
            Logger.i(
                FlyExtensions.getTAG(this), " #avcall  setCallStatus() jid:$userJid, " +
                        "CallStatus: Call on hold2"
            )
            GroupCallUtils.setCallStatus(userJid, "Call on hold")
            broadcastCallStatus(userJid, "Call on hold")
        } else {
            GroupCallUtils.setCallStatus(userJid, "Connected")
            broadcastCallStatus(userJid, "Connected")

            //I have joined first and someone connected
            if (GroupCallUtils.localUserConnectedFirst) {
                if (GroupCallUtils.getCallStatus(GroupCallUtils.localUserJid) == "Connecting") {
                    CallLogger.callLog(
                        FlyExtensions.getTAG(this),
                        " #callflow  Call connected local userJid:$userJid"
                    )
                    GroupCallUtils.setCallStatus(
                        GroupCallUtils.localUserJid,
                        "Connected"
                    )
                    broadcastCallStatus(
                        GroupCallUtils.localUserJid,
                        "Connected"
                    )
                }
            }
        }

        // A user who is already on a phone call starts this call on hold.
        checkAndSendCallHoldAfterConnection()
        if (callDirection == "incoming_call") {


        } else if (callDirection == "outgoing_call") {
            CallAudioManager.getInstance(this).stopCallerTone()
            mServiceHandler?.let {
                // Only when the handler exists; one-to-one calls outside meet behaviour then drop
                // the outgoing timer.
                checkAndRemoveOutgoingCallRunnable()
            }
        }
    }

    /**
     * Ends the whole call, then marks the closed user Disconnected and broadcasts that status.
     */
    private fun onCallDisConnected(userJid: String) {
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  disconnectCall called from: onCallDisConnected #1")
        disconnectCall(reason = "onCallDisConnected")
        updateDisconnectedUserStatus(userJid)
        broadcastCallStatus(userJid, "Disconnected")

    }



    /**
     * Posts one 30 s attend timeout per jid. An empty jid is ignored, and a jid that already has a
     * timer keeps the old one.
     */
    private fun postAttendedRunnable(attendedUserJid:String, startFrom:String = ""){
        CallLogger.callTestingLog("postAttendedRunnable startfrom : "+startFrom + " attendedUserJid: "+attendedUserJid + " hashmapContains: "+attendedCallTimerHashMap.containsKey(attendedUserJid), true)
        if(attendedUserJid.isNotEmpty()) {
            if (!attendedCallTimerHashMap.containsKey(attendedUserJid)) {
                val attendedRunnable = createAttendedRunnable(attendedUserJid)
                CallLogger.callLog(
                    FlyExtensions.getTAG(this),
                    " #callflow   post attendedRunnable for Jid: $attendedUserJid"
                )
                mServiceHandler!!.postDelayed(attendedRunnable, 30000)
                attendedCallTimerHashMap[attendedUserJid] = attendedRunnable
            } else {
                CallLogger.callTestingLog(" already posted attendedRunnable for Jid: $attendedUserJid")
                CallLogger.callLog(
                    FlyExtensions.getTAG(this),
                    " #callflow    already posted attendedRunnable for Jid: $attendedUserJid"
                )
            }

        }
    }

    /**
     * Posts one 30 s invite timeout per invited jid, skipping jids that already have one; an empty
     * list does nothing.
     */
    private fun postInviteUsersRunnable(invitedUserList: List<String>){
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow   postInviteUsersRunnable called-->invitedUserList size-->"+invitedUserList.size+" ")
        if(invitedUserList.isNotEmpty()) {
            for (invitedUserJid in invitedUserList) {
                if(!inviteTimerHashMap.containsKey(invitedUserJid)) {
                    val inviteUsersRunnable = createInvitedRunnable(invitedUserJid)
                    CallLogger.callLog(
                        FlyExtensions.getTAG(this),
                        " #callflow   post inviteUsers for Jid: $invitedUserJid"
                    )
                    mServiceHandler!!.postDelayed(inviteUsersRunnable, 30000)
                    inviteTimerHashMap[invitedUserJid] = inviteUsersRunnable
                }else {
                    CallLogger.callLog(
                        FlyExtensions.getTAG(this),
                        " #callflow   already posted invitedRunnable for Jid: $invitedUserJid"
                    ) }

            }
        }
    }

    /**
     * Removing first keeps at most one outgoing timer pending, so each post restarts the 30 s
     * window.
     */
    private fun postOutGoingCallRunnable() {
        removeOutGoingCallRunnable()
        CallLogger.callLog(TAG, " #callflow    postOutGoingCallRunnable")
        mServiceHandler!!.postDelayed(outgoingCallRunnable, 30000)
    }

    /**
     * Rebuilds the stored incoming call as a MEDIA_CALL_MESSAGE_RECEIVED intent and starts the
     * service with it. The stored data must exist, because !! throws otherwise. runBlocking only
     * runs startServiceProcess on this thread and returns when it finishes.
     */
    private fun processIncomingCall(context: Context) {
        val incomingCallIntentData: IncomingCallIntentData = CallManager.getIncomingCallIntentData()!!
        var intent = Intent(applicationContext, ChatManager.getCallService())
        intent.putExtra("extra_action", "MEDIA_CALL_MESSAGE_RECEIVED")
        intent.putExtra("call_status_message", incomingCallIntentData.callStatus)
        intent.putExtra("room_id", incomingCallIntentData.roomId)
        intent.putExtra("group_id", incomingCallIntentData.groupId)
        intent.putExtra("call_mode", incomingCallIntentData.callMode)
        intent.putExtra("call_time", incomingCallIntentData.callTime)
        intent.putExtra("extra_call_type", incomingCallIntentData.callType)
        intent.putExtra("caller_id", incomingCallIntentData.callerJid)
        intent.putExtra("extra_session_status", incomingCallIntentData.sessionStatus)
        intent.putExtra("extra_call_direction", "incoming_call")
        intent.putExtra("is_carbon", incomingCallIntentData.isCarbon)
        intent.putExtra("call_users", incomingCallIntentData.users)
        runBlocking {
            startServiceProcess(context, intent)
        }

    }


    /**
     * Listens for phone call state. API 31 and above need READ_PHONE_STATE and otherwise only log
     * a warning; older versions use the PhoneStateListener. Both map ringing, off-hook and idle to
     * the same handlers.
     */
    private fun registerTelephonyCallListener() {
        Logger.v(TAG, " #avcall   #telephony  registerTelephonyCallListener()")
        telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (FlyExtensions.isPermissionAllowed(this, Manifest.permission.READ_PHONE_STATE)) {
                telephonyCallback = @RequiresApi(Build.VERSION_CODES.S) object : TelephonyCallback(), CallStateListener {
                    override fun onCallStateChanged(state: Int) {
                        Logger.v(TAG, " #avcall  #telephony  android12 registerTelephonyCallListener()")
                        when (state) {
                            TelephonyManager.CALL_STATE_RINGING -> {
                                handleCallStateRinging()
                            }

                            TelephonyManager.CALL_STATE_OFFHOOK -> {
                                handleCallStateOffHook()
                            }

                            TelephonyManager.CALL_STATE_IDLE -> {
                                handleCallStateIdle()
                            }
                        }
                    }
                }
                // The callback runs on the main executor, not the service handler thread.
                telephonyManager.registerTelephonyCallback(mainExecutor, telephonyCallback!!)
            } else
                Logger.w(TAG, " #avcall  #telephony  READ_PHONE_STATE is not granted")
        } else {
            phoneStateListener = object : PhoneStateListener() {
                @Deprecated("Deprecated in Java")
                @Suppress("DEPRECATION")
                override fun onCallStateChanged(state: Int, incomingNumber: String) {
                    when (state) {
                        TelephonyManager.CALL_STATE_RINGING -> {
                            handleCallStateRinging()
                        }

                        TelephonyManager.CALL_STATE_OFFHOOK -> {
                            handleCallStateOffHook()
                        }

                        TelephonyManager.CALL_STATE_IDLE -> {
                            handleCallStateIdle()
                        }
                    }
                }
            }
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        }
    }

    /**
     * Removes one user from the call's view: marks them Disconnected, recalculates the call type,
     * broadcasts User_Left and rescales video for the smaller group.
     */
    private fun removeAttendUser(userJid: String) {
        Logger.d(TAG, " #avcall   #joinCall  removeAttendUser: userJid:$userJid")
        updateDisconnectedUserStatus(userJid)
        GroupCallUtils.updateCallType()
        broadcastCallStatus(userJid, "User_Left")
        changeVideoConstraints()
    }

    /**
     * Decides how an ENDED from a remote user in a group or meet call is handled. Example:
     * connected [B] and available [A, B] with B ending leave no connected users and one available
     * user, so an unconnected local user gets REMOTE_HANGUP; other cases only remove B.
     */
    private fun removeAttendUserCallStatusChecking(userJid: String) {
        val callConnectedUsersList: ArrayList<String> = ArrayList(GroupCallUtils.getCallConnectedUsersList())
        val tempCallConnectedUserList: ArrayList<String> = ArrayList()
        for (connectedUserJid in callConnectedUsersList) {
            if (connectedUserJid != userJid) {
                tempCallConnectedUserList.add(connectedUserJid)
            }
        }
        val availableCallUsersList: ArrayList<String> = ArrayList(GroupCallUtils.getAvailableCallUsersList())
        val tempAvailableCallUserList: ArrayList<String> = ArrayList()
        for (connectedUserJid in availableCallUsersList) {
            if (connectedUserJid != userJid) {
                tempAvailableCallUserList.add(connectedUserJid)
            }
        }
        CallLogger.callTestingLog("removeAttendUserCallStatusChecking--> Connected Userlist Size :"+tempCallConnectedUserList.size+" Caller Jid : "+ GroupCallUtils.getCallerJid() +" CallerCallStatus : "+ GroupCallUtils.getCallStatus(GroupCallUtils.getCallerJid())+" getAvailableCallUsersList: "+tempAvailableCallUserList.size+" isLocalUserCallConnected: "+GroupCallUtils.isCallConnected())
        if (tempCallConnectedUserList.isEmpty() && !GroupCallUtils.isCallConnected() && tempAvailableCallUserList.size == 1) {
            CallLogger.callTestingLog("connected users empty and Caller Status DISCONNECTED  Or Available User list size is 2 and Local user not connected so REMOTE HANGUP")
            sendCallAction(this, "REMOTE_HANGUP")
        } else {
            Logger.i(TAG, " #avcall  removeAttendUser handleSocketEndedMessage case 2 tempUserJid:$userJid")
            CallLogger.callTestingLog("removeAttendUser handleSocketEndedMessage case 2 tempUserJid:$userJid")
            removeAttendUser(userJid)
        }
    }

    /**
     * Cancels every pending attend timeout and empties the map.
     */
    private fun removeAttendedRunnable() {
        CallLogger.callLog(TAG, " #callflow    removeAttendedRunnable")
        if (attendedCallTimerHashMap.size > 0) {
            val runnables: Enumeration<Runnable> = attendedCallTimerHashMap.elements()
            while (runnables.hasMoreElements()) {
                val runnable = runnables.nextElement()
                mServiceHandler!!.removeCallbacks(runnable)
            }
        }
        attendedCallTimerHashMap.clear()

    }

    /**
     * Cancels every pending invite timeout and empties the map.
     */
    private fun removeInvitedRunnable() {
        CallLogger.callLog(TAG, " #callflow    removeInvitedRunnable")
        if (inviteTimerHashMap.size > 0) {
            val runnables: Enumeration<Runnable> = inviteTimerHashMap.elements()
            while (runnables.hasMoreElements()) {
                val runnable = runnables.nextElement()
                mServiceHandler!!.removeCallbacks(runnable)
            }
        }
        inviteTimerHashMap.clear()
    }

    private fun removeOutGoingCallRunnable() {
        mServiceHandler!!.removeCallbacks(outgoingCallRunnable)
    }

    /**
     * Prunes timed-out users when the outgoing timer fires after an attend; with an empty list
     * nothing happens.
     */
    private fun removeTimeOutUser() {
        Logger.d(TAG, " #avcall  outgoingCallRunnable ---  removeTimeOutUser")
        CallLogger.callTestingLog("removeTimeOutUser-->timoutUserListSize : " + CallManager.getTimeOutUsersList().size)
        if (CallManager.getTimeOutUsersList().size > 0) {
            CallLogger.callLog(TAG, " #callflow  CALL_TIME_OUT called from outgoingCallRunnable #5")
            handleCallTimeOutUserList()
        }
    }

    /**
     * Drops one remote user whose attend timer expired while others are connected, in group mode
     * only. The broadcast wording depends on direction: CALL TIME OUT for incoming calls and
     * Outgoing call timeout for outgoing ones.
     */
    private fun removeTimeOutUserAfterAttend(attendedUserJid: String) {
        CallLogger.callTestingLog("removeTimeOutUserAfterAttend called : attendedUserJid: $attendedUserJid", true)
        if (callMode != "onetoone") {
            CallLogger.callLog(TAG, " #callflow  call connected CALL_TIME_OUT called from attendedRunnable to remove timeout attendedUserJid:$attendedUserJid #1")
            broadcastCallStatus(attendedUserJid, "call timeout")
            if (callDirection.equals("incoming_call")) {
                broadcastCallStatus(attendedUserJid, "CALL TIME OUT")
            } else {
                broadcastCallStatus(attendedUserJid, "Outgoing call timeout")
            }
            CallManager.removeTimeoutUser(attendedUserJid)
            attendedCallTimerHashMap.remove(attendedUserJid)
        }
    }

    /**
     * Sends REMOTE_HANGUP only when the ending user is still in the available users list.
     */
    private fun sendActionRemoteHangup(userJid: String) {
        CallLogger.callTestingLog("sendActionRemoteHangup received..")
        val tempAvailableCallUserList: ArrayList<String> = ArrayList(GroupCallUtils.getAvailableCallUsersList())
        if (tempAvailableCallUserList.contains(userJid)) {
            sendCallAction(this, "REMOTE_HANGUP")
        }
    }

    /**
     * Handles audio focus loss or a phone going off-hook. A call not yet attended or connected is
     * rejected with ENGAGED, logged as missed and ended locally. An attended or connected call is
     * put on hold, and the resume flag is set for later.
     */
    private fun sendCallOnHoldMessageForAudioFocusChanged() {
        CallLogger.callTestingLog("sendCallOnHoldMessageForAudioFocusChanged()---isCallAttended: ${GroupCallUtils.isCallAttended()} isCallConnected: ${GroupCallUtils.isCallConnected()} callDirection: $callDirection isOngoingCall : ${CallManager.isOnGoingCall()}")
        if (!GroupCallUtils.isCallAttended() && !GroupCallUtils.isCallConnected()) {
            if (GroupCallUtils.isOnGoingAudioCall() || GroupCallUtils.isOnGoingVideoCall() || CallManager.isOnJoinCallViaLink()) {
                sendCallStatusToSocketId("ENGAGED", GroupCallUtils.getLocalUserJid(), GroupCallUtils.getEngagedCallType(), GroupCallUtils.getRoomId())
                createMissedCallNotification(
                    callInitiatorUserJid, GroupCallUtils.getGroupId(),
                    GroupCallUtils.getCallUsersList(),
                    GroupCallUtils.getCallMode(),
                    GroupCallUtils.getCallType(),
                    GroupCallUtils.getRoomId(),
                    "android",
                    GroupCallUtils.getCallMetaDataAsString(),
                )
                Logger.d(TAG, " #avcall  disconnectCall called from: onAudioFocusChanged")
                CallLogger.callTestingLog("disconnectCall called from: onAudioFocusChanged", true)
                disconnectCall(reason = "handleRemoteHangUp")
                broadcastCallActionMessage(GroupCallUtils.getLocalUserJid(), "LOCAL_HANGUP")
            }
        } else {
            isOnResumeMessageNeeded=true
            client!!.sendOnHoldCallMessage(true, GroupCallUtils.isAudioMuted(), GroupCallUtils.isVideoMuted(), GroupCallUtils.getLocalUserJid())
            GroupCallUtils.setCallStatus(GroupCallUtils.getLocalUserJid(), "Call on hold")
            broadcastCallStatus(GroupCallUtils.getLocalUserJid(), "Call on hold")
        }
    }


    /**
     * Sends one call status to the signal server through the client. ENGAGED without a client goes
     * through WebRtcUtils; other statuses without a client, and unknown statuses, are dropped.
     * BUSY without a signal server connection is stored offline instead.
     */
    private fun sendCallStatusToSocketId(callStatus: String, localUserJid: String, callType: String, roomId: String) {
        CallLogger.callTestingLog("sendCallStatusToSocketId callStatus: $callStatus")
        CallLogger.callLog(TAG, " #callsametime  sendCallStatusToSocketId- valid client->${isValid(client)}::clinet is $client")
        if (callStatus == "ENGAGED" && !isValid(client)) {
            WebRtcUtils.sendEngagedPayload(roomId, localUserJid, callType)
            return
        }
        if (isValid(client)) {
            Logger.d(TAG, " #avcall  sendCallStatusToSocketId -- $callStatus")
            when (callStatus) {
                "ATTENDED" -> {
                    client!!.sendCallAttendedMessage(roomId, localUserJid, callType)
                }

                "ENDED" -> {
                    client!!.sendCallEndedMessage(roomId, localUserJid, callType)
                }

                "BUSY" -> {
                    if (GroupCallUtils.getIsCurrentUserConnectedToSignalServer())
                        client!!.sendCallBusyMessage(roomId, localUserJid, callType)
                    else
                        insertOfflineCallBusyPayload()
                }

                "RECEIVED" -> {
                    client!!.sendCallReceivedMessage(roomId, localUserJid, callType)
                }

                "ENGAGED" -> {
                    client!!.sendCallEngagedMessage(roomId, localUserJid, callType)
                }

                "RECONNECT" -> {
                    client!!.sendLastConnectionState(roomId, localUserJid, callType, "")
                }
            }
        }
    }

    /**
     * Sends the CALLING message only when online; offline, the user gets a toast, yet the caller
     * tone and Calling... status are still set.
     */
    private fun sendCallingMessage() {
        if (FlyExtensions.isInternetAvailable(this)) {
            CallLogger.callLog(TAG, " #callflow   send CallMessage in XMPP")
            CallLogger.callTestingLog("Send CallMessage in XMPP")
            sendGroupCallMessage("CALLING")
        } else {
            Toast.makeText(this, getString(R.string.fly_call_error_msg_no_internet), Toast.LENGTH_LONG).show()
        }
        CallAudioManager.getInstance(this).startCallerTone()
        CallLogger.callLog(TAG, " #callflow   starting outgoingCallRunnable!!")
        GroupCallUtils.setCallStatus(GroupCallUtils.getLocalUserJid(), "Calling...")
    }

    /**
     * Rejects a call with ENGAGED for the given room and logs it as missed. The incoming
     * notification is cancelled only when no call is ongoing, so a live call's notification stays.
     */
    private fun sendEngageAndCreateMissedCallNotification(
        roomId: String,
        callMetaData: String? = "",
        callInitiatorUserJid: String?,
        groupId: String?,
        userList: ArrayList<String>,
        callMode: String?,
        callType: String?,
        platform: String?,
    ) {
        CallLogger.callLog(TAG, " #callflow  sendEngageAndCreateMissedCallNotification incomingCallRoomId:$roomId")
        sendCallStatusToSocketId("ENGAGED", GroupCallUtils.getLocalUserJid(), GroupCallUtils.getEngagedCallType(), roomId)
        CallLogger.callTestingLog("sendEngageAndCreateMissedCallNotification incomingCallRoomId:$roomId", true)
        createMissedCallNotification(callInitiatorUserJid, groupId, userList, callMode, callType, roomId, platform, callMetaData)
        if (!CallManager.isOnGoingCall()) {
            cancelIncomingCallNotification()
        }
    }

    /**
     * Builds and sends the call message for the given status to the users GroupCallUtils lists for
     * that status. When the metadata string is longer than two characters, the sender name is the
     * fixed VIP User label instead of the profile name.
     */
    private fun sendGroupCallMessage(callStatus: String) {
        CallLogger.callLog(TAG, " #callflow  sending call message", false)
        val groupCallDetails = GroupCallDetails()
        val userProfileName = GroupCallUtils.getUserProfileName()
        val senderName = if (GroupCallUtils.getCallMetaDataAsString().length > 2) {
            "VIP User"
        } else
            userProfileName

        groupCallDetails.id = groupCallDetails.messageId
        groupCallDetails.roomId = GroupCallUtils.getRoomId()
        groupCallDetails.groupId = GroupCallUtils.getGroupId()
        groupCallDetails.callMode = callMode
        groupCallDetails.callType = GroupCallUtils.getCallType()
        groupCallDetails.callTime = FlyUtils.getCurrentTime()
        groupCallDetails.startTime = "0"
        groupCallDetails.endTime = "0"
        groupCallDetails.callFrom = CallManager.getCurrentUserId()
        groupCallDetails.callStatus = callStatus
        groupCallDetails.callLink = GroupCallUtils.getCallLink()
        groupCallDetails.callerName = senderName
        val users = GroupCallUtils.getUserListByStatus(callStatus)
        ChatManager.sendCallMessage(groupCallDetails, users, GroupCallUtils.getOutgoingInvitedUsersList(), GroupCallUtils.getCallMetaData())
        currentUserDetails()
    }

    /**
     * Queues a SHOW_CALL_UI incoming intent built from the model, so the call is set up on a later
     * pass through handleIntent.
     */
    private fun sendIncomingCallMessage(context: Context, model: SendCallMessageModel) {
        CallLogger.callTestingLog("#sendIncomingCallMessage roomId: ${model.roomId}")
        val intent =
            Intent(
                context, WebRtcCallService::class.java
            )
        intent.putExtra("extra_action", "SHOW_CALL_UI")
        intent.putExtra("caller_id", model.userJid)
        intent.putExtra("extra_call_type", model.callType)
        intent.putExtra("call_mode", model.callMode)
        intent.putExtra("extra_call_direction", "incoming_call")
        intent.putExtra("room_id", model.roomId)
        intent.putExtra("group_id", model.groupId)
        intent.putExtra("call_users", model.userList)
        intent.putExtra("call_status_message", model.callStatus)
        intent.putExtra("meta_data", model.callMetadata)
        startServiceProcess(
            context, intent
        )
    }

  /**
   * Sends ENDED for the current room and call type.
   */
  private fun sendSignalEndMessage() {
    CallLogger.callLog(TAG," #callflow    sendSignalEndMessage")
    sendCallStatusToSocketId(
      "ENDED",
      GroupCallUtils.getLocalUserJid(),
      GroupCallUtils.getActualCallType(),
      GroupCallUtils.getRoomId()
    )
  }

  /**
   * Status after a connected event for a local or later remote connection. A held user stays held.
   * The local user becomes Connected when the call is connected; otherwise, unless ringing, it is
   * flagged as connected first. Any other user becomes Connected.
   */
  private fun setCallStatus(userJid: String) {
    CallLogger.callLog(TAG, " #callflow  handleJanusConnected setCallStatus userJid: $userJid ")

    val userStatus = GroupCallUtils.getCallStatus(userJid)
    if (userStatus == "Call on hold") {
      CallLogger.callLog(TAG, " #callflow  handleJanusConnected setCallStatus ON_HOLD  userJid: $userJid")
      GroupCallUtils.setCallStatus(userJid, "Call on hold")
    } else if (userJid == GroupCallUtils.getLocalUserJid()) {
      // If the connected client is the local user, update their status accordingly.
      val localUserStatus = GroupCallUtils.getCallStatus(GroupCallUtils.getLocalUserJid())
      CallLogger.callLog(TAG," #callflow  handleJanusConnected setCallStatus localUserStatus:$localUserStatus ")
      if (GroupCallUtils.isCallConnected()) {
        CallLogger.callLog(TAG, " #callflow  handleJanusConnected setCallStatus getLocalUserJid ")
        GroupCallUtils.setCallStatus(userJid, "Connected")
      } else if (!localUserStatus.equals("Ringing")) {
        CallLogger.callLog(TAG, " #callflow  handleJanusConnected setCallStatus CONNECTING for local user")
        GroupCallUtils.setLocalUserConnectedFirst(true)
      }
    } else {
      CallLogger.callLog(TAG, " #callflow  handleJanusConnected setCallStatus CONNECTED for  userJid:$userJid")
      GroupCallUtils.setCallStatus(userJid, "Connected")
    }
  }

  /** Internal methods **/
  private fun setupCall() {
    // Leaves the call-again state, then sets the ongoing flag and default audio route by call
    // type: speaker for video, and earpiece plus a proximity lock for outgoing audio.
    GroupCallUtils.setIsCallAgain(false)
    if(GroupCallUtils.getCallType() == "video") {
      GroupCallUtils.setIsOnGoingVideoCall(true)
      runOnUiThread{
        CallLogger.callLog(TAG," #callflow   #callaudiodevice  setupCall setDefaultAudioDevice SPEAKER_PHONE")
        CallAudioManager.getInstance(this).setDefaultAudioDevice("Speaker Phone")
      }
    } else if(GroupCallUtils.getCallType() == "audio") {
      GroupCallUtils.setIsOnGoingAudioCall(true)
      if(callDirection == "outgoing_call") enableProximityScreenOff()
      runOnUiThread{
        CallLogger.callLog(TAG," #callflow   #callaudiodevice  setupCall setDefaultAudioDevice EARPIECE")
        CallAudioManager.getInstance(this).setDefaultAudioDevice("Earpiece")
      }
    }
    LogMessage.d(TAG, " #avcall   incomingCall notification appForegroundState:: ${CallLifecycleListener.isForeground()}")
    // An incoming call in the background on API 29 and above gets a foreground notification at
    // once; otherwise the delayed background check runs and the call screen is opened.
    if(callDirection == "incoming_call" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !CallLifecycleListener.isForeground()) {
      CallLogger.callLog(TAG, " #callflow  creating incoming call notification-->")
      LogMessage.d(TAG, "#startForeground 5 ")
      CallLogger.callTestingLog("setupCall() VIA createIncomingCallNotification() initiate.")
      createIncomingCallNotification()
    } else {
      createNotificationForIncomingCallInBackgroundState()
      showCallUi()
    }
  }

  /**
   * Starts call audio and forwards device changes to the screen. Losing focus puts the call on
   * hold or rejects it, unless a ringing phone call turned that off; regaining focus after a hold
   * sends the resume once.
   */
  private fun setupCallAudioManager() {
    Logger.d(TAG," #avcall   #joinCall  setupCallAudioManager")
    CallAudioManager.getInstance(this).start()
    CallAudioManager.getInstance(this).setAudioEventsListener(object : CallAudioManager.AudioManagerEvents {
      override fun onAudioDeviceChanged(selectedAudioDevice: String?, availableAudioDevices: Set<String>?) {
        broadcastCallActionMessage(GroupCallUtils.getLocalUserJid(),"AUDIO_DEVICE_CHANGED")
      }

      override fun onAudioFocusChanged(hasFocus: Boolean) {
        Logger.d(TAG," #avcall   #joinCall  onAudioFocusChanged hasFocus: $hasFocus")
        CallLogger.callTestingLog("onAudioFocusChanged hasFocus: $hasFocus isOnHoldMessageNeeded: ${isOnHoldMessageNeeded}")
        if (!hasFocus) {
          if (client != null && isOnHoldMessageNeeded) {
            sendCallOnHoldMessageForAudioFocusChanged()
          }
        } else {
          if (client != null && isOnResumeMessageNeeded) {
            isOnResumeMessageNeeded = false
            client!!.sendOnHoldCallMessage(false, GroupCallUtils.isAudioMuted(), GroupCallUtils.isVideoMuted(), GroupCallUtils.getLocalUserJid())
            CallLogger.callTestingLog(" #callflow  onAudioFocusChanged  setupVideoCapture ")
            setupVideoCapture(this@WebRtcCallService, false)
            GroupCallUtils.setCallStatus(GroupCallUtils.getLocalUserJid(), "Connected")
            broadcastCallStatus(GroupCallUtils.getLocalUserJid(), "ON_RESUME")
          }
        }
      }
    })
  }

  /**
   * Tracks camera availability. Only in the background or PiP, each change updates the local proxy
   * sink's frame flag and restarts the 1 s cameraAvailabilityRunnable. The callbacks run on the
   * service handler thread.
   */
  private fun setupCameraAvailabilityListener() {
    mCameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager

    mCameraCallback = object : CameraManager.AvailabilityCallback() {
      override fun onCameraAvailable(cameraId: String) {
        super.onCameraAvailable(cameraId)
        CallLogger.callLog(TAG," #callflow  mCameraManager onCameraAvailable cameraId: $cameraId")
        if(!CallLifecycleListener.isForeground() || GroupCallUtils.getPIPMode()) {
          val localProxyVideoSink = CallManager.getLocalProxyVideoSink()
          if (localProxyVideoSink != null) {
            localProxyVideoSink.setFrameAvailable(true)
            mServiceHandler!!.removeCallbacks(cameraAvailabilityRunnable)
            mServiceHandler!!.postDelayed(cameraAvailabilityRunnable, 1000)
            CallLogger.callLog(TAG," #callflow  mCameraManager onCameraAvailable getLocalProxyVideoSink: isFrameAvailable${localProxyVideoSink.isFrameAvailable()}")
          }
        }
      }

      override fun onCameraUnavailable(cameraId: String) {
        super.onCameraUnavailable(cameraId)
        CallLogger.callLog(TAG," #callflow  mCameraManager onCameraUnavailable cameraId: $cameraId")
        if(!CallLifecycleListener.isForeground() || GroupCallUtils.getPIPMode()) {
          val localProxyVideoSink = CallManager.getLocalProxyVideoSink()
          if (localProxyVideoSink != null) {
            localProxyVideoSink.setFrameAvailable(false)
            mServiceHandler!!.removeCallbacks(cameraAvailabilityRunnable)
            mServiceHandler!!.postDelayed(cameraAvailabilityRunnable, 1000)
            CallLogger.callLog(TAG," #callflow  mCameraManager onCameraUnavailable getLocalProxyVideoSink: isFrameAvailable${localProxyVideoSink.isFrameAvailable()}")
          }
        }
      }
    }
    mCameraManager!!.registerAvailabilityCallback(mCameraCallback!!, mServiceHandler)
  }

  /**
   * Creates an active media session whose media buttons go to MediaButtonIntentReceiver through a
   * broadcast PendingIntent, with MediaSessionCallback handling button events.
   */
  private fun setupMediaSession() {
    val mediaRecieverComponent = ComponentName(applicationContext, MediaButtonIntentReceiver::class.java)
    val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
    mediaButtonIntent.setComponent(mediaRecieverComponent)
    val mediaButtonPendingIntent = PendingIntentHelper.getBroadcast(applicationContext, 0, mediaButtonIntent)
    mediaSession = MediaSessionCompat(this, TAG, mediaRecieverComponent, mediaButtonPendingIntent)
    val mediaSessionCallback = MediaSessionCallback(applicationContext)
    mediaSession!!.setFlags(3)
    mediaSession!!.setCallback(mediaSessionCallback)
    mediaSession!!.isActive = true
    mediaSession!!.setMediaButtonReceiver(mediaButtonPendingIntent)
  }

  /**
   * Runs only when no call activity class is registered with CallManager, passing the given string
   * on to CallEventsManager.
   */
  private fun showCallOnFlutter(contactName: String? = null) {
    if(CallManager.getCallActivityClass() == null) {
      CallEventsManager.receivingCall(contactName)
    }
  }

  /**
   * Opens the registered call activity in a new task with the current call details; without a
   * registered class nothing happens.
   */
  private fun showCallUi() {
    CallLogger.callLog(TAG, " #callflow  showCallUi")
    if(CallManager.getCallActivityClass() != null) {
      val i = Intent(this, CallManager.getCallActivityClass())
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      i.putExtra("extra_call_type", GroupCallUtils.getCallType())
      i.putExtra("call_users", callUsers)
      i.putExtra("room_id", GroupCallUtils.getRoomId())
      i.putExtra("group_id", groupId)
      i.putExtra("extra_call_direction", callDirection)
      startActivity(i)
      CallLogger.callLog(TAG, " #callflow  showCallUi launch")
    }
  }

  /**
   * After answering, chooses between the foreground notification and the call screen. On a locked
   * device or with the SDK in the background, an unanswered call goes back to the incoming
   * notification check, and an answered one becomes the foreground notification in the background
   * or opens the screen in the foreground. Otherwise the screen opens. Failures are only logged.
   */
  private fun showIncomingCallUI() {
    try {
      if (GroupCallUtils.isDeviceLockAndAuthenticated(this) || !SdkLifecycleListener.isForeground()) {
        if (!GroupCallUtils.isCallAttended() && !GroupCallUtils.isCallConnected()) {
          incomingCallStatusChecking()
        } else {
          if(!SdkLifecycleListener.isForeground()) {
            LogMessage.d(TAG, "#startForeground 1")
            handleStartForeGroundPermissionForCallAnswered()
          } else {
            showCallUi()
          }
        }
      } else {
        showCallUi()
      }
    } catch (e: Exception) {
      LogMessage.e(TAG, e.toString())
    }
  }

  /**
   * Shows the call-validation notification as the foreground notification, with the short-service
   * type on API 29 and above. handleCallMessages passes the call type as the userName argument.
   * Failures are only logged.
   */
  private fun startForegroundNotificationForCallMessageProcessed(userName: String) {
    try {
      if (!CallLifecycleListener.isForeground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        LogMessage.d(TAG, "#startForeground startForegroundNotificationForCallMessageProcessed UPSIDE_DOWN_CAKE background state")
        startForeground(
          CallNotificationHelper.getCallValidationNotificationId(),
          CallNotificationHelper.getCallValidationNotification(this, userName),
          FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_SHORT_SERVICE
        )
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        LogMessage.d(TAG, "#startForeground startForegroundNotificationForCallMessageProcessed")
        startForeground(
          CallNotificationHelper.getCallValidationNotificationId(),
          CallNotificationHelper.getCallValidationNotification(this, userName),
          FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_SHORT_SERVICE
        )
      } else {
        startForeground(
          CallNotificationHelper.getCallValidationNotificationId(),
          CallNotificationHelper.getCallValidationNotification(this, userName)
        )
      }
    } catch (remoteException: RemoteException) {
      CallLogger.callTestingLog("startForegroundNotificationForCallMessageProcessed RemoteException exception-->$remoteException")
      LogMessage.e(TAG, remoteException.toString())
    } catch (e: Exception) {
      LogMessage.e(TAG, "#startForeground Exception while trying to startForegroundNotificationForCallMessageProcessed \n$e \n${e.message}")
      CallLogger.callTestingLog("startForegroundNotificationForCallMessageProcessed exceptioon-->$e")
    }
  }

  /** Internal methods **/
  private fun startTimer() {
    // Starts the timer only once per call: a stored start time other than 0 means it is already
    // running.
    CallLogger.callLog(TAG, " #callflow   Call timer starts")
    if (GroupCallUtils.getCallStartTime() == 0L) {
      GroupCallUtils.setCallStartTime(SystemClock.uptimeMillis())
      mServiceHandler!!.postDelayed(updateTimerThread, 0)
    }
  }

  /**
   * Leaves the foreground state and removes its notification only while the call is not connected;
   * a connected call keeps it.
   */
  private fun stopForegroundNotification() {
    CallLogger.callTestingLog("SDK---->stopForegroundNotification called isCallConnected: ${GroupCallUtils.isCallConnected()}")
    try {
      if (!GroupCallUtils.isCallConnected()) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
          stopForeground(true)
        }
        isForegroundNotificationLaunched = false
      }
    } catch (e: Exception) {
      LogMessage.e(TAG, " #avcall  stop foreground Exception $e")
      CallLogger.callTestingLog(" stop foreground Exception $e", true)
    }
  }

  /**
   * Unregisters only when both the manager and the callback were set up.
   */
  private fun unRegisterCameraAvailabilityListener() {
    if (mCameraManager != null && mCameraCallback != null) {
      mCameraManager!!.unregisterAvailabilityCallback(mCameraCallback!!)
    }
  }

  /**
   * Removes whichever telephony listener matches the API level; without an initialized manager
   * nothing happens.
   */
  private fun unRegisterTelephonyCallListener() {
    Logger.d(TAG," #avcall   #telephony  unRegisterTelephonyCallListener")
    if(::telephonyManager.isInitialized){
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        if (telephonyCallback != null) telephonyManager?.unregisterTelephonyCallback(telephonyCallback!!)
      } else {
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
      }
    }
  }

  /**
   * Marks the user Disconnected and detaches its remote video sink, if that participant exists.
   */
  private fun updateDisconnectedUserStatus(userJid: String) {
    GroupCallUtils.setCallStatus(userJid, "Disconnected")
    val participants = CallParticipantUtils.getRemoteParticipant(userJid)
    if (participants != null) {
      participants.setRemoteVideoSink(null)
    }
  }

    /**
     * Back online, an existing client handles reconnection, and without a client the server
     * connection is remade. Offline, an unconnected ongoing or join-via-link call is left to its
     * timers, while an unconnected service with no call clears its data and closes the client.
     */
    private fun updateNetworkStateChange(isConnectedToInternet: Boolean){
        callTestingLog("updateNetworkStateChange: isConnectedToInternet: $isConnectedToInternet")
        if (isConnectedToInternet) {
            if (isValid(client))
                client!!.handleNetworkReconnected()
            else {
                callLog(TAG, " #callflow  updateNetworkStateChange makeServerConnection")
                CallManager.makeServerConnection()
            }
        } else {
            if(!isCallConnected()){
                Logger.d(TAG, " #avcall  updateNetworkStateChange: not connected to internet!!")
                if(isOnGoingVideoCall() || isOnGoingAudioCall() || CallManager.isOnJoinCallViaLink()){
                    Logger.d(TAG, " #avcall  updateNetworkStateChange: skip network change for ongoing  call wait for reconnection timer to close the call!!")
                }else{
                    // the connection dropped before the call got connected, so close that call
                    Logger.d(TAG, " #avcall  close client updateNetworkStateChange")
                    GroupCallUtils.clearCallData()
                    closeClient("updateNetworkStateChange close")
                }
            }
        }
    }

    /**
     * Records the remote user's audio mute and tells the screen.
     */
    override fun onAudioMuted(userJid: String) {
        Logger.v(TAG, " #avcall   #joinCall onAudioMuted: $userJid")
        setRemoteAudioMuted(userJid, true)
        broadcastMuteEventsMessage(userJid, "REMOTE_AUDIO_MUTE")
    }

    override fun onAudioUnMuted(userJid: String) {
        Logger.v(TAG, " #avcall   onAudioUnMuted: $userJid")
        setRemoteAudioMuted(userJid, false)
        broadcastMuteEventsMessage(userJid, "REMOTE_AUDIO_UN_MUTE")
    }

    /**
     * A bound client means the screen is showing, so foreground is dropped when the call is not
     * connected. It marks the service bound and resets the configuration flag.
     */
    override fun onBind(intent: Intent): IBinder {
        unBound = false
        Logger.i(TAG, " #avcall   in onBind()")
        // Called when a client comes to the foreground and binds with this service.
        stopForegroundNotification()
        mChangingConfiguration = false
        return mBinder
    }

    /**
     * Handles a remote user's acknowledgement of the call: any user not yet Connected becomes
     * Ringing with its device recorded. An unconnected outgoing call also shows Ringing for the
     * local user.
     */
    override fun onCallAcknowledged(jsonObject: JSONObject) {
        Logger.i(TAG, " #avcall  onCallAcknowledged data: $jsonObject ")
        callLog(TAG, " #callflow  onCallAcknowledged data: $jsonObject")
        try {
            val payload = jsonObject.getJSONObject("payload")
            val callerDevice = payload.getString("callerDevice")
            val userJid = payload.getString("userJid")
            val callStatus = getCallStatus(userJid)
            callLog(TAG, " #callflow  onCallAcknowledged data: $jsonObject localUserStatus:$callStatus callStatus:${GroupCallUtils.getCallStatus(userJid)}")

            if (GroupCallUtils.getCallStatus(userJid) != "Connected") {
                callTestingLog("onCallAcknowledged() userJid: $userJid callStatus is not Connected , Set Call status RINGING")
                setCallStatus(userJid, "Ringing")
                setRemoteCallerDevice(userJid, callerDevice)
                //Show the ringing status only for caller
                if(callDirection == "outgoing_call" && !isCallConnected()) {
                    setCallStatus(GroupCallUtils.getLocalUserJid(), "Ringing")
                }
                broadcastCallStatus(userJid,"Ringing")
            }
        } catch (e: JSONException) {
            Logger.e(TAG, " #avcall  onCallAcknowledged exception : ${e.printStackTrace()}")
        }
    }

    override fun onCallAnswered(jsonObject: JSONObject) {
        Logger.v(TAG, " #avcall   onCallAnswered: $jsonObject")
        handleSocketAttendMessage(jsonObject)

    }

    override fun onCallBusy(jsonObject: JSONObject) {
        Logger.v(TAG, " #avcall   onCallBusy: $jsonObject ")
        handleSocketBusyMessage(jsonObject)
    }

    /**
     * The other side accepted video: enables local video, sets both sides unmuted, switches to
     * video and the speaker, drops the proximity lock and announces the local video as unmuted.
     */
    override fun onCallConversionAcceptResponse(userJid: String) {
        Logger.v(TAG, " #avcall   #callswitch   #joinCall  onCallConversionAcceptResponse: $userJid")
        client!!.enableVideo()
        GroupCallUtils.setIsOnVideoCall(true)
        GroupCallUtils.setVideoMuted(false)
        setRemoteVideoMuted(userJid, false)
        GroupCallUtils.setOutgoingConversionRequest(false)
        Logger.v(TAG, " #avcall   #callswitch   #joinCall   #calldebug  setRemoteVideoMuted for both users")
        FlyExtensions.runOnUiThread {
            callLog(TAG, " #callflow   #callaudiodevice  onCallConversionAcceptResponse setDefaultAudioDevice SPEAKER_PHONE")
            CallAudioManager.getInstance(this).setDefaultAudioDevice("Speaker Phone")
        }
        GroupCallUtils.setCallType("video")
        Logger.v(TAG, " #avcall   #callswitch   #joinCall   #calldebug  change call type to  video")
        disableProximityScreenOff()
        broadcastCallActionMessage(userJid, "ACTION_VIDEO_CALL_CONVERSION_ACCEPTED")

        if (isValid(client)) {
            Logger.v(TAG, " #avcall   #callswitch   #joinCall  onCallConversionAcceptResponse send Video UnMute: $userJid")
            client!!.toggleVideoMute(true, getLocalUserJid())
        }
    }

    /**
     * The other side withdrew its video request; the pending request is cleared and the screen
     * told.
     */
    override fun onCallConversionCancelRequest(userJid: String) {
        Logger.v(TAG, " #avcall   #callswitch   onCallConversionCancelRequest: $userJid")
        GroupCallUtils.setInComingConversionRequest(false)
        GroupCallUtils.setIsOnVideoCall(false)
        broadcastCallActionMessage(userJid, "ACTION_VIDEO_CALL_CANCEL_CONVERSION")
    }

    /**
     * The other side declined video: local and remote video stay muted and the call stays audio.
     */
    override fun onCallConversionRejectResponse(userJid: String) {
        Logger.v(TAG, " #avcall  #callswitch   onCallConversionRejectResponse: $userJid")
        GroupCallUtils.setIsOnVideoCall(false)
        GroupCallUtils.setVideoMuted(true)
        setRemoteVideoMuted(userJid, true)
        GroupCallUtils.setOutgoingConversionRequest(false)
        broadcastCallActionMessage(userJid, "ACTION_VIDEO_CALL_CONVERSION_REJECTED")
    }

    /**
     * Flags the incoming video request and brings up the call screen so the user can answer it.
     */
    override fun onCallConversionRequest(userJid: String) {
        Logger.v(TAG, " #avcall   #callswitch   onCallConversionRequest: $userJid")
        callTestingLog("received onCallConversionRequest userJid: $userJid")
        GroupCallUtils.setInComingConversionRequest(true)
        showCallUi()
        showCallOnFlutter()
    }

    /**
     * A destroyed call ends the call only when it was never connected.
     */
    override fun onCallDestroyed() {
        Logger.d(TAG, " #avcall   onCallDestroyed")
        callLog(TAG,  " #callflow   onCallDestroyed!!")
        if(isCallConnected()){
            Logger.i(TAG, " #avcall  skip processing onCallDestroyed since there is a connected call")
        } else {
            WebRtcCallService.sendCallAction(this, "REMOTE_HANGUP")
        }
    }

    /**
     * ENDED messages are ignored in the call-again state, when the call has already been ended
     * locally.
     */
    override fun onCallEnded(jsonObject: JSONObject, room: String?) {
        Logger.v(TAG, " #avcall    #joinCall  received onCallEnded: $jsonObject room: $room")
        callTestingLog("received onCallEnded: $jsonObject room: $room")
        if(getIsCallAgain()) {
            Logger.i(TAG, " #avcall  skip processing ENDED since we are in call again screen")
            callTestingLog("skip processing ENDED since we are in call again screen")
        } else{
            handleSocketEndedMessage(jsonObject,room)
        }
    }

    override fun onCallEngaged(jsonObject: JSONObject) {
        Logger.v(TAG, " #avcall   onCallEngaged: $jsonObject ")
        handleSocketEngagedMessage(jsonObject)
    }

    /**
     * The quality is always stored; it is broadcast only on a connected call whose local status
     * does not begin with Reconnecting.
     */
    override fun onCallQualityChanged(userJid: String, connectionQuality: ConnectionQuality) {
        callLog(TAG, " #callflow  onCallQualityChanged connectionQuality: $connectionQuality userJid:$userJid")
        GroupCallUtils.setCurrentUserConnectionQuality(connectionQuality)

        if(isCallConnected() && !getCallStatus(getLocalUserJid()).startsWith("Reconnecting", false)) {
            (FlyExtensions.runOnUiThread {
                broadcastCallQualityChangeMessage(userJid,connectionQuality)
            })
        }
    }

    override fun onCameraSwitchDone(success: Boolean) {
        if (success) {
            broadcastCallActionMessage(getLocalUserJid(), "CAMERA_SWITCH_SUCCESS")
        } else {
            broadcastCallActionMessage(getLocalUserJid(), "CAMERA_SWITCH_FAILURE")
        }
    }

    /**
     * Each carbon callback ends the local call with updateCallLogToDisplay true, so an unconnected
     * call's log is marked for display, and reports LOCAL_HANGUP.
     */
    override fun onCarbonCallAnswered(data: JSONObject?) {
        Logger.v(TAG, " #avcall   onCarbonCallAnswered: $data")
        disconnectCall(true, reason = "onCarbonCallAnswered")
        Logger.d(TAG, " #avcall  disconnectCall called from: onCarbonCallAnswered #1")
        broadcastCallActionMessage(getLocalUserJid(), "LOCAL_HANGUP")
    }

    override fun onCarbonCallBusy(data: JSONObject?) {
        Logger.v(TAG, " #avcall   onCarbonCallBusy: $data ")
        disconnectCall(true, reason = "onCarbonCallBusy")
        Logger.d(TAG, " #avcall  disconnectCall called from: onCarbonCallBusy #1")
        broadcastCallActionMessage(getLocalUserJid(), "LOCAL_HANGUP")
    }

    override fun onCarbonCallEnded(data: JSONObject?, room: String?) {
        Logger.v(TAG, " #avcall   onCarbonCallEnded: $data room: $room")
        disconnectCall(true, reason = "onCarbonCallEnded")
        Logger.d(TAG, " #avcall  disconnectCall called from: onCarbonCallEnded #1")
        broadcastCallActionMessage(getLocalUserJid(), "LOCAL_HANGUP")
    }

    /**
     * Marks a configuration change so that onUnbind, below API 29, keeps the incoming notification
     * out of the foreground during it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mChangingConfiguration = true
    }

    /**
     * Sets up the handler thread, notification channels and both broadcast receivers before any
     * start command can arrive; onStartCommand relies on mServiceHandler existing.
     */
    override fun onCreate() {
        val handlerThread = HandlerThread(TAG)
        handlerThread.start()
        mServiceHandler = ServiceHandler(handlerThread.looper)
        mNotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        CallNotificationHelper.createNotificationChannels(mNotificationManager!!)

        val intentFilter = IntentFilter()
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION")
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)

        volumePressReceiver = VolumePressReceiver()
        applicationContext.registerReceiver(volumePressReceiver, intentFilter)
        powerManager = getSystemService(POWER_SERVICE) as PowerManager
        networkStateReceiver = NetworkStateReceiver()
        applicationContext.registerReceiver(networkStateReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /**
     * Drops all queued messages and timers, stops the looper after pending work, cancels
     * coroutines, deactivates the media session, unregisters receivers and releases the proximity
     * lock.
     */
    override fun onDestroy() {
        Logger.d(TAG, " #avcall  onDestroy called")
        callTestingLog("#service Destroyed...")
        mServiceHandler!!.removeCallbacksAndMessages(null)
        mServiceHandler!!.looper.quitSafely()
        serviceScope.cancel(CancellationException("service destroyed"))
        if(mediaSession != null) {
            mediaSession!!.isActive = false
        }
        applicationContext.unregisterReceiver(volumePressReceiver)
        if(networkStateReceiver != null) {
            applicationContext.unregisterReceiver(networkStateReceiver)
        }
        disableProximityScreenOff()
        GroupCallUtils.incrementClosedCount()
    }

    /**
     * Any client error ends the call and shows the local user as Disconnected.
     */
    override fun onError(message: String) {
        CallLogger.callLog(TAG, " #callflow  disconnectCall called from onError : $message")
        disconnectCall(reason = "onError")
        broadcastCallStatus(getLocalUserJid(),"Disconnected")
    }

    /**
     * A remote user put the call on hold; the status is stored and shown.
     */
    override fun onHoldCall(userJid: String, socketId: String) {
        Logger.v(TAG, " #avcall  onHoldCall: $userJid socketId: $socketId")
        setCallStatus(userJid, "Call on hold")
        broadcastCallStatus(userJid,"Call on hold")
    }

    /**
     * Once the room is joined, metadata is written to the call log if valid, and the call is set
     * up.
     */
    override fun onJoinRoomSuccess() {
        Logger.i(TAG, " #avcall  #joinCall  onJoinRoomSuccess")
        if (isValidMetaData()) {
            CallLogger.callLog(TAG, " #callflow  onJoinRoomSuccess isValidMetaData: update metaData")
            CallLogUtils.updateCallMetaData(getRoomId(), getCallMetaDataAsString())
        }

        setupCall()

    }

    /**
     * A local video track is handed to the UI thread; a null track is ignored.
     */
    override fun onLocalStream(videoTrack: VideoTrack?) {
        if (videoTrack != null) {
            Logger.d(TAG, " #avcall  onLocalStream()")
            callLog(TAG, " #callflow  onLocalStream available")
            callTestingLog(" #callflow  onLocalStream available $videoTrack")
            FlyExtensions.runOnUiThread(LocalVideoTrackTask(videoTrack))
        }
    }

    /**
     * Marks the service bound again, drops the non-connected foreground and incoming notifications
     * and, for answered, connected or outgoing calls, stops vibration. A pending outgoing timeout
     * is broadcast again, and audio calls that are outgoing or connected get their proximity lock
     * back.
     */
    override fun onRebind(intent: Intent) {
        unBound = false
        // Called when a client returns to the foreground
        // and binds once again with this service. The service should cease to be a foreground
        // service when that happens.
        Logger.i(TAG, " #avcall   in onRebind()")
        callTestingLog("SDK---->onRebind called")
        stopForegroundNotification()
        mNotificationManager!!.cancel(getIncomingCallNotificationId())
        if (isCallAttended() || isCallConnected() || callDirection == "outgoing_call") {
                CallAudioManager.getInstance(this).vibrationStop()
        }
        mChangingConfiguration = false
        if (getCallStatus(getLocalUserJid()) == "Outgoing call timeout") {
            broadcastCallStatus(getLocalUserJid(), "Outgoing call timeout")
        }
        if(getCallType() == "audio" && (callDirection == "outgoing_call" || isCallConnected())){
            enableProximityScreenOff()
        }
        super.onRebind(intent)
    }

    /**
     * Attaches a new ProxyVideoSink to each remote track. The participant's previous sink loses
     * its target before being replaced. Nothing happens for a null track or after teardown has
     * started.
     */
    override fun onRemoteStreamAdded(userJid: String, videoTrack: VideoTrack?) {
        Logger.d(
                TAG,
                " #avcall  onAddRemoteStream() Called user id: $userJid"
        )
        val isRemoteVideoMuted = CallManager.isRemoteVideoMuted(userJid)
        Logger.d(
            TAG,
            " #avcall  onAddRemoteStream() Called isRemoteVideoMuted: $isRemoteVideoMuted userJid:$userJid"
        )
        if (videoTrack != null && !isDisconnectCalled.get()) {
            CallLogger.callLog(
                TAG,
                " #callflow   onRemoteStreamAdded for userJid:$userJid"
            )
            val videoSink = ProxyVideoSink()
            videoTrack.addSink(videoSink)
            val participant = CallParticipantUtils.getRemoteParticipant(userJid)
            participant?.let {
                it.remoteVideoSink?.setTarget(null)
                it.setRemoteVideoSink(videoSink)
            } ?: CallLogger.callLog(
                TAG,
                " #avcall  onAddRemoteStream Call Participant is null: $userJid"
            )

            // Broadcast the action to the fragments
            CallLogger.callLog(
                TAG,
                " #callflow   broadcastCallAction onRemoteStreamAdded for userJid:$userJid"
            )
            // The remote video is recorded as unmuted only when it was not already flagged as
            // muted.
            if(!isRemoteVideoMuted) {
                CallLogger.callLog(TAG, " #callflow   change remote video muted for userJid:$userJid")
                GroupCallUtils.setRemoteVideoMuted(userJid,false)
            }
            broadcastCallActionMessage(userJid, "REMOTE_VIDEO_ADDED")
        }
    }

    /**
     * The remote user resumed from hold; their status returns to Connected.
     */
    override fun onResumeCall(userJid: String, socketId: String) {
        Logger.v(TAG, " #avcall  onResumeCall: $userJid socketId : $socketId")
        GroupCallUtils.setCallStatus(userJid, "Connected")
        broadcastCallStatus(userJid, "ON_RESUME")
    }

    /**
     * Reacts once per call: an outgoing call logs the call and sends its CALLING message on the UI
     * thread, while a room created for an incoming call is only logged as an error.
     */
    override fun onRoomCreated(roomId: String) {
        Logger.d(
            TAG,
            " #avcall   #joinCall  onRoomCreated called: $roomId isOnRoomCreatedCalled:$isOnRoomCreatedCalled"
        )
        CallLogger.callLog(
            TAG,
            " #callflow   onRoomCreated called: $roomId isOnRoomCreatedCalled:$isOnRoomCreatedCalled"
        )
        // The room is set up only once per call
        if (!isOnRoomCreatedCalled) {
            isOnRoomCreatedCalled = true
            if (callDirection == "outgoing_call") {
                CallLogUtils.insertOutgoingCallLog(
                    GroupCallUtils.getUserJidAsString(GroupCallUtils.getCallUsersList()),
                    GroupCallUtils.getGroupId(),
                    GroupCallUtils.getActualCallType(),
                    callMode
                )
                runOnUiThread {
                    CallLogger.callLog(
                        TAG,
                        " #callsametime  outgoing call make done on room created"
                    )
                    sendCallingMessage()
                    GroupCallUtils.setCallStatus(GroupCallUtils.getLocalUserJid(), "Calling...")
                    broadcastCallStatus(GroupCallUtils.getLocalUserJid(), "Calling...")
                }
            } else {
                Logger.e(
                    TAG,
                    " #avcall   #joinCall  Room shouldn't be created for incoming call"
                )
            }
        }
    }

    /**
     * Each start intent is queued to the handler thread, and START_NOT_STICKY means the system
     * does not restart the service after a kill without new start intents.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Logger.v(
            TAG,
            " #avcall  onStartCommand action:" + intent.getStringExtra("extra_action")
        )
        val serviceHandler = mServiceHandler
        val msg = serviceHandler!!.obtainMessage()
        msg.arg1 = startId
        msg.obj = intent
        serviceHandler.sendMessage(msg)
        return START_NOT_STICKY
    }

    /**
     * Maps the client's numeric status codes to handling, as the log text names them: 0
     * connecting, 1 connected, 4 disconnected, 3 closed. Any other code is ignored.
     */
    override fun onStatusChanged(userJid: String, callStatus: Int) {
        CallLogger.callTestingLog("Call onStatusChanged id: $userJid CALL_STATUS: $callStatus")
        when (callStatus) {
            0 -> {
                CallLogger.callLog(
                    TAG,
                    " #callflow  onStatusChanged id: $userJid CONNECTING"
                )
                GroupCallUtils.setCallStatus(userJid, "Connecting")
                broadcastCallStatus(userJid, "Connecting")
            }

            1 -> {
                    CallLogger.callLog(
                        TAG,
                        " #callflow  onStatusChanged id: $userJid CONNECTED"
                    )
                    handleJanusConnected(userJid)
            }

            4 -> {
                CallLogger.callLog(
                    TAG,
                    " #callflow  onStatusChanged:DISCONNECTED for jid: $userJid"
                )
                // The local user is marked Reconnecting at once; the audible reconnecting feedback
                // follows only on a connected call, after 100 ms.
                if (userJid == GroupCallUtils.getLocalUserJid()) {
                    GroupCallUtils.setCallStatus(userJid, "Reconnecting")
                    if (GroupCallUtils.isCallConnected()) {
                        mServiceHandler!!.postDelayed(reconnectingRunnable, 100)
                    }
                } else {
                    mServiceHandler!!.postDelayed(
                        { checkAndUpdateUserReconnectingStatus(userJid) },
                        100
                    )
                }
            }

            else -> if (callStatus == 3) {
                CallLogger.callLog(
                    TAG,
                    " #callflow  onStatusChanged id: $userJid CLOSED"
                )
                mServiceHandler!!.postDelayed({ handleClosed(userJid) }, 100)
            }
        }
    }

    /**
     * Android calls this when a short-service foreground service runs out of time; here it only
     * logs.
     */
    override fun onTimeout(startId: Int) {
        super.onTimeout(startId)
        Logger.d(
            TAG,
            "#startforeground onTimeout Received!!"
        )
    }

    /**
     * Returning true makes Android call onRebind when a client binds again. While a call is
     * ongoing, an unanswered incoming call shows its incoming notification, and an answered,
     * connected or outgoing call becomes the ongoing foreground notification.
     */
    override fun onUnbind(intent: Intent): Boolean {
        unBound = true
        Logger.i(
            TAG,
            " #avcall   Last client unbound from service"
        )
        CallLogger.callTestingLog(
            "SDK---->Unbind called..isNotificationNeeded: " + isNotificationNeeded() +
                    " isCallAttended: " + GroupCallUtils.isCallAttended() +
                    " mChangingConfiguration: " + mChangingConfiguration
        )
        if (isNotificationNeeded()) {
            disableProximityScreenOff()
            if (callDirection == "incoming_call" && !GroupCallUtils.isCallAttended() &&
                (!mChangingConfiguration || Build.VERSION.SDK_INT >= 29)
            ) {
                LogMessage.d(
                    TAG,
                    "#startForeground 7 onUnbind"
                )
                mNotificationManager!!.cancel(CallNotificationHelper.getCallValidationNotificationId())
                handleForegroundPermissionForIncomingCallNotification(false)
            } else if (GroupCallUtils.isCallAttended() || GroupCallUtils.isCallConnected() ||
                callDirection == "outgoing_call"
            ) {
                LogMessage.d(
                    TAG,
                    "#startForeground 2  onUnbind"
                )
                cancelIncomingCallNotification()
                handleStartForeGroundPermissionForCallAnswered()
                isForegroundNotificationLaunched = true
            }
        } else {
            Logger.d(
                TAG,
                " #avcall  is notification needed false"
            )
        }
        return true
    }

    /**
     * Handles the call arriving at this user's client. Muted call notifications in the background
     * reject the call; an active phone call rejects it with ENGAGED. An idle user starts ringing
     * and the incoming call is set up. A different room is rejected. The same room is treated as a
     * reconnection and resent with current mute states.
     */
    override fun onUserAvailable(jsonObject: JSONObject, roomId: String, socketId: String) {
        CallLogger.callLog(
            TAG,
            " #callflow  onUserAvailable: roomId $roomId socketId : $socketId data: $jsonObject"
        )
        if (CallManager.isCallNotificationMuted() &&
            !CallLifecycleListener.isForeground()
        ) {
            mServiceHandler!!.removeCallbacks(missedCallRunnable)
            CallLogger.callLog(
                TAG,
                " #callflow  sending ENGAGED since notifications are muted for calls"
            )
            sendEngageAndCreateMissedCallNotification(
                roomId,
                GroupCallUtils.getCallMetaDataAsString(),
                callInitiatorUserJid,
                GroupCallUtils.getGroupId(),
                GroupCallUtils.getCallUsersList(),
                GroupCallUtils.getCallMode(),
                GroupCallUtils.getCallType(),
                "android"
            )
            CallLogger.callLog(
                TAG,
                " #callflow  disconnectCall called from: onUserAvailable#1"
            )
            disconnectCall(reason = "onUserAvailable")
        } else if (canSendEngageDuringTelephonyCall()) {
            CallLogger.callLog(
                TAG,
                " #callflow  sending ENGAGED since user is in telephony call"
            )
            sendEngageAndCreateMissedCallNotification(
                roomId, GroupCallUtils.getCallMetaDataAsString(),
                callInitiatorUserJid, GroupCallUtils.getGroupId(),
                GroupCallUtils.getCallUsersList(),
                GroupCallUtils.getCallMode(),
                GroupCallUtils.getCallType(),
                "android"
            )
            if (isDisconnectCalled.get()) {
                cancelIncomingCallNotification()
            }
            disconnectCall(reason = "onUserAvailable -canSendEngageDuringTelephonyCall")
        } else if (!GroupCallUtils.isOnGoingVideoCall()
            && !GroupCallUtils.isOnGoingAudioCall()
            && !CallManager.isOnTelephonyCall(this)
            && CallManager.checkWhetherUserInJoinCallClient()
        ) {
            CallLogger.callLog(
                TAG,
                " #callflow  there is no ongoing audio/video/telephony calls"
            )
            mServiceHandler!!.removeCallbacks(missedCallRunnable)
            mServiceHandler!!.removeCallbacks(incomingCallRunnable)
            // Replaces both pending incoming deadlines with one fresh 30 s incoming timeout.
            mServiceHandler!!.postDelayed(incomingCallRunnable, 30000)
            CallLogger.callLog(
                TAG,
                " #callflow  posting incomingCallRunnable"
            )
            CallLogger.callTestingLog("onUserAvailable sendCallStatusToSocketId RECEIVED triger.")
            sendCallStatusToSocketId(
                "RECEIVED", GroupCallUtils.getLocalUserJid(),
                GroupCallUtils.getActualCallType(), roomId
            )
            // new incoming call
            GroupCallUtils.setRoomId(roomId)
            val callAudioManager = CallAudioManager.getInstance(this)

            callAudioManager.startRingTone()
            callAudioManager.vibrateStart(callDirection)
            CallLogger.callTestingLog("onUserAvailable VIA setupCall() initiate.")
            setupCall()
            val callMetaData = GroupCallUtils.getCallMetaDataAsString()
            CallLogUtils.insertIncomingCallLog(
                callInitiatorUserJid,
                GroupCallUtils.getGroupId(), GroupCallUtils.getCallUsersList(),
                GroupCallUtils.getActualCallType(),
                callMode, "android", callMetaData
            )
        } else if (roomId != GroupCallUtils.getRoomId() || (!GroupCallUtils.isOnGoingAudioCall()
                    && !GroupCallUtils.isOnGoingVideoCall() && GroupCallUtils.isCallJoinedViaLink())
        ) {
            sendCallStatusToSocketId(
                "ENGAGED", GroupCallUtils.getLocalUserJid(),
                GroupCallUtils.getEngagedCallType(), roomId
            )
            Logger.d(
                TAG,
                " #avcall  second incoming call isOnGoingAudioCall:" + GroupCallUtils.isOnGoingAudioCall()
            )
            Logger.d(
                TAG,
                " #avcall  second incoming call isOnGoingVideoCall:" + GroupCallUtils.isOnGoingVideoCall()
            )
            Logger.d(
                TAG,
                " #avcall  second incoming call isOnTelephonyCall:" + CallManager.isOnTelephonyCall(
                    this
                )
            )
            Logger.d(
                TAG,
                " #avcall  second incoming call isOnJoinCallViaLink:" + CallManager.isOnJoinCallViaLink()
            )
            if (canSendEngageDuringTelephonyCall()) {
                Logger.d(
                    TAG,
                    " #avcall  disconnectCall called from: onUserAvailable#2"
                )
                disconnectCall(reason = "onUserAvailable-canSendEngageDuringTelephonyCall")
            }
        } else {
            CallLogger.callLog(
                TAG,
                " #callsametime  room id same:$roomId::getroom id::${GroupCallUtils.getRoomId()} reconnect message"
            )
            LogMessage.e(TAG, "room id same--> on user available")
            // The same room means this client reconnected; the server gets the new and old socket
            // ids, and the current mute states are resent.
            client!!.run {
                sendSocketReconnectionMessage(
                    GroupCallUtils.getRoomId(), GroupCallUtils.getLocalUserJid(),
                    socketId, GroupCallUtils.getLocalUserOldSocketId(),
                    GroupCallUtils.getActualCallType()
                )
                toggleMic(
                    !GroupCallUtils.isAudioMuted(),
                    GroupCallUtils.getLocalUserJid()
                )
                toggleVideoMute(
                    !GroupCallUtils.isVideoMuted(),
                    GroupCallUtils.getLocalUserJid()
                )
            }
        }

    }

    /**
     * Logs a user joined via link into the room's invite list and broadcasts User_Joined. It is
     * skipped for an unconnected call outside meet behaviour.
     */
    override fun onUserJoinedViaLink(jsonObject: JSONObject) {
        Logger.d(
            TAG,
            " #avcall  #joinCall onUserJoinedViaLink : $jsonObject"
        )
        Logger.d(
            TAG,
            " #callflow  onUserJoinedViaLink : $jsonObject"
        )
        if (!GroupCallUtils.isCallConnected() && !GroupCallUtils.isCallLinkBehaviourMeet()) {
            Logger.i(
                TAG,
                " #avcall  #joinCall skip onUserJoinedViaLink : $jsonObject"
            )
        } else {
            val userJid = jsonObject.getString("jid")
            val users = ArrayList<String>()
            users.add(userJid)
            val roomId = jsonObject.getString("room")
            CallLogUtils.updateInviteUserList(roomId, users)
            Logger.d(
                TAG,
                " #callflow  userJid : $userJid"
            )
            Logger.d(
                TAG,
                " #callflow  roomId : $roomId"
            )
            val action = "User_Joined"
            broadcastCallStatus(userJid, action)
        }
    }

    /**
     * When a remote user's socket id changes and that user is available for reconnection, the
     * client is told to move the call status from the old socket to the new one.
     */
    override fun onSocketReconnected(jsonObject: JSONObject) {
        Logger.d(
            TAG,
            " #avcall  onSocketReconnected: $jsonObject"
        )
        try {
            val fromSocketId = jsonObject.getString("from")
            val payload = jsonObject.getJSONObject("payload")
            val userJid = payload.getString("userJid")
            val oldSocketId = payload.getString("oldSocketId")
            val isUserAvailable = GroupCallUtils.isRemoteUserAvailable(userJid)
            if (isUserAvailable) {
                Logger.i(
                    TAG, String.format(
                        " #avcall  End user socket id changed from: %s to : %s",
                        oldSocketId, fromSocketId
                    )
                )
                if (isValid(client)
                    && GroupCallUtils.getUserAvailableForReconnection(userJid)
                ) {
                    client!!.sendUpdatedCallStatus(oldSocketId, fromSocketId, payload)
                }
            }
        } catch (e: JSONException) {
            Logger.e(
                TAG,
                " #avcall  : ", e
            )
        }
    }

    /**
     * Called on every timer tick. The ongoing notification is handled only while no client is
     * bound or after a foreground notification was launched; otherwise it is cancelled.
     */
    fun updateNotification() {
        if (unBound || isForegroundNotificationLaunched) {
            mNotificationManager!!.notify(
                CallNotificationHelper.getOngoingCallNotificationId(),
                CallNotificationHelper.getOngoingCallNotification(
                    context = this,
                    callType = GroupCallUtils.getCallType(),
                    callDirection = GroupCallUtils.callDirection,
                    callMode = callMode,
                    callDuration = callDuration ?: "",
                    callUsers = callUsers
                )
            )
            mNotificationManager!!.cancel(CallNotificationHelper.getOngoingCallNotificationId())
        } else {
            mNotificationManager!!.cancel(CallNotificationHelper.getOngoingCallNotificationId())
        }
    }

    /**
     * Reports the speaking level as a 0 to 10 value, higher for lower reported levels. Examples:
     * 33.7 truncates to 33 and gives 7; 20 gives 10; 59 gives 1; 60 or more, and negative values,
     * give 0. Users whose status contains Reconnecting are not broadcast.
     */
    override fun onUserSpeaking(userJid: String, level: Double) {
        CallManager.getCallNameHelper()?.getDisplayName(userJid)
        // Map the reported audio level onto a 0..10 speaking indicator scale
        val decibelRange: Int = when (level.toInt()) {
            in 0..20 -> 10
            in 21..25 -> 9
            in 26..30 -> 8
            in 31..35 -> 7
            in 36..40 -> 6
            in 41..45 -> 5
            in 46..50 -> 4
            in 51..55 -> 3
            in 56..58 -> 2
            59 -> 1
            else ->
                0
        }
        val statusFlag = GroupCallUtils.getCallStatus(userJid)
        if(!statusFlag.contains("Reconnecting",true)){
            broadcastCallActionMessage(userJid, "USER_SPEAKING", decibelRange.toString())
        }
    }

    /**
     * Broadcasts the stop unless the user's status contains Reconnecting.
     */
    override fun onUserStoppedSpeaking(userJid: String) {
        CallManager.getCallNameHelper()?.getDisplayName(userJid)
        val statusFlag = GroupCallUtils.getCallStatus(userJid)
        if(!statusFlag.contains("Reconnecting",false)){
            broadcastCallActionMessage(userJid, "USER_STOPPED_SPEAKING")
        }
    }

    /**
     * Records the remote video mute. In a one-to-one call outside meet behaviour with local video
     * also muted, the call becomes audio.
     */
    override fun onVideoMuted(userJid: String) {
        Logger.v(FlyExtensions.getTAG(this), " #avcall   onVideoMuted: $userJid")
        CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  onVideoMuted: $userJid")
        GroupCallUtils.setRemoteVideoMuted(userJid, true)
        broadcastMuteEventsMessage(userJid, "REMOTE_VIDEO_MUTE")
        if (CallManager.isOneToOneCall()) {
            if(!GroupCallUtils.isCallLinkBehaviourMeet() && GroupCallUtils.isVideoMuted()) {
                Logger.v(
                    FlyExtensions.getTAG(this),
                    " #avcall   isOneToOneCall onVideoMuted: $userJid lets change to audioCall"
                )
                changeToAudioCall()
            }
        }
    }

    /**
     * Records a remote video pause; resume below clears it, and the screen reads both through
     * REMOTE_VIDEO_STATUS.
     */
    override fun onVideoPaused(userJid: String) {
        Logger.v(FlyExtensions.getTAG(this), " #avcall   onVideoPaused: $userJid")
        GroupCallUtils.setRemoteVideoPaused(userJid, true)
        broadcastCallActionMessage(userJid, "REMOTE_VIDEO_STATUS")
    }

    override fun onVideoResumed(userJid: String) {
        Logger.v(FlyExtensions.getTAG(this), " #avcall   onVideoResumed: $userJid")
        GroupCallUtils.setRemoteVideoPaused(userJid, false)
        broadcastCallActionMessage(userJid, "REMOTE_VIDEO_STATUS")
    }

    override fun onVideoUnMuted(userJid: String) {
        Logger.v(FlyExtensions.getTAG(this), " #avcall   #joinCall onVideoUnMuted: $userJid")
        GroupCallUtils.setRemoteVideoMuted(userJid, false)
        broadcastMuteEventsMessage(userJid, "REMOTE_VIDEO_UN_MUTE")
    }

    /**
     * Turns each connectivity broadcast into updateNetworkStateChange with the active network's
     * connected state; no active network counts as offline. Exceptions are only logged.
     */
    inner class NetworkStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val cm = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                val isInternetConnected = cm.activeNetworkInfo?.isConnected ?: false
                Logger.d(FlyExtensions.getTAG(this), " #avcall  isInternetConnected: $isInternetConnected")
                this@WebRtcCallService.updateNetworkStateChange(isInternetConnected)
            } catch (runtimeException: RuntimeException) {
                CallLogger.callTestingLog("#NetworkStateReceiver RuntimeException $runtimeException",true)
            } catch (e: Exception) {
                CallLogger.callTestingLog("#NetworkStateReceiver exception $e",true)
            }
        }
    }

    companion object {
        /**
         * 30 * 1000 = 30000 ms, the same value as the literal delays posted for the outgoing,
         * incoming, attended and invite timers.
         */
        const val CALL_TIME_OUT_DELAY_MILLIS = 30 * 1000  //30 Second
        /**
         * 20000 ms, the same value as the missed-call delay posted in SHOW_CALL_UI.
         */
        const val USER_ACK_DELAY_MILLIS = 20000
        const val TAG = "WebRtcCallService"

        /**
         * Queues an action intent carrying a boolean in extra_boolean_value; failures to start the
         * service are logged.
         */
        @JvmStatic
        fun sendCallAction(context: Context, action: String?, extraBoolean: Boolean) {
            try {
                Logger.d(
                    FlyExtensions.getTAG(this),
                    " #avcall   sendCallAction: $action extraBoolean: $extraBoolean"
                )
                val intent = Intent(context, WebRtcCallService::class.java)
                intent.putExtra("extra_action", action)
                intent.putExtra("extra_boolean_value", extraBoolean)
                startServiceProcess(context, intent)
            } catch (e: Exception) {
                LogMessage.e(" #avcall ", "$e")
            }
        }

        /**
         * Queues an action intent carrying a jid in caller_id, empty by default.
         */
        @JvmStatic
        fun sendCallAction(context: Context, action: String?, userJid: String = emptyString()) {
            try {
                Logger.d(FlyExtensions.getTAG(this), " #avcall   sendCallAction: $action")
                val intent = Intent(context, WebRtcCallService::class.java)
                intent.putExtra("extra_action", action)
                intent.putExtra("caller_id", userJid)
                startServiceProcess(context, intent)
            } catch (e: Exception) {
                LogMessage.e(" #avcall ", "$e")
            }
        }

        /**
         * Stores the mute state at once, then queues SET_MUTE_AUDIO so the client is updated on
         * the service thread.
         */
        @JvmStatic
        fun sendCallAudioMuteAction(context: Context, isAudioMuted: Boolean) {
            try {
                GroupCallUtils.setAudioMuted(isAudioMuted)
                Logger.d(
                    FlyExtensions.getTAG(this),
                    " #avcall   sendCallAudioMuteAction: $isAudioMuted"
                )
                val intent = Intent(context, WebRtcCallService::class.java)
                intent.putExtra("extra_action", "SET_MUTE_AUDIO")
                intent.putExtra("extra_boolean_value", isAudioMuted)
                startServiceProcess(context, intent)
            } catch (e: Exception) {
                LogMessage.e(" #avcall ", "#AudioMutexception e")
            }

        }

        /**
         * Stores the video mute state at once, then queues SET_MUTE_VIDEO with the jid for the
         * service thread.
         */
        @JvmStatic
        fun sendCallVideoMuteAction(context: Context, isVideoMuted: Boolean, userJid: String) {
            try {
                GroupCallUtils.setVideoMuted(isVideoMuted)
                Logger.d(
                    FlyExtensions.getTAG(this),
                    " #avcall    #calldebug  sendCallVideoMuteAction: $isVideoMuted"
                )
                val intent = Intent(context, WebRtcCallService::class.java)
                intent.putExtra("extra_action", "SET_MUTE_VIDEO")
                intent.putExtra("extra_boolean_value", isVideoMuted)
                intent.putExtra("caller_id", userJid)
                startServiceProcess(context, intent)
            } catch (e: Exception) {
                LogMessage.v(" #avcall ", "#MuteAction exception $e")
            }
        }

        /**
         * On API 26 and above with no ongoing call, the service is started as a foreground
         * service; otherwise it is started normally. Each platform refusal is caught and logged.
         */
        fun startForegroundServiceProcess(context: Context, intent: Intent) {
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    (!GroupCallUtils.isOnGoingAudioCall() && !GroupCallUtils.isOnGoingVideoCall())){
                    context.startForegroundService(intent)
                }else {
                    context.startService(intent)
                }

            } catch (e: ForegroundServiceStartNotAllowedException){
                Logger.e(FlyExtensions.getTAG(this), " #avcall   $e")
                CallLogger.callTestingLog("#webrtc #sendCallMessage ForegroundServiceStartNotAllowedException::$e")
            } catch (e: ForegroundServiceTypeException){
                CallLogger.callTestingLog("#webrtc #sendCallMessage ForegroundServiceTypeException::$e")
                Logger.e(FlyExtensions.getTAG(this), " #avcall   $e")
            } catch (e: BackgroundServiceStartNotAllowedException){

                CallLogger.callTestingLog("#webrtc #sendCallMessage BackgroundServiceStartNotAllowedException::$e")
                Logger.e(FlyExtensions.getTAG(this), " #avcall   $e")
            } catch (e: Exception){
                CallLogger.callTestingLog("#webrtc #sendCallMessage Exception::$e")
                Logger.e(FlyExtensions.getTAG(this), " #avcall   $e")
            }
        }

        /**
         * Queues SET_VIDEO_CAPTURE; true stops video and false asks for a status update.
         */
        @JvmStatic
        fun setupVideoCapture(context: Context, stopVideo: Boolean) {
            try {
                Logger.d(
                    FlyExtensions.getTAG(this),
                    " #avcall   setupVideoCapture stopVideo: $stopVideo"
                )
                CallLogger.callTestingLog("  #callflow  setupVideoCapture  stopVideo: $stopVideo")
                val intent = Intent(context, WebRtcCallService::class.java)
                intent.putExtra("extra_action", "SET_VIDEO_CAPTURE")
                intent.putExtra("extra_boolean_value", stopVideo)
                startServiceProcess(context, intent)
            } catch (e: Exception) {
                LogMessage.e(" #avcall ", "#sendCallAudioMuteActionException e")
            }

        }

        /**
         * Plain startService with every failure caught and logged, so callers never see the
         * exception.
         */
        fun startServiceProcess(context: Context, intent: Intent) {
            try {
                context.startService(intent)
            } catch (e: ForegroundServiceStartNotAllowedException) {
                Logger.e(FlyExtensions.getTAG(this), " #avcall   $e")
                CallLogger.callLog(FlyExtensions.getTAG(this), "#webrtc #sendCallMessage ForegroundServiceStartNotAllowedException::$e")
            } catch (e: ForegroundServiceTypeException) {
                CallLogger.callLog(FlyExtensions.getTAG(this), "#webrtc #sendCallMessage ForegroundServiceTypeException::$e")
                Logger.e(FlyExtensions.getTAG(this), " #avcall   $e")
            } catch (e: BackgroundServiceStartNotAllowedException) {

                CallLogger.callLog(FlyExtensions.getTAG(this), "#webrtc #sendCallMessage BackgroundServiceStartNotAllowedException::$e")
                Logger.e(FlyExtensions.getTAG(this), " #avcall   $e")
            } catch (e: Exception) {
                CallLogger.callLog(FlyExtensions.getTAG(this), "#webrtc #sendCallMessage Exception::$e")
                Logger.e(FlyExtensions.getTAG(this), " #avcall   $e")
            }
        }

        /**
         * Queues INVITE_USERS to invite the stored outgoing invitees into the current call.
         */
        fun inviteUsersInOnGoingCall(context: Context) {
            Logger.d(FlyExtensions.getTAG(this), " #avcall   inviteUsersInOnGoingCall")
            val intent = Intent(context, WebRtcCallService::class.java)
            intent.putExtra("extra_action", "INVITE_USERS")
            startServiceProcess(context, intent)
        }

        /**
         * Starts an outgoing call as a SHOW_CALL_UI intent with an empty room id and the given
         * users; handleIntent then appends the local user and starts the outgoing timer.
         */
        @JvmStatic
        fun startOutgoingCall(
            context: Context,
            userList: ArrayList<String>,
            callType: String?,
            groupId: String,
            userJid: String,
            callMode: String
        ) {
            Logger.d(
                FlyExtensions.getTAG(this),
                " #avcall   startOutgoingCall: userJid: $userJid callType: $callType groupId: $groupId userList: $userList"
            )
            val intent = Intent(context, WebRtcCallService::class.java)
            intent.putExtra("extra_action", "SHOW_CALL_UI")
            intent.putExtra("call_users", userList)
            intent.putExtra("caller_id", userJid)
            intent.putExtra("room_id", "")
            intent.putExtra("group_id", groupId)
            intent.putExtra("extra_call_type", callType)
            intent.putExtra("call_mode", callMode)
            intent.putExtra(
                "extra_call_direction",
                "outgoing_call"
            )
            startServiceProcess(context, intent)
        }

        /**
         * Queues ACTION_START_VIDEO_CAPTURE, which starts capture when a client exists.
         */
        fun startVideoCapture(context: Context) {
            Logger.d(FlyExtensions.getTAG(this), " #avcall   startVideoCapture")
            val intent = Intent(context, WebRtcCallService::class.java)
            intent.putExtra("extra_action", "ACTION_START_VIDEO_CAPTURE")
            startServiceProcess(context, intent)
        }

        /**
         * Delivers a received call message as an incoming MEDIA_CALL_MESSAGE_RECEIVED intent,
         * started through startForegroundServiceProcess.
         */
        fun sendCallMessage(context: Context, sendCallMessageModel: SendCallMessageModel) {

            Logger.d(
                FlyExtensions.getTAG(this),
                " #avcall    #joinCall  sendCallMessage: userJid: " +
                        "${sendCallMessageModel.userJid} callType: ${sendCallMessageModel.callType} callStatus: ${sendCallMessageModel.callStatus} roomId: ${sendCallMessageModel.roomId} callMode: ${sendCallMessageModel.callMode} groupId: ${sendCallMessageModel.groupId} userList: ${sendCallMessageModel.userList}"
            )
            val intent = Intent(context, WebRtcCallService::class.java)
            intent.putExtra("extra_action", "MEDIA_CALL_MESSAGE_RECEIVED")
            intent.putExtra("caller_id", sendCallMessageModel.userJid)
            intent.putExtra("call_users", sendCallMessageModel.userList)
            intent.putExtra("room_id", sendCallMessageModel.roomId)
            intent.putExtra("group_id", sendCallMessageModel.groupId)
            intent.putExtra("call_status_message", sendCallMessageModel.callStatus)
            intent.putExtra("extra_call_type", sendCallMessageModel.callType)
            intent.putExtra("call_mode", sendCallMessageModel.callMode)
            intent.putExtra(
                "extra_call_direction",
                "incoming_call"
            )
            intent.putExtra("validate_call", sendCallMessageModel.validateCall)
            intent.putExtra("call_time", sendCallMessageModel.callTime)
            intent.putExtra("meta_data", sendCallMessageModel.callMetadata)
            intent.putExtra("is_carbon", false)
            startForegroundServiceProcess(context, intent)
        }

        /**
         * Delivers an invite to the current call as ACTION_INVITE_CALL_MESSAGE_RECEIVED, with the
         * invitees in call_invite_users.
         */
        fun sendInviteCallMessage(context: Context, sendCallMessageModel: SendCallMessageModel) {
            Logger.d(
                FlyExtensions.getTAG(this),
                " #avcall   sendInviteCallMessage: userJid: ${sendCallMessageModel.userJid} callType: ${sendCallMessageModel.callType} callStatus: ${sendCallMessageModel.callStatus} roomId: ${sendCallMessageModel.roomId} callMode: ${sendCallMessageModel.callMode} groupId: ${sendCallMessageModel.groupId} inviteUserList ${sendCallMessageModel.inviteUserList}"
            )

            CallLogger.callTestingLog("sendInviteCallMessage: userJid: ${sendCallMessageModel.userJid} callType: ${sendCallMessageModel.callType}")
            val intent = Intent(context, WebRtcCallService::class.java)
            intent.putExtra(
                "extra_action",
                "ACTION_INVITE_CALL_MESSAGE_RECEIVED"
            )
            intent.putExtra("room_id", sendCallMessageModel.roomId)
            intent.putExtra("group_id", sendCallMessageModel.groupId)
            intent.putExtra("call_mode", sendCallMessageModel.callMode)
            intent.putExtra("extra_call_type", sendCallMessageModel.callType)
            intent.putExtra("caller_id", sendCallMessageModel.userJid)
            intent.putExtra("call_invite_users", sendCallMessageModel.inviteUserList)
            intent.putExtra("meta_data", sendCallMessageModel.callMetadata)
            startForegroundServiceProcess(context, intent)
        }
    }
}

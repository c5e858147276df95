package com.norroria.flycall.webrtc

import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.support.v4.media.session.MediaSessionCompat
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback

import androidx.annotation.Keep
import com.norroria.FlyExtensions
import com.norroria.FlyExtensions.TAG
import com.norroria.flycall.call.database.CallLogUtils
import com.norroria.flycall.call.janusvideoroom.JanusClient
import com.norroria.flycall.call.utils.CallNotificationHelper
import com.norroria.flycall.call.utils.CallNotificationHelper.getIncomingCallNotificationId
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
import com.norroria.flycall.call.utils.GroupCallUtils.roomId
import com.norroria.flycall.call.utils.GroupCallUtils.setCallStatus
import com.norroria.flycall.call.utils.GroupCallUtils.setRemoteAudioMuted
import com.norroria.flycall.call.utils.GroupCallUtils.setRemoteCallerDevice
import com.norroria.flycall.call.utils.GroupCallUtils.setRemoteVideoMuted
import com.norroria.flycall.webrtc.CallLogger.callLog
import com.norroria.flycall.webrtc.CallLogger.callTestingLog
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycall.webrtc.api.ConnectionQuality
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.VideoTrack

@Keep
class WebRtcCallService : Service(), RtcListener{

    private var mServiceHandler: Handler? = null
    var telephonyCallback: TelephonyCallback? = null
    private val mBinder: IBinder = LocalBinder()
    private var callDirection: String? = null
    var phoneStateListener: PhoneStateListener? = null
    private var mNotificationManager: NotificationManager? = null
    private var mChangingConfiguration: Boolean = false
    private var mediaSession: MediaSessionCompat? = null
    var callDuration: String? = null
    var timeInMilliseconds: Long = 0L
    private var unBound:Boolean = true

    private var client: JanusClient? = null
    private var volumePressReceiver: BroadcastReceiver? = null
    private lateinit var powerManager: PowerManager
    private var networkStateReceiver: NetworkStateReceiver? = null

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others. The whole scope
     * is cancelled in onDestroy.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    inner class ServiceHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // Every message posted to this handler must carry an Intent in obj, because the cast
            // here is unchecked and anything else throws ClassCastException.
            handleIntent(msg.obj as Intent)
        }
    }

    private fun updateNetworkStateChange(isConnectedToInternet: Boolean){
        callTestingLog("updateNetworkStateChange: isConnectedToInternet: $isConnectedToInternet")
        if (isConnectedToInternet) {
            // When the network comes back, a valid client resumes its own session; without one, a
            // fresh server connection is opened instead.
            if (isValid(client))
                client!!.handleNetworkReconnected()
            else {
                callLog(TAG, " #callflow  updateNetworkStateChange makeServerConnection")
                CallManager.makeServerConnection()
            }
        } else {
            if(!isCallConnected()){
                Logger.d(TAG, " #avcall  updateNetworkStateChange: not connected to internet!!")
                // Calls that are already audio, video or joined by link are left alone when the
                // network drops before connection; the reconnection timer decides whether to close
                // them.
                if(isOnGoingVideoCall() || isOnGoingAudioCall() || CallManager.isOnJoinCallViaLink()){
                    Logger.d(TAG, " #avcall  updateNetworkStateChange: skip network change for ongoing  call wait for reconnection timer to close the call!!")
                }else{
                    // the connection dropped before the call got connected, so close that call
                    Logger.d(TAG, " #avcall  close client updateNetworkStateChange")
                    // Call data is cleared before the client is closed, so anything reacting to
                    // the close sees no leftover call state.
                    GroupCallUtils.clearCallData()
                    closeClient("updateNetworkStateChange close")
                }
            }
        }
    }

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

    override fun onBind(intent: Intent): IBinder {
        unBound = false
        Logger.i(TAG, " #avcall   in onBind()")
        // Called when a client comes to the foreground and binds with this service.
        stopForegroundNotification()
        mChangingConfiguration = false
        return mBinder
    }

    override fun onCallAcknowledged(jsonObject: JSONObject) {
        Logger.i(TAG, " #avcall  onCallAcknowledged data: $jsonObject ")
        callLog(TAG, " #callflow  onCallAcknowledged data: $jsonObject")
        try {
            val payload = jsonObject.getJSONObject("payload")
            val callerDevice = payload.getString("callerDevice")
            val userJid = payload.getString("userJid")
            val callStatus = getCallStatus(userJid)
            callLog(TAG, " #callflow  onCallAcknowledged data: $jsonObject localUserStatus:$callStatus callStatus:${GroupCallUtils.getCallStatus(userJid)}")

            // A late acknowledgement must never pull a user who is already Connected back to
            // Ringing, so the status is only changed when it differs from Connected.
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
            Logger.e(" #avcall  onCallAcknowledged exception : ${e.printStackTrace()}", tag = TAG)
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

    override fun onCallConversionAcceptResponse(userJid: String) {
        Logger.v(TAG, " #avcall   #callswitch   #joinCall  onCallConversionAcceptResponse: $userJid")
        client!!.enableVideo()
        GroupCallUtils.setIsOnVideoCall(true)
        GroupCallUtils.setVideoMuted(false)
        setRemoteVideoMuted(userJid, false)
        GroupCallUtils.setOutgoingConversionRequest(false)
        Logger.v(TAG, " #avcall   #callswitch   #joinCall   #calldebug  setRemoteVideoMuted for both users")
        // The switch to the speaker for video is posted to the UI thread rather than run on the
        // calling thread.
        FlyExtensions.runOnUiThread {
            callLog(TAG, " #callflow   #callaudiodevice  onCallConversionAcceptResponse setDefaultAudioDevice SPEAKER_PHONE")
            CallAudioManager.getInstance(this).setDefaultAudioDevice("Speaker Phone")
        }
        GroupCallUtils.setCallType("video")
        Logger.v(TAG, " #avcall   #callswitch   #joinCall   #calldebug  change call type to  video")
        // A video call keeps the screen on, so proximity screen-off is turned off here; onRebind
        // turns it back on only for audio calls.
        disableProximityScreenOff()
        broadcastCallActionMessage(userJid, "ACTION_VIDEO_CALL_CONVERSION_ACCEPTED")

        // The video unmute is only sent when the client is valid, and it is sent after the
        // acceptance has been broadcast.
        if (isValid(client)) {
            Logger.v(TAG, " #avcall   #callswitch   #joinCall  onCallConversionAcceptResponse send Video UnMute: $userJid")
            client!!.toggleVideoMute(true, getLocalUserJid())
        }
    }

    override fun onCallConversionCancelRequest(userJid: String) {
        Logger.v(TAG, " #avcall   #callswitch   onCallConversionCancelRequest: $userJid")
        GroupCallUtils.setInComingConversionRequest(false)
        GroupCallUtils.setIsOnVideoCall(false)
        broadcastCallActionMessage(userJid, "ACTION_VIDEO_CALL_CANCEL_CONVERSION")
    }

    override fun onCallConversionRejectResponse(userJid: String) {
        Logger.v(TAG, " #avcall  #callswitch   onCallConversionRejectResponse: $userJid")
        GroupCallUtils.setIsOnVideoCall(false)
        GroupCallUtils.setVideoMuted(true)
        setRemoteVideoMuted(userJid, true)
        GroupCallUtils.setOutgoingConversionRequest(false)
        broadcastCallActionMessage(userJid, "ACTION_VIDEO_CALL_CONVERSION_REJECTED")
    }

    override fun onCallConversionRequest(userJid: String) {
        Logger.v(TAG, " #avcall   #callswitch   onCallConversionRequest: $userJid")
        callTestingLog("received onCallConversionRequest userJid: $userJid")
        GroupCallUtils.setInComingConversionRequest(true)
        showCallUi()
        showCallOnFlutter()
    }

    override fun onCallDestroyed() {
        Logger.d(TAG, " #avcall   onCallDestroyed")
        callLog(TAG,  " #callflow   onCallDestroyed!!")
        // A destroyed room is ignored while a call is connected; otherwise it is treated as a
        // remote hangup.
        if(isCallConnected()){
            Logger.i(TAG, " #avcall  skip processing onCallDestroyed since there is a connected call")
        } else {
            WebRtcCallService.sendCallAction(this, "REMOTE_HANGUP")
        }
    }

    override fun onCallEnded(jsonObject: JSONObject, room: String?) {
        Logger.v(TAG, " #avcall    #joinCall  received onCallEnded: $jsonObject room: $room")
        callTestingLog("received onCallEnded: $jsonObject room: $room")
        // ENDED is dropped while the call again screen is up, so that screen is not torn down by
        // the previous call's end.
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

    override fun onCallQualityChanged(userJid: String, connectionQuality: ConnectionQuality) {
        callLog(TAG, " #callflow  onCallQualityChanged connectionQuality: $connectionQuality userJid:$userJid")
        GroupCallUtils.setCurrentUserConnectionQuality(connectionQuality)

        // The quality is always stored, but it is only broadcast for a connected call whose local
        // status does not start with "Reconnecting". The match is case-sensitive.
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

    override fun onCarbonCallAnswered(data: JSONObject?) {
        Logger.v(TAG, " #avcall   onCarbonCallAnswered: $data")
        // Carbon events report that another device of the same user handled the call, so this
        // device disconnects and shows it as a local hangup.
        disconnectCall(true, from = "onCarbonCallAnswered")
        Logger.d(TAG, " #avcall  disconnectCall called from: onCarbonCallAnswered #1")
        broadcastCallActionMessage(getLocalUserJid(), "LOCAL_HANGUP")
    }

    override fun onCarbonCallBusy(data: JSONObject?) {
        Logger.v(TAG, " #avcall   onCarbonCallBusy: $data ")
        disconnectCall(true, from = "onCarbonCallBusy")
        Logger.d(TAG, " #avcall  disconnectCall called from: onCarbonCallBusy #1")
        broadcastCallActionMessage(getLocalUserJid(), "LOCAL_HANGUP")
    }

    override fun onCarbonCallEnded(data: JSONObject?, room: String?) {
        Logger.v(TAG, " #avcall   onCarbonCallEnded: $data room: $room")
        disconnectCall(true, from = "onCarbonCallEnded")
        Logger.d(TAG, " #avcall  disconnectCall called from: onCarbonCallEnded #1")
        broadcastCallActionMessage(getLocalUserJid(), "LOCAL_HANGUP")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This flag is reset to false in onBind and onRebind.
        mChangingConfiguration = true
    }

    override fun onCreate() {
        // Intents are handled on this background looper, not on the main thread.
        val handlerThread = HandlerThread(TAG)
        handlerThread.start()
        mServiceHandler = ServiceHandler(handlerThread.looper)
        mNotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channels must exist before any call notification is posted on them.
        CallNotificationHelper.createNotificationChannels(mNotificationManager!!)

        val intentFilter = IntentFilter()
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION")
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)

        volumePressReceiver = VolumePressReceiver()
        // Both receivers are registered on the application context, so onDestroy has to unregister
        // them on that same context.
        applicationContext.registerReceiver(volumePressReceiver, intentFilter)
        powerManager = getSystemService(POWER_SERVICE) as PowerManager
        networkStateReceiver = NetworkStateReceiver()
        applicationContext.registerReceiver(networkStateReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onDestroy() {
        Logger.d(TAG, " #avcall  onDestroy called")
        callTestingLog("#service Destroyed...")
        // Queued intents are dropped so none of them is handled after the service is gone.
        mServiceHandler!!.removeCallbacksAndMessages(null)
        serviceScope.cancel(CancellationException("service destroyed"))
        if(mediaSession != null) {
            mediaSession!!.isActive = false
        }
        // This receiver is always registered in onCreate, so it is unregistered without a null
        // check.
        applicationContext.unregisterReceiver(volumePressReceiver)
        if(networkStateReceiver != null) {
            applicationContext.unregisterReceiver(networkStateReceiver)
        }
        disableProximityScreenOff()
        GroupCallUtils.incrementClosedCount()
    }

    override fun onError(message: String) {
        CallLogger.callLog(TAG, " #callflow  disconnectCall called from onError : $message")
        disconnectCall(from = "onError")
        // The call is torn down first, and only then is Disconnected reported for the local user.
        broadcastCallStatus(getLocalUserJid(),"Disconnected")
    }

    override fun onHoldCall(userJid: String, socketId: String) {
        Logger.v(TAG, " #avcall  onHoldCall: $userJid socketId: $socketId")
        setCallStatus(userJid, "Call on hold")
        broadcastCallStatus(userJid,"Call on hold")
    }

    override fun onJoinRoomSuccess() {
        Logger.i(TAG, " #avcall  #joinCall  onJoinRoomSuccess")
        if (isValidMetaData()) {
            CallLogger.callLog(TAG, " #callflow  onJoinRoomSuccess isValidMetaData: update metaData")
            // The call metadata is saved against the room before setupCall runs.
            CallLogUtils.updateCallMetaData(roomId, getCallMetaDataAsString())
        }

        setupCall()

    }

    override fun onLocalStream(videoTrack: VideoTrack?) {
        // A null track is ignored. Rendering of a real track is posted to the UI thread.
        if (videoTrack != null) {
            Logger.d(TAG, " #avcall  onLocalStream()")
            callLog(TAG, " #callflow  onLocalStream available")
            callTestingLog(" #callflow  onLocalStream available $videoTrack")
            FlyExtensions.runOnUiThread(LocalStreamTask(videoTrack))
        }
    }

    override fun onRebind(intent: Intent) {
        unBound = false
        // Called when a client returns to the foreground
        // and binds once again with this service. The service should cease to be a foreground
        // service when that happens.
        Logger.i(TAG, " #avcall   in onRebind()")
        callTestingLog("SDK---->onRebind called")
        stopForegroundNotification()
        // The incoming call notification is redundant once the UI is back in front.
        mNotificationManager!!.cancel(getIncomingCallNotificationId())
        // Vibration only needs stopping once the call is attended, connected or outgoing; an
        // incoming call that is still ringing keeps vibrating.
        if (isCallAttended() || isCallConnected() || callDirection == "outgoing_call") {
                CallAudioManager.getInstance(this).vibrationStop()
        }
        mChangingConfiguration = false
        // An outgoing timeout that happened while no client was bound is broadcast again so the
        // returning UI sees it.
        if (getCallStatus(getLocalUserJid()) == "Outgoing call timeout") {
            broadcastCallStatus(getLocalUserJid(), "Outgoing call timeout")
        }
        // Proximity screen-off applies only to audio calls that are outgoing or connected.
        if(getCallType() == "audio" && (callDirection == "outgoing_call" || isCallConnected())){
            enableProximityScreenOff()
        }
        super.onRebind(intent)
    }
}

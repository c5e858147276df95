package com.norroria.flycall.webrtc

import android.app.BackgroundServiceStartNotAllowedException
import android.app.ForegroundServiceStartNotAllowedException
import android.app.ForegroundServiceTypeException
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback

import androidx.annotation.Keep

import com.norroria.emptyString
import com.norroria.FlyExtensions
import com.norroria.flycall.call.utils.CallNotificationHelper
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycall.webrtc.models.SendCallMessageModel
import com.norroria.flycommons.LogMessage

import java.util.ArrayList

@Keep
class WebRtcCallService : Service(), RtcListener {
    private var mNotificationManager: NotificationManager? = null

    private var callUsers: ArrayList<String> = arrayListOf()

    private var callDirection: String? = null

    private var callMode = "onetoone"

    private var groupId: String? = null

    private var isForegroundNotificationLaunched: Boolean = false

    var telephonyCallback: TelephonyCallback? = null

    var callDuration: String? = null

    var phoneStateListener: PhoneStateListener? = null

    /**
     * Starts true, so updateNotification takes its first branch until this flag is cleared.
     */
    private var unBound = true

    var timeInMilliseconds: Long = 0L

    /**
     * Needs mNotificationManager to be assigned first; the !! calls throw a NullPointerException
     * otherwise.
     */
    fun updateNotification() {
        // The ongoing-call notification is built only while unbound or after the foreground
        // notification was launched; a null callDuration is shown as an empty string.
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
     * A lower level gives a higher indicator value. For example, 23.7 truncates to 23 and gives 9,
     * while anything above 59 or below 0 gives 0.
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
            // 59 is the only value that maps to 1.
            59 -> 1
            else ->
                0
        }
        val statusFlag = GroupCallUtils.getCallStatus(userJid)
        // Speaking updates are not broadcast while the user's status contains "Reconnecting", in
        // any letter case.
        if(!statusFlag.contains("Reconnecting",true)){
            broadcastCallActionMessage(userJid, "USER_SPEAKING", decibelRange.toString())
        }
    }

    override fun onUserStoppedSpeaking(userJid: String) {
        CallManager.getCallNameHelper()?.getDisplayName(userJid)
        val statusFlag = GroupCallUtils.getCallStatus(userJid)
        // This check is case-sensitive, so only a status containing "Reconnecting" in exactly that
        // case suppresses the broadcast.
        if(!statusFlag.contains("Reconnecting",false)){
            broadcastCallActionMessage(userJid, "USER_STOPPED_SPEAKING")
        }
    }

    override fun onVideoMuted(userJid: String) {
        Logger.v(FlyExtensions.getTAG(this), " #avcall   onVideoMuted: $userJid")
        CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  onVideoMuted: $userJid")
        // The muted flag is set before broadcasting so that receivers reading GroupCallUtils see
        // the new state.
        GroupCallUtils.setRemoteVideoMuted(userJid, true)
        broadcastMuteEventsMessage(userJid, "REMOTE_VIDEO_MUTE")
        // Falls back to audio only in a one-to-one call that does not use meet link behaviour, and
        // only when local video is also muted.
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

    override fun onVideoPaused(userJid: String) {
        Logger.v(FlyExtensions.getTAG(this), " #avcall   onVideoPaused: $userJid")
        GroupCallUtils.setRemoteVideoPaused(userJid, true)
        // Pause and resume both send REMOTE_VIDEO_STATUS. Receivers tell them apart through the
        // paused flag set on the line above.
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
     * Bound clients get the running service instance directly.
     */
    inner class LocalBinder : Binder() {
        val service: WebRtcCallService
            get() = this@WebRtcCallService
    }

    inner class ServiceHandler(looper: Looper) : Handler(looper) {
        /**
         * msg.obj must be an Intent, or the cast throws a ClassCastException.
         */
        override fun handleMessage(msg: Message) = handleIntent(msg.obj as Intent)
    }

    inner class NetworkStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val cm = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                // A null active network counts as disconnected.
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

        @JvmStatic
        fun sendCallAudioMuteAction(context: Context, isAudioMuted: Boolean) {
            try {
                // The shared mute flag is updated before the Intent is sent, so it changes even if
                // the service start fails.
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

        @JvmStatic
        fun sendCallVideoMuteAction(context: Context, isVideoMuted: Boolean, userJid: String) {
            try {
                // The shared video flag changes before the Intent is sent, even if the start
                // fails.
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
         * Start failures are logged and dropped; the caller gets no signal that the service did
         * not start.
         */
        fun startForegroundServiceProcess(context: Context, intent: Intent) {
            try {
                // startForegroundService is used only on O and later when no audio or video call
                // is ongoing. That obliges the service to call startForeground promptly. During an
                // ongoing call a plain start is used instead.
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
         * Always a plain startService. Any refusal, including background start limits, is only
         * logged.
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
         * No try block here; startServiceProcess already catches start failures.
         */
        fun inviteUsersInOnGoingCall(context: Context) {
            Logger.d(FlyExtensions.getTAG(this), " #avcall   inviteUsersInOnGoingCall")
            val intent = Intent(context, WebRtcCallService::class.java)
            intent.putExtra("extra_action", "INVITE_USERS")
            startServiceProcess(context, intent)
        }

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
            // Outgoing calls are sent with an empty room id and a fixed "outgoing_call" direction.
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

        fun startVideoCapture(context: Context) {
            Logger.d(FlyExtensions.getTAG(this), " #avcall   startVideoCapture")
            val intent = Intent(context, WebRtcCallService::class.java)
            intent.putExtra("extra_action", "ACTION_START_VIDEO_CAPTURE")
            startServiceProcess(context, intent)
        }

        /**
         * Unlike the other actions, incoming call messages go through
         * startForegroundServiceProcess, so the service can be started in foreground form when no
         * call is ongoing.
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
            // Messages sent through this path are always marked as not carbon.
            intent.putExtra("is_carbon", false)
            startForegroundServiceProcess(context, intent)
        }

        /**
         * Invite messages carry "call_invite_users" rather than "call_users" and set no call
         * direction. They also use the foreground start path.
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

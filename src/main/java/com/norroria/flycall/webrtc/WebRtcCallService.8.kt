package com.norroria.flycall.webrtc

import android.Manifest
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyCallback.CallStateListener
import android.telephony.TelephonyManager
import android.widget.Toast
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import com.norroria.FlyExtensions
import com.norroria.FlyExtensions.TAG
import com.norroria.R
import com.norroria.api.ChatManager
import com.norroria.flycall.call.janusvideoroom.JanusClient
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycall.webrtc.api.WebRtcUtils
import com.norroria.flycall.webrtc.models.IncomingCallIntentData
import com.norroria.flycall.webrtc.models.SendCallMessageModel
import com.norroria.flycommons.FlyUtils
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking

@Keep
open class WebRtcCallService : Service(), RtcListener {


    private lateinit var telephonyManager: TelephonyManager


    private var phoneStateListener: PhoneStateListener? = null
    @RequiresApi(Build.VERSION_CODES.S)
    private var telephonyCallback: TelephonyCallback? = null

    /**
     * Any value other than "onetoone" is treated as a group call by removeTimeOutUserAfterAttend.
     */
    private var callMode = "onetoone"
    private var callInitiatorUserJid: String? = null

    private var mServiceHandler: Handler? = null
    /**
     * Pending attended-call timeouts, keyed by user jid. Each Runnable is posted on
     * mServiceHandler and must be removed from it before its entry is dropped.
     */
    private val attendedCallTimerHashMap =
        ConcurrentHashMap<String, Runnable>()
    /**
     * Same keying and handler rule as attendedCallTimerHashMap, for invite timeouts.
     */
    private val inviteTimerHashMap = ConcurrentHashMap<String, Runnable>() //invited user
    private var client: JanusClient? = null

    private var callDirection: String? = null

    private var isOnResumeMessageNeeded: Boolean = false
    /**
     * Any pending timeout is cancelled first, so at most one outgoing-call timeout of 30000 ms (30
     * s) is ever queued.
     */
    private fun postOutGoingCallRunnable() {
        removeOutGoingCallRunnable()
        CallLogger.callLog(TAG, " #callflow    postOutGoingCallRunnable")
        mServiceHandler!!.postDelayed(outgoingCallRunnable, 30000)
    }

    private fun processIncomingCall(context: Context) {
        // Throws if no incoming call data has been stored before this runs.
        val incomingCallIntentData: IncomingCallIntentData = CallManager.getIncomingCallIntentData()!!
        // Targets the service class returned by ChatManager.getCallService(), not necessarily this
        // class.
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
        // startServiceProcess is a plain function, so runBlocking just runs it on the calling
        // thread and returns once the service start request has been made.
        runBlocking {
            startServiceProcess(context, intent)
        }

    }


    private fun registerTelephonyCallListener() {
        Logger.v(TAG, " #avcall   #telephony  registerTelephonyCallListener()")
        // telephonyManager is lateinit and assigned only here, so this must run before any other
        // use of it.
        telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        // API 31+ uses TelephonyCallback and registers only if READ_PHONE_STATE is granted, so no
        // call-state events arrive without it. Older APIs use PhoneStateListener with no
        // permission check here.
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
                // Call-state callbacks are delivered on the main thread through mainExecutor.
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
     * Order: the user's status and the call type are updated before User_Left is broadcast and
     * video constraints are recalculated.
     */
    private fun removeAttendUser(userJid: String) {
        Logger.d(TAG, " #avcall   #joinCall  removeAttendUser: userJid:$userJid")
        updateDisconnectedUserStatus(userJid)
        GroupCallUtils.updateCallType()
        broadcastCallStatus(userJid, "User_Left")
        changeVideoConstraints()
    }

    /**
     * The leaving user is dropped from snapshot copies of the connected and available lists. If
     * nobody else is connected, the local user is not connected, and exactly one available user
     * remains, the whole call ends as REMOTE_HANGUP. Otherwise only that user is removed. Example:
     * available [A, B] with B leaving gives [A], size 1, so the call ends.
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
     * ConcurrentHashMap enumerations do not throw on concurrent change. The map is cleared even
     * when it is empty.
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
     * Same rule as removeAttendedRunnable, but for pending invite timers.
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
        // removeCallbacks only matches the same Runnable instance, so outgoingCallRunnable must
        // stay the one object that was posted.
        mServiceHandler!!.removeCallbacks(outgoingCallRunnable)
    }

    private fun removeTimeOutUser() {
        Logger.d(TAG, " #avcall  outgoingCallRunnable ---  removeTimeOutUser")
        CallLogger.callTestingLog("removeTimeOutUser-->timoutUserListSize : " + CallManager.getTimeOutUsersList().size)
        // The timeout list is handled only when it holds at least one user.
        if (CallManager.getTimeOutUsersList().size > 0) {
            CallLogger.callLog(TAG, " #callflow  CALL_TIME_OUT called from outgoingCallRunnable #5")
            handleCallTimeOutUserList()
        }
    }

    private fun removeTimeOutUserAfterAttend(attendedUserJid: String) {
        CallLogger.callTestingLog("removeTimeOutUserAfterAttend called : attendedUserJid: $attendedUserJid", true)
        // One-to-one calls are skipped, so their timeout entry and attended timer are left in
        // place.
        if (callMode != "onetoone") {
            CallLogger.callLog(TAG, " #callflow  call connected CALL_TIME_OUT called from attendedRunnable to remove timeout attendedUserJid:$attendedUserJid #1")
            broadcastCallStatus(attendedUserJid, "call timeout")
            // callDirection may be null. A null value compares unequal and takes the outgoing
            // branch.
            if (callDirection.equals("incoming_call")) {
                broadcastCallStatus(attendedUserJid, "CALL TIME OUT")
            } else {
                broadcastCallStatus(attendedUserJid, "Outgoing call timeout")
            }
            CallManager.removeTimeoutUser(attendedUserJid)
            attendedCallTimerHashMap.remove(attendedUserJid)
        }
    }

    private fun sendActionRemoteHangup(userJid: String) {
        CallLogger.callTestingLog("sendActionRemoteHangup received..")
        // Works on a copy, so the membership check sees a fixed list.
        val tempAvailableCallUserList: ArrayList<String> = ArrayList(GroupCallUtils.getAvailableCallUsersList())
        if (tempAvailableCallUserList.contains(userJid)) {
            sendCallAction(this, "REMOTE_HANGUP")
        }
    }

    private fun sendCallOnHoldMessageForAudioFocusChanged() {
        CallLogger.callTestingLog("sendCallOnHoldMessageForAudioFocusChanged()---isCallAttended: ${GroupCallUtils.isCallAttended()} isCallConnected: ${GroupCallUtils.isCallConnected()} callDirection: $callDirection isOngoingCall : ${CallManager.isOnGoingCall()}")
        // If focus is lost before the call is attended or connected, the call is declined. ENGAGED
        // is sent, a missed call is recorded, and the call is disconnected. Once attended or
        // connected, it is put on hold instead.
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
            // Marks that a resume message is owed once the hold ends.
            isOnResumeMessageNeeded=true
            // Throws if client is null. This branch has no isValid check.
            client!!.sendOnHoldCallMessage(true, GroupCallUtils.isAudioMuted(), GroupCallUtils.isVideoMuted(), GroupCallUtils.getLocalUserJid())
            GroupCallUtils.setCallStatus(GroupCallUtils.getLocalUserJid(), "Call on hold")
            broadcastCallStatus(GroupCallUtils.getLocalUserJid(), "Call on hold")
        }
    }


    private fun sendCallStatusToSocketId(callStatus: String, localUserJid: String, callType: String, roomId: String) {
        CallLogger.callTestingLog("sendCallStatusToSocketId callStatus: $callStatus")
        CallLogger.callLog(TAG, " #callsametime  sendCallStatusToSocketId- valid client->${isValid(client)}::clinet is $client")
        // ENGAGED is the only status with a fallback when the client is not valid. Every other
        // status is skipped in that case.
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
                    // When not connected to the signal server, BUSY is stored through
                    // insertOfflineCallBusyPayload instead of being sent.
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
     * The CALLING message is sent only when the internet is available. The caller tone and the
     * "Calling..." status are set either way.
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

    private fun sendEngageAndCreateMissedCallNotification(
        roomId: String,
        callMetaData: String = "",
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
        // The incoming call notification is cancelled only when there is no ongoing call.
        if (!CallManager.isOnGoingCall()) {
            cancelIncomingCallNotification()
        }
    }

    private fun sendGroupCallMessage(callStatus: String) {
        CallLogger.callLog(TAG, " #callflow  sending call message", false)
        val groupCallDetails = GroupCallDetails()
        val userProfileName = GroupCallUtils.getUserProfileName()
        // A metadata string longer than two characters replaces the profile name with "VIP User".
        val senderName = if (GroupCallUtils.getCallMetaDataAsString().length > 2) {
            "VIP User"
        } else
            userProfileName

        // The message id reuses the messageId already on the new details object.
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
        // Recipients depend on callStatus, so each status reaches a different set of users.
        val users = GroupCallUtils.getUserListByStatus(callStatus)
        ChatManager.sendCallMessage(groupCallDetails, users, GroupCallUtils.getOutgoingInvitedUsersList(), GroupCallUtils.getCallMetaData())
        currentUserDetails()
    }

    private fun sendIncomingCallMessage(context: Context, model: SendCallMessageModel) {
        CallLogger.callTestingLog("#sendIncomingCallMessage roomId: ${model.roomId}")
        // Targets WebRtcCallService directly, unlike processIncomingCall.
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


    companion object {

        /**
         * On API 26 and above a service launched with startForegroundService must call
         * startForeground soon after, or the system stops it.
         */
        fun startServiceProcess(context: Context, intent: Intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        @JvmStatic
        fun sendCallAction(context: Context, action: String, extra: String? = null) {
            // Actions are delivered only while the service is already running. Otherwise the call
            // is a no-op and never starts the service.
            if (FlyExtensions.isServiceRunning(WebRtcCallService::class.java, context)) {
                val intent =
                    Intent(
                        context,
                        WebRtcCallService::class.java
                    )
                intent.putExtra("extra_action", action)
                // The optional extra travels under "caller_id", and is null when not given.
                intent.putExtra("caller_id", extra)
                startServiceProcess(
                    context,
                    intent
                )
            }
        }
    }


}

/*
 * Keeps the state of the current call in one process-wide object: direction, mode, type, room and
 * group ids, invite lists, mute and hold flags, socket ids, meta data and call-link settings.
 * Per-participant queries scan CallParticipantUtils.participants, drop the local user and filter
 * by the remoteCallStatus string. makeCall and makeGroupCall set this state and then ask
 * WebRtcCallService to start the call, and clearCallData resets most of it afterwards. The
 * closed-count fields notify a single CloseListener when the count of closed events reaches a
 * threshold that depends on whether the call connected. Only resetClosedCounts and
 * incrementClosedCount are synchronized, and userNames is a concurrent map; every other field is a
 * plain var.
 */
package com.norroria.flycall.call.utils

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import com.norroria.TAG
import com.norroria.emptyString
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.Logger
import com.norroria.flycall.webrtc.WebRtcCallService
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycall.webrtc.api.ConnectionQuality
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.models.CallMetaData
import com.norroria.utils.CallMetaDataUtils
import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.Delegates

@Suppress("PrivatePropertyName", "VariableNaming", "PropertyName")
object GroupCallUtils {

    /**
     * Public constants for other code; nothing in this object reads them.
     */
    const val ACTION_PHONE_CALL_STATE_CHANGED = "call.action.PHONE_CALL_STATE_CHANGED"
    const val IS_CALL_NOTIFICATION = "is_call_notification"

    /**
     * Nullable string state. The getters turn null into "", so callers cannot tell a value that
     * was never set from one that was cleared.
     */
    private var callDirection: String? = null
    private var callMode: String? = null
    private var callerJid: String? = null
    private var callType: String? = null
    private var actualCallType: String? = null
    private var engagedCallType: String? = null
    /**
     * Unlike the other string fields, these start as "", but clearCallData sets them to null.
     * getRoomId and getGroupId return "" in both cases.
     */
    private var roomId: String? = ""
    private var groupId: String? = ""
    /**
     * Grown by checkAndAddInvitedUserListBasedOnSize. When it was empty, it takes the caller's
     * list by reference, so after setOutgoingInvitedUsersList it can be the same object as
     * outgoingInvitedUsersList, and a change through one shows in the other.
     */
    private var invitedUsersList: ArrayList<String>? = null
    private var outgoingInvitedUsersList: ArrayList<String>? = null
    /**
     * Set only by makeGroupCall, which stores the caller's list, and by clearCallData, which
     * clears it.
     */
    private var outgoingCallUserList: ArrayList<String>? = null
    /**
     * 0 until setCallStartTime is called; clearCallData puts it back to 0.
     */
    private var callStartTime = 0L
    /**
     * Held as the raw string given to setIsCallStarted, not as a flag.
     */
    private var callStarted: String? = null
    private var callConnected: Boolean = false
    private var callAttended: Boolean = false
    private var onGoingVideoCall: Boolean = false
    private var addUsersToTheCall: Boolean = false
    private var onGoingAudioCall: Boolean = false
    private var callOnHold: Boolean = false
    private var inComingConversionRequest: Boolean = false
    private var outgoingConversionRequest: Boolean = false
    private var onVideoCall: Boolean = false
    private var audioMuted = false
    private var videoMuted = false
    private var pipMode = false
    /**
     * Cached jid of the local user; getLocalUserJid fills it from CallManager while it is empty.
     */
    private var localUserJid: String = ""
    private var currentUserConnectedToSignalServer = false
    private var currentUserConnectedToJanusServer = false
    /**
     * Kept free of duplicates by addUserToReconnectingUserList; clearCallData empties it.
     */
    private var reconnectingUserList = ArrayList<String>()
    private var localUserInReconnectionState = false
    private var localUserConnectedFirst = false
    /**
     * Starts as GOOD, and clearCallData resets it to GOOD.
     */
    private var currentUserConnectionQuality = ConnectionQuality.GOOD
    /**
     * clearSocketDetails resets these two ids, but clearCallData does not touch them.
     */
    private var localUserSocketId: String? = null
    private var localUserOldSocketId: String? = null
    /**
     * Starts as an empty array, but setCallMetaData accepts null, so readers must handle both
     * cases.
     */
    private var callMetaDataArray: Array<CallMetaData>? = arrayOf()
    /**
     * Display names keyed by user id, with an initial capacity of 8; putUserName and getUserName
     * use it, and clearCallData empties it.
     */
    private val userNames = ConcurrentHashMap<String, String>(8)
    private var callLink = ""
    /**
     * isCallLinkBehaviourMeet tests this string for the substring "meet".
     */
    private var callLinkBehaviour = ""
    /**
     * The three link fields survive clearCallData while CallManager reports a join via link in
     * progress.
     */
    private var callJoinedViaLink = false
    /**
     * Not reset by clearCallData; it keeps its value across calls until setCallsTabToBeShown
     * changes it.
     */
    private var callsTabToBeShown = false
    private var callAgain = false

    /**
     * Merges an incoming list into invitedUsersList. If the current list is null or empty, the
     * incoming list object is adopted as it is. Otherwise each incoming jid is appended when it is
     * not yet in the list and, unless the invite came from the message list, when it does not
     * contain the caller jid. Example: current [a], incoming [a, b, c], caller jid c, not from the
     * message list: a is already present, c matches the caller, so the result is [a, b].
     */
    private fun checkAndAddInvitedUserListBasedOnSize(
        invitedUserList: ArrayList<String>,
        isInvitedFromMessageList: Boolean = false
    ) {
        CallLogger.callLog(TAG, " #callflow   setInvitedUsersList mInvitedUsersList initial: $invitedUsersList")
        CallLogger.callLog(TAG, " #callflow   setInvitedUsersList  invitedUsersList: $invitedUserList")
        if (invitedUsersList.isNullOrEmpty()) {
            invitedUsersList = invitedUserList
        } else {
            if (invitedUsersList?.isNotEmpty() == true) {
                for (i in invitedUserList.indices) {
                    CallLogger.callLog(TAG, " #callflow   setInvitedUsersList userJid: ${invitedUserList[i]}")
                    // True when the jid is absent from invitedUsersList. Only absent jids are
                    // added, so a jid repeated in the incoming list is added once.
                    val isUserAlreadyPresentInInvitedList = !invitedUsersList!!.contains(invitedUserList[i])
                    val isInvitedUserNotCaller = if(isInvitedFromMessageList){
                        true
                    } else{
                        // Uses a substring test, so any jid whose text includes the caller jid is
                        // also skipped.
                        !invitedUserList[i].contains(getCallerJid())
                    }
                    CallLogger.callLog(TAG, " #callflow   checkAndAddInvitedUserListBasedOnSize isUserAlreadyPresentInInvitedList: $isUserAlreadyPresentInInvitedList")
                    CallLogger.callLog(TAG, " #callflow   checkAndAddInvitedUserListBasedOnSize adding user isInvitedUserNotCaller: $isInvitedUserNotCaller")
                    if (isUserAlreadyPresentInInvitedList && isInvitedUserNotCaller) {
                        val userJid = invitedUserList[i]
                        CallLogger.callLog(TAG, " #callflow   checkAndAddInvitedUserListBasedOnSize adding user $userJid")
                        invitedUsersList!!.add(userJid)
                    }
                }
            }
        }

        CallLogger.callLog(TAG, " #callflow   checkAndAddInvitedUserListBasedOnSize mInvitedUsersList: $invitedUsersList")
    }

    /**
     * A non-null list is merged through checkAndAddInvitedUserListBasedOnSize. Passing null is the
     * only way to reset the list: a non-null empty list merges nothing into a non-empty list.
     */
    fun setInvitedUsersList(inviteUserList: ArrayList<String>?, isFromMessageList: Boolean = false) {
        inviteUserList?.forEachIndexed { _, userDetails ->
            CallLogger.callLog(TAG, " #callflow   setInvitedUsersList userJid Invited $userDetails" + "isFromInvite: $isFromMessageList")
        }
        if (inviteUserList != null) {
            checkAndAddInvitedUserListBasedOnSize(inviteUserList,isFromMessageList)
        } else {
            // inviteUserList is null here, so this clears the invited list.
            invitedUsersList = inviteUserList
        }
        CallLogger.callLog(TAG, " #callflow   setInvitedUsersList:$invitedUsersList")
    }

    @JvmStatic
    fun setActualCallType(type: String?) {
        this.actualCallType = type
    }

    fun setCallDirection(direction: String?) {
        Logger.i(TAG, "set call direction :$direction")
        this.callDirection = direction
    }

    fun setCallMode(mode: String?) {
        this.callMode = mode
    }

    fun setCallerJid(callerJid: String?) {
        this.callerJid = callerJid
    }

    @JvmStatic
    fun setCallType(callType: String?) {
        Logger.i(TAG, "setCallType :$callType")
        this.callType = callType
    }

    @JvmStatic
    fun setEngagedCallType(engagedCallType: String?) {
        CallLogger.callLog(TAG, " #callflow  setEngagedCallType-->$engagedCallType")
        this.engagedCallType = engagedCallType
    }

    fun setRoomId(roomId: String?) {
        CallLogger.callLog(TAG, " #callflow  setRoomId: $roomId")
        this.roomId = roomId
    }

    fun setGroupId(groupId: String?) {
        this.groupId = groupId
    }

    /**
     * Stores the given list by reference, with no copy.
     */
    private fun setOutgoingCallUserList(users: ArrayList<String>?) {
        outgoingCallUserList = users
    }

    /**
     * Replaces the outgoing list by reference and then merges that same list into
     * invitedUsersList, so one call updates both. Passing null clears both lists.
     */
    fun setOutgoingInvitedUsersList(inviteUserList: ArrayList<String>?, isFromMessageList: Boolean = false) {
        inviteUserList?.forEachIndexed { _, userDetails ->
            CallLogger.callLog(TAG, " #callflow    setOutgoingInvitedUsersList: $userDetails")
        }
        outgoingInvitedUsersList = inviteUserList
        setInvitedUsersList(outgoingInvitedUsersList,isFromMessageList)
    }

    /**
     * Removes the jid from both lists. ArrayList.remove drops only the first matching entry. When
     * the two fields hold the same object, the first removal already satisfies the second check,
     * which then finds nothing.
     */
    fun removeUserFromInvitedUserList(userId: String) {
        if(outgoingInvitedUsersList != null && outgoingInvitedUsersList!!.contains(userId)) {
            CallLogger.callLog(TAG, " #callflow    removeUserFromOutgoingInvitedUserList: $userId")
            outgoingInvitedUsersList!!.remove(userId)
        }
        if(invitedUsersList != null && invitedUsersList!!.contains(userId)) {
            CallLogger.callLog(TAG, " #callflow    removeUserFromOutgoingInvitedUserList: $userId")
            invitedUsersList!!.remove(userId)
        }
    }

    fun setCallStartTime(startTime: Long) {
        callStartTime = startTime
    }

    @JvmStatic
    fun setIsCallStarted(started: String?) {
        callStarted = started
    }

    /**
     * Connecting raises the close threshold from 3 to 4, so one more closed event is needed before
     * the close listener fires. Passing false leaves the threshold alone; only resetClosedCounts
     * lowers it back to 3.
     */
    fun setIsCallConnected(callConnected: Boolean) {
        Logger.d(TAG, "isCallConnected: $callConnected")
        this.callConnected = callConnected
        if (callConnected) {
            neededClosedCount = 4
        }
    }

    fun setIsCallAttended(callAttended: Boolean) {
        Logger.d(TAG, "isCallAttended: $callAttended")
        this.callAttended = callAttended
    }

    @JvmStatic
    fun setIsOnGoingVideoCall(onGoingVideoCall: Boolean) {
        Logger.d(TAG, "isOnGoingVideoCall: $onGoingVideoCall")
        this.onGoingVideoCall = onGoingVideoCall
    }

    @JvmStatic
    fun setIsOnGoingAudioCall(onGoingAudioCall: Boolean) {
        CallLogger.callLog(TAG, " #callsametime  SET OUT GOING CALL METHOD-->${onGoingAudioCall}")
        Logger.d(TAG, "isOnGoingAudioCall: $onGoingAudioCall")
        this.onGoingAudioCall = onGoingAudioCall
    }

    @JvmStatic
    fun setIsCallAgain(isCallAgain: Boolean) {
        this.callAgain = isCallAgain
    }

    @JvmStatic
    fun setCallOnHold(callOnHold: Boolean) {
        Logger.d(TAG, "setCallOnHold: $callOnHold")
        this.callOnHold = callOnHold
    }

    @JvmStatic
    fun setInComingConversionRequest(request: Boolean) {
        this.inComingConversionRequest = request
    }

    @JvmStatic
    fun setOutgoingConversionRequest(request: Boolean) {
        this.outgoingConversionRequest = request
    }

    @JvmStatic
    fun setIsOnVideoCall(isOn: Boolean) {
        this.onVideoCall = isOn
    }

    /**
     * Each string getter below maps a null field to "", so callers never receive null from them.
     */
    @JvmStatic
    fun getCallDirection(): String {
        Logger.i(TAG, "call direction :$callDirection")
        return callDirection ?: ""
    }

    @JvmStatic
    fun getCallMode(): String {
        return callMode ?: ""
    }

    fun getCallerJid(): String {
        return callerJid ?: ""
    }

    @JvmStatic
    fun getCallType(): String {
        return callType ?: ""
    }

    @JvmStatic
    fun getActualCallType(): String {
        return actualCallType ?: ""
    }

    @JvmStatic
    fun getEngagedCallType(): String {
        return engagedCallType ?: ""
    }

    fun getRoomId(): String {
        Logger.d(TAG, " #avcall   getRoomId: $roomId")
        return roomId ?: ""
    }

    fun getGroupId(): String {
        return groupId ?: ""
    }

    /**
     * When the field is null, this returns a fresh empty list, and anything added to that list is
     * not stored.
     */
    fun getOutgoingInvitedUsersList(): ArrayList<String> {
        outgoingInvitedUsersList?.forEachIndexed { _, userDetails ->
            CallLogger.callLog(TAG, " #callflow    getOutgoingInvitedUsersList: $userDetails")
        }
        return outgoingInvitedUsersList ?: ArrayList()
    }

    fun getInvitedUsersList(): ArrayList<String> {
        invitedUsersList?.forEachIndexed { _, userDetails ->
            CallLogger.callLog(TAG, " #callflow   getInvitedUsersList: $userDetails")
        }
        return invitedUsersList ?: ArrayList()
    }

    /**
     * Returns the list stored by makeGroupCall, or a new empty list when none is stored.
     */
    internal fun getOutgoingCallUserList(): ArrayList<String> {
        return outgoingCallUserList ?: ArrayList()
    }

    fun getCallStartTime(): Long {
        return callStartTime
    }

    fun getIsCallStarted(): String? {
        return callStarted
    }

    @JvmStatic
    fun isCallConnected(): Boolean {
        Logger.d(TAG, "isCallConnected: $callConnected")
        return callConnected
    }

    @JvmStatic
    fun isCallAttended(): Boolean {
        Logger.d(TAG, "isCallAttended: $callAttended")
        return callAttended
    }

    @JvmStatic
    fun isOnGoingVideoCall(): Boolean {
        Logger.d(TAG, "isOnGoingVideoCall: $onGoingVideoCall")
        return onGoingVideoCall
    }

    @JvmStatic
    fun isOnGoingAudioCall(): Boolean {
        Logger.d(TAG, "isOnGoingAudioCall: $onGoingAudioCall")
        return onGoingAudioCall
    }

    @JvmStatic
    fun getIsCallAgain(): Boolean {
        return callAgain
    }

    @JvmStatic
    fun isCallOnHold(): Boolean {
        Logger.d(TAG, "isCallOnHold: $callOnHold")
        return callOnHold
    }

    @JvmStatic
    internal fun isCallConversionRequestAvailable(): Boolean {
        return inComingConversionRequest
    }

    @JvmStatic
    internal fun isOutgoingConversionRequestAvailable(): Boolean {
        return outgoingConversionRequest
    }

    @JvmStatic
    fun isOnVideoCall(): Boolean {
        return onVideoCall
    }

    /**
     * Counts remote participants whose status is not "Disconnected". Fewer than two, including
     * none, counts as one-to-one. Example: A "Connected" and B "Disconnected" gives a count of 1,
     * so the result is true.
     */
    fun isOneToOneCall(): Boolean {
        return getAvailableCallUsersList().size < 2
    }

    fun isOneToOneAudioCall(): Boolean {
        // Also needs callType to equal "audio"; an unset type reads as "" and gives false.
        return isOneToOneCall() && getCallType() == "audio"
    }

    /**
     * The local user has an audio or video call going.
     */
    fun isUserInCall(): Boolean {
        return isOnGoingAudioCall() || isOnGoingVideoCall()
    }

    /**
     * No call is going, or the current one is being disconnected.
     */
    fun isCallEnded(): Boolean {
        return !isUserInCall() || CallManager.isCallDisconnectingInProgress()
    }

    /**
     * A meet-link call waits in the room for others to join; nobody is rung.
     */
    fun isCallStandByState(): Boolean {
        return isCallLinkBehaviourMeet()
    }

    /**
     * A jid counts as a participant exactly when CallParticipantUtils returns an entry for it,
     * whatever that entry's status.
     */
    fun isCallParticipant(userJid: String): Boolean {
        return CallParticipantUtils.getRemoteParticipant(userJid) != null
    }

    /**
     * The new participant takes the current onVideoCall flag and the local jid at the moment of
     * the call.
     */
    fun addCallParticipant(userJid: String) {
        CallParticipantUtils.addParticipants(arrayListOf(userJid), isOnVideoCall(), getLocalUserJid())
    }

    @JvmStatic
    fun isReconnecting(): Boolean {
        // Reads the local user's own entry in the participant list. With no such entry,
        // getCallStatus returns "" and this gives false.
        return getCallStatus(getLocalUserJid()) == "Reconnecting"
    }

    /**
     * Returns every remote jid that is not null or empty and is not the local user, whatever its
     * status, including "Disconnected".
     */
    fun getCallUsersList(): ArrayList<String> {
        val usersList = ArrayList<String>()
        val iterator = CallParticipantUtils.participants.iterator()
        while (iterator.hasNext()) {
            val participant = iterator.next()
            if (!participant.remoteUserJId.isNullOrEmpty() && participant.remoteUserJId != getLocalUserJid()) {
                Logger.d(TAG, " #avcall   getCallUsersList: ${participant.remoteUserJId}")
                usersList.add(participant.remoteUserJId!!)
            }
        }
        return usersList
    }

    fun getCallConnectedUsersList(): ArrayList<String> {
        val availableUsers = ArrayList<String>()
        val iterator = CallParticipantUtils.participants.iterator()
        while (iterator.hasNext()) {
            val participant = iterator.next()
            // These six statuses count as present in the call. The same set is used by
            // getUserAvailableForReconnection and isRemoteHangUpAvailable, and the two timeout
            // lists exclude exactly this set.
            if (participant.remoteUserJId != getLocalUserJid() && (participant.remoteCallStatus == "Connected" || participant.remoteCallStatus == "Reconnecting" || participant.remoteCallStatus == "Connecting" || participant.remoteCallStatus == "Reconnected" || participant.remoteCallStatus == "Call on hold" || participant.remoteCallStatus == "ON_RESUME")) {
                availableUsers.add(participant.remoteUserJId!!)
            }
        }
        return availableUsers
    }

    /**
     * Only participants whose status is exactly "Ringing"; the local user is skipped.
     */
    fun getRingingStatusUserList(): ArrayList<String> {
        val availableUsers = ArrayList<String>()
        val iterator = CallParticipantUtils.participants.iterator()
        while (iterator.hasNext()) {
            val participant = iterator.next()
            if (participant.remoteUserJId != getLocalUserJid() && participant.remoteCallStatus == "Ringing") {
                availableUsers.add(participant.remoteUserJId!!)
            }
        }
        return availableUsers
    }

    /**
     * Returns remote participants whose status is anything but "Disconnected". If the scan throws,
     * the error is logged and the users gathered up to that point are returned.
     */
    fun getAvailableCallUsersList(): ArrayList<String> {
        val availableUsers = ArrayList<String>()
        try {
            val iterator = CallParticipantUtils.participants.iterator()
            while (iterator.hasNext()) {
                val participant = iterator.next()
                if (participant.remoteUserJId != getLocalUserJid() && participant.remoteCallStatus != "Disconnected") {
                    availableUsers.add(participant.remoteUserJId!!)
                }
            }
        } catch (e: Exception){
            Logger.e(TAG, " #avcall  exception while getAvailableCallUsersList Call Participants: ${e.message}")
        }
        return availableUsers
    }

    /**
     * Collects remote participants that are not in the invited list and whose status is outside
     * the six present statuses, such as "Ringing", "Calling..." or "Disconnected". Example: A
     * "Ringing", B "Connected" and C "Ringing" but invited gives [A]. getInvitedUsersList is
     * called once per participant and logs its whole list each time.
     */
    fun getTimeOutUsersList(): ArrayList<String> {
        val timeOutUsers = ArrayList<String>()
        val iterator = CallParticipantUtils.participants.iterator()
        while (iterator.hasNext()) {
            val participant = iterator.next()
            if (participant.remoteUserJId != getLocalUserJid() && !getInvitedUsersList().contains(participant.remoteUserJId) && participant.remoteCallStatus != "Connected"
                && participant.remoteCallStatus != "Reconnecting"
                && participant.remoteCallStatus != "Reconnected" && participant.remoteCallStatus != "Call on hold" && participant.remoteCallStatus != "ON_RESUME"
                && participant.remoteCallStatus != "Connecting"
            ) {
                timeOutUsers.add(participant.remoteUserJId!!)
            }
        }
        return timeOutUsers
    }

    /**
     * Same status rule as getTimeOutUsersList but without the invited-list filter, so invited
     * users who are not yet connected are included.
     */
    fun getInviteTimeOutUsersList(): ArrayList<String> {
        val timeOutUsers = ArrayList<String>()
        val iterator = CallParticipantUtils.participants.iterator()
        while (iterator.hasNext()) {
            val participant = iterator.next()
            if (participant.remoteUserJId != getLocalUserJid() && participant.remoteCallStatus != "Connected"
                && participant.remoteCallStatus != "Reconnecting"
                && participant.remoteCallStatus != "Reconnected" && participant.remoteCallStatus != "Call on hold" && participant.remoteCallStatus != "ON_RESUME"
                && participant.remoteCallStatus != "Connecting"
            ) {
                Logger.d(TAG, "#callflow getInviteTimeOutUsersList: " + "remoteUserJId:" + participant.remoteUserJId + " remoteCallStatus:" + participant.remoteCallStatus)
                timeOutUsers.add(participant.remoteUserJId!!)
            }
        }
        return timeOutUsers
    }

    /**
     * Returns "" both for an unknown jid and for a participant whose status is null.
     */
    @JvmStatic
    fun getCallStatus(userJid: String?): String {
        val remoteParticipant = CallParticipantUtils.getRemoteParticipant(userJid)
        Logger.d(TAG, " #avcall  #getCallStatus for $userJid")
        return if (remoteParticipant != null) {
            remoteParticipant.remoteCallStatus ?: emptyString()
        } else {
            emptyString()
        }
    }

    fun setRemoteCallerDevice(userJid: String, callerDevice: String) {
        CallParticipantUtils.setRemoteCallerDevice(userJid, callerDevice)
    }

    fun getRemoteCallerDevice(userJid: String): String {
        return CallParticipantUtils.getRemoteParticipant(userJid)?.remoteCallerDevice ?: ""
    }

    @JvmStatic
    fun setCallStatus(userJid: String, callStatus: String) {
        CallLogger.callLog(TAG, " #callflow  setCallStatus() jid:$userJid, CallStatus:$callStatus")
        CallParticipantUtils.setCallStatus(userJid, callStatus)
    }

    @JvmStatic
    fun setRemoteAudioMuted(userJid: String, muted: Boolean) {
        CallParticipantUtils.setRemoteAudioMuted(userJid, muted)
    }

    @JvmStatic
    fun setRemoteVideoMuted(userJid: String, muted: Boolean) {
        CallParticipantUtils.setRemoteVideoMuted(userJid, muted)
    }

    @JvmStatic
    fun setRemoteVideoPaused(userJid: String, paused: Boolean) {
        CallParticipantUtils.setRemoteVideoPaused(userJid, paused)
    }

    fun isAudioMuted(): Boolean {
        return audioMuted
    }

    fun setAudioMuted(audioMuted: Boolean) {
        this.audioMuted = audioMuted
    }

    fun isVideoMuted(): Boolean {
        return videoMuted
    }

    fun setVideoMuted(videoMuted: Boolean) {
        this.videoMuted = videoMuted
    }

    fun getPIPMode(): Boolean {
        return pipMode
    }

    fun setPIPMode(isActive: Boolean) {
        pipMode = isActive
    }

    /**
     * Returns false for an unknown jid and true for a participant in a status outside the six
     * present ones. For a present participant, the result depends on the device: true when no
     * device is stored or the stored device equals callerDevice. Example: stored "web", hangup
     * from "mobile" while "Connected" gives false.
     */
    fun isRemoteHangUpAvailable(jid: String, callerDevice: String): Boolean {
        Logger.d(TAG, " #avcall  Hangup available : Remote Hangup")
        val remoteParticipant = CallParticipantUtils.getRemoteParticipant(jid)
        if (remoteParticipant != null) {
            Logger.d(TAG, " #avcall  Hangup available : Remote Hangup remoteParticipant remoteCallStatus:${remoteParticipant.remoteCallStatus}")
            if (remoteParticipant.remoteCallStatus == "Connected"
                || remoteParticipant.remoteCallStatus == "Reconnected"
                || remoteParticipant.remoteCallStatus == "Reconnecting"
                || remoteParticipant.remoteCallStatus == "Call on hold"
                || remoteParticipant.remoteCallStatus == "ON_RESUME"
                || remoteParticipant.remoteCallStatus == "Connecting"
            ) {
                // Equals: stored device is blank, or equal to callerDevice.
                return !(!remoteParticipant.remoteCallerDevice.isNullOrBlank() && remoteParticipant.remoteCallerDevice != callerDevice)
            }
            return true
        }
        return false
    }

    internal fun setUserConnectedToSignalServer(status: Boolean) {
        currentUserConnectedToSignalServer = status
    }

    fun getIsCurrentUserConnectedToSignalServer(): Boolean {
        return currentUserConnectedToSignalServer
    }

    internal fun setUserConnectedToJanusServer(isCurrentUserConnectedToJanusServer: Boolean) {
        this.currentUserConnectedToJanusServer = isCurrentUserConnectedToJanusServer
    }

    fun getIsCurrentUserConnectedToJanusServer(): Boolean {
        return currentUserConnectedToJanusServer
    }

    /**
     * True for the six present statuses; an unknown jid reads as "" and gives false.
     */
    @JvmStatic
    fun getUserAvailableForReconnection(userJid: String): Boolean {
        val callStatus =  CallParticipantUtils.getRemoteParticipant(userJid)?.remoteCallStatus?:""
        Logger.d(TAG, " #avcall   getUserAvailableForReconnection() jid:$userJid, CallStatus:$callStatus")
        return callStatus == "Connected"
                || callStatus == "Reconnecting"
                || callStatus == "Connecting"
                || callStatus == "Reconnected"
                || callStatus == "Call on hold"
                || callStatus == "ON_RESUME"
    }

    @JvmStatic
    fun getUserConnectedInCall(userJid: String): Boolean {
        val callStatus =  CallParticipantUtils.getRemoteParticipant(userJid)?.remoteCallStatus?:""
        Logger.d(TAG, " #avcall   getUserConnectedInCall() jid:$userJid, CallStatus:$callStatus")
        // Narrower than getUserAvailableForReconnection: only "Connected" and "Reconnected" count.
        return callStatus == "Connected" || callStatus == "Reconnected"
    }

    internal fun setLocalUserInReconnectionState(status: Boolean) {
        localUserInReconnectionState = status
    }

    fun getLocalUserInReconnectionState(): Boolean {
        return localUserInReconnectionState
    }

    fun setLocalUserConnectedFirst(status: Boolean) {
        localUserConnectedFirst = status
    }

    fun getLocalUserConnectedFirst(): Boolean {
        return localUserConnectedFirst
    }

    /**
     * Adds the jid only when absent, so the list stays free of duplicates.
     */
    internal fun addUserToReconnectingUserList(userJid: String) {
        Logger.d("JanusClient", " #avcall   #joinCall  addUserToReconnectingUserList: RECONNECTING userJid:$userJid")
        if (!reconnectingUserList.contains(userJid)) {
            reconnectingUserList.add(userJid)
        } else {
            Logger.d("JanusClient", " #avcall   #joinCall  user already in list RECONNECTING userJid:$userJid")
        }
    }

    /**
     * Removes the jid when it is in the list; a missing jid is only logged.
     */
    internal fun removeUserFromReconnectingUserList(userJid: String) {
        Logger.d("JanusClient", " #avcall   #joinCall   removeUserFromReconnectingUserList: RECONNECTING userJid:$userJid")
        if (reconnectingUserList.contains(userJid)) {
            reconnectingUserList.remove(userJid)
        } else {
            Logger.d("JanusClient", " #avcall   #joinCall  user not in list userJid:$userJid")
        }
    }

    internal fun isUserInReconnectingList(userJid: String): Boolean {
        val isUserInReconnectingList = reconnectingUserList.contains(userJid)
        Logger.d("JanusClient", " #avcall   #joinCall  isUserInReconnectingList userJid:$userJid status: $isUserInReconnectingList")
        return isUserInReconnectingList
    }

    private fun clearLocalUserJid() {
        localUserJid = ""
    }

    /**
     * Fetches the id lazily and caches it. clearCallData empties the cache, so the next call asks
     * CallManager again. While CallManager returns an empty id, each call asks again.
     */
    @JvmStatic
    fun getLocalUserJid(): String {
        if (localUserJid.isEmpty()) {
            localUserJid = CallManager.getCurrentUserId()
        }
        return localUserJid
    }

    fun getLocalUserSocketId(): String {
        return localUserSocketId ?: ""
    }

    fun setLocalUserSocketId(socketId: String?) {
        localUserSocketId = socketId
    }

    fun getLocalUserOldSocketId(): String {
        return localUserOldSocketId ?: ""
    }

    fun setLocalUserOldSocketId(socketId: String?) {
        localUserOldSocketId = socketId
    }

    /**
     * Resets the socket ids and both server-connection flags. clearCallData does not call this, so
     * the two are reset independently.
     */
    fun clearSocketDetails() {
        setLocalUserSocketId("")
        setLocalUserOldSocketId("")
        setUserConnectedToJanusServer(false)
        setUserConnectedToSignalServer(false)
    }

    /**
     * Resets per-call state through the setters, so their logging runs too. It does not touch the
     * closed counts, the close listener, callsTabToBeShown, the socket fields or the participant
     * list. meetBehavior is applied only in the branch where link data is reset.
     */
    fun clearCallData(meetBehavior : String = "") {
        Logger.d(TAG, "clearing call data")
        setAudioMuted(false)
        setVideoMuted(false)
        setCallOnHold(false)
        setIsOnGoingVideoCall(false)
        setIsOnGoingAudioCall(false)
        setIsCallConnected(false)
        setIsCallAttended(false)
        setIsCallAgain(false)
        setIsAddUsersToTheCall(false)
        setPIPMode(false)
        setCallDirection(null)
        setCallMode(null)
        setCallerJid(null)
        setCallType(null)
        setActualCallType(null)
        setEngagedCallType(null)
        setRoomId(null)
        setGroupId(null)
        // setOutgoingInvitedUsersList(null) on the next line clears the invited list a second
        // time, through setInvitedUsersList.
        setInvitedUsersList(null)
        setOutgoingInvitedUsersList(null)
        setOutgoingCallUserList(null)
        setIsCallStarted(null)
        clearLocalUserJid()
        setIsOnVideoCall(false)
        setInComingConversionRequest(false)
        setOutgoingConversionRequest(false)
        userNames.clear()
        setCallStartTime(0)
        reconnectingUserList.clear()
        setLocalUserInReconnectionState(false)
        setLocalUserConnectedFirst(false)
        setCurrentUserConnectionQuality(ConnectionQuality.GOOD)
        setCallMetaData(arrayOf())
        // Link data is reset only when CallManager reports no join via link in progress; otherwise
        // the link, its behaviour and the joined-via-link flag are kept.
        if (!CallManager.isOnJoinCallViaLink()) {
            Logger.d(TAG, "Not clearing call link data")
            setCallJoinedViaLink(false)
            setCallLink("")
            setCallLinkBehaviour(meetBehavior)
        }
    }

    /**
     * getCallMetaDataAsString is called only for its log line; its return value is discarded.
     */
    internal fun setCallMetaData(metaDataArray: Array<CallMetaData>?) {
        LogMessage.d(TAG, "#callflow setCallMetaDataList $metaDataArray")
        callMetaDataArray = metaDataArray
        getCallMetaDataAsString()
    }

    fun getCallMetaData(): Array<CallMetaData>? {
        return callMetaDataArray
    }

    /**
     * A null or empty array gives ""; otherwise the text comes from
     * CallMetaDataUtils.convertMetaDataArray.
     */
    fun getCallMetaDataAsString(): String {
        var callMetaDataAsString = ""
        if (!getCallMetaData().isNullOrEmpty()) {
            callMetaDataAsString = CallMetaDataUtils.convertMetaDataArray(getCallMetaData())
        }
        CallLogger.callLog(TAG, " #callflow  getCallMetaDataAsString callMetaDataAsString: $callMetaDataAsString")
        return callMetaDataAsString
    }

    /**
     * True only when the converted string is longer than two characters; a null or empty array
     * gives "" and so false.
     */
    fun isValidMetaData(): Boolean {
        return getCallMetaDataAsString().length > 2
    }

    fun setCallLinkBehaviour(callLinkBehaviour: String) {
        CallLogger.callLog(TAG, " #callflow  setCallLinkBehaviour:$callLinkBehaviour ")
        GroupCallUtils.callLinkBehaviour = callLinkBehaviour
    }

    fun getCallLinkBehaviour(): String {
        Logger.d(TAG, " #avcall   #joinCall  getCallLinkBehaviour:$callLinkBehaviour ")
        return callLinkBehaviour
    }

    /**
     * A case-sensitive substring test, so any behaviour text containing "meet" counts.
     */
    fun isCallLinkBehaviourMeet(): Boolean {
        return getCallLinkBehaviour().contains("meet")
    }

    fun setCallLink(callLinK: String) {
        CallLogger.callLog(TAG, " #callflow  setCallLink:$callLinK ")
        callLink = callLinK
    }

    fun getCallLink(): String {
        Logger.d(TAG, " #avcall   #joinCall  getCallLink:$callLink ")
        return callLink
    }

    fun setCallJoinedViaLink(value: Boolean) {
        CallLogger.callLog(TAG, " #callflow  setCallJoinedViaLink:$value ")
        this.callJoinedViaLink = value
    }

    fun isCallJoinedViaLink(): Boolean {
        Logger.d(TAG, " #avcall   #joinCall  isCallJoinedViaLink:$callJoinedViaLink ")
        return callJoinedViaLink
    }

    /**
     * Reads the "profile_name" preference and returns it, or "" when it is empty.
     */
    @JvmStatic
    internal fun getUserProfileName(): String {
        return if (Prefs.getString("profile_name").isEmpty()) {
            ""
        } else Prefs.getString("profile_name")
    }

    @JvmStatic
    fun isActivityDestroyed(activity: Activity): Boolean {
        return activity.isDestroyed
    }

    /**
     * Sets one-to-one outgoing state in order before starting the service, so it is in place when
     * the service reads it. withVideo equal to "audio" sets the ongoing-audio flag; any other
     * value sets the ongoing-video flag. callType and outgoingCallUserList are not set here.
     */
    internal fun makeCall(
        callerJid : String,
        endUserJid: ArrayList<String>,
        withVideo: String,
        metaData: Array<CallMetaData>? = arrayOf(),
    ) {
        Logger.v(TAG, " #avcall   makeCall()")
        CallLogger.callLog(TAG, " #callflow   makeCall() callerJid:$callerJid endUserJid:$endUserJid callType:$withVideo")
        setGroupId("")
        setCallMode("onetoone")
        setCallerJid(callerJid)
        setCallDirection("outgoing_call")
        setCallMetaData(metaData)
        if (withVideo == "audio") {
            CallLogger.callLog(TAG, " #callsametime   makeCall() OUT GOING CALL SET TRUE DONE-->")
            setIsOnGoingAudioCall(true)
        } else {
            setIsOnGoingVideoCall(true)
        }
        // Uses the context held by CallManager and passes "" as the group id, matching the group
        // id cleared above.
        WebRtcCallService.startOutgoingCall(CallManager.applicationContext, endUserJid, withVideo, "", callerJid, "onetoone")
    }


    /**
     * Like makeCall, but in one-to-many mode: the caller jid is the current user from CallManager,
     * and userList is kept by reference as the outgoing call user list. The add-users flag is
     * cleared only after the service has been asked to start the call.
     */
    @JvmStatic
    fun makeGroupCall(
        context: Context,
        callType: String,
        userList: ArrayList<String>,
        groupId: String,
        metaData: Array<CallMetaData>? = arrayOf(),
    ) {
        CallLogger.callLog(TAG, " #callflow   makeGroupCall() userList:$userList groupId:$groupId")
        setGroupId(groupId)
        setCallMode("onetomany")
        setCallerJid(CallManager.getCurrentUserId())
        setCallDirection("outgoing_call")
        setCallMetaData(metaData)
        setOutgoingCallUserList(userList)
        if (callType == "audio") {
            setIsOnGoingAudioCall(true)
        } else {
            setIsOnGoingVideoCall(true)
        }
        WebRtcCallService.startOutgoingCall(context, userList, callType, groupId, CallManager.getCurrentUserId(),
            "onetomany"
        )
        setIsAddUsersToTheCall(false)
    }


    fun isCallsTabToBeShown(): Boolean {
        return callsTabToBeShown
    }

    fun setCallsTabToBeShown(status : Boolean) {
        callsTabToBeShown = status
    }

    /**
     * True only when the device has secure credentials and the keyguard is currently locked. A
     * missing keyguard service or any exception gives false.
     */
    fun isDeviceLockAndAuthenticated(context: Context): Boolean {
        try {
            val mKeyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
            if (mKeyguardManager != null) {
                val securelyLocked = mKeyguardManager.isDeviceSecure && mKeyguardManager.isKeyguardLocked
                if (securelyLocked) {
                    LogMessage.d("LockStatus", "Device is locked with authentication")
                    return true
                } else {
                    LogMessage.d("LockStatus", "Device is locked without authentication")
                }
            }
        } catch (e: Exception) {
            LogMessage.d("LockStatus", e.toString())
        }
        return false
    }
    /**
     * True when every remote participant is "Calling..." or "Ringing"; also true when there are no
     * remote participants. Any other status, including "Disconnected", makes it false.
     */
    fun isFirstUserConnecting(): Boolean {
        val iterator = CallParticipantUtils.participants.iterator()
        while (iterator.hasNext()) {
            val participant = iterator.next()
            if (participant.remoteUserJId != getLocalUserJid() && participant.remoteCallStatus
                != "Calling..." && participant.remoteCallStatus != "Ringing") {
                return false
            }
        }
        return true
    }

    /**
     * True when no remote participant has a status other than "Disconnected". The list is built
     * twice: once for the log line and once for the result.
     */
    fun isSingleUserInCall(): Boolean{
        LogMessage.d(TAG, "#callUI  isSingleUserInCall ${getAvailableCallUsersList().size}")
        return getAvailableCallUsersList().size == 0
    }

    /**
     * Restores the starting threshold of 3 and zeroes the count. The observer sees the zero, and
     * since 0 is not the threshold, the listener is not called.
     */
    @Synchronized
    fun resetClosedCounts() {
        closedCount = 0
        neededClosedCount = 3
    }

    @Synchronized
    fun incrementClosedCount() {
        Logger.i(TAG, " #avcall  incrementClosedCount")
        closedCount++
    }

    /**
     * A single-method interface, so callers can pass a lambda.
     */
    fun interface CloseListener {
        fun onClosed()
    }

    /**
     * Replaces any earlier listener; passing null stops close notifications.
     */
    fun setCloseListener(listener: CloseListener?) {
        this.closeListener = listener
    }

    /**
     * Threshold compared by the closedCount observer: 3 after resetClosedCounts, and 4 once
     * setIsCallConnected(true) runs.
     */
    private var neededClosedCount = 3

    private var closeListener: CloseListener? = null

    /**
     * The observer runs after every assignment, including an assignment of an unchanged value.
     */
    private var closedCount by Delegates.observable(0) { _, old, new ->
        Logger.i(TAG, "closedCount $old -> $new")
        // Equality, not "at least", so the listener fires once per crossing and not again on later
        // increments.
        if (new == neededClosedCount) {
            Logger.i(TAG, " #avcall  disconnectCall() because of  $neededClosedCount closed")
            closeListener?.onClosed()
        }
    }

    @JvmStatic
    fun setIsAddUsersToTheCall(addUsersToTheCall: Boolean) {
        Logger.d(TAG, " #avcall   #joinCall  setIsAddUsersToTheCall: $addUsersToTheCall")
        this.addUsersToTheCall = addUsersToTheCall
    }

    @JvmStatic
    fun isAddUsersToTheCall(): Boolean {
        Logger.d(TAG, "isAddUsersToTheCall: $addUsersToTheCall")
        return addUsersToTheCall
    }

    internal fun setCurrentUserConnectionQuality(connectionQuality: ConnectionQuality) {
        currentUserConnectionQuality = connectionQuality
    }

    internal fun getCurrentUserConnectionQuality(): ConnectionQuality {
        return currentUserConnectionQuality
    }

    /**
     * Returns the first remote participant whose status is not "Disconnected", or "" when there is
     * none or the lookup fails.
     */
    fun getEndCallerJid(): String {
        var jid = ""
        try {
            if (getAvailableCallUsersList().isNotEmpty()) {
                jid = getAvailableCallUsersList().first()
            }
        } catch (e: Exception) {
            Logger.e(TAG, " #avcall  $e")
        }
        return jid
    }

    /**
     * Changes the type only in a one-to-one call. It becomes "audio" only when local video is
     * muted and CallManager reports the other user's video muted; otherwise it becomes "video",
     * even if the call began as audio. Example: local video muted but remote video on gives
     * "video".
     */
    fun updateCallType() {
        Logger.d(TAG, " #avcall   #joinCall  updateCallType")
        if (isOneToOneCall()) {
            if (isVideoMuted() && CallManager.isRemoteVideoMuted(getEndCallerJid())) {
                setCallType("audio")
            } else {
                setCallType("video")
            }
            Logger.d(TAG, " #avcall   #joinCall  changeCallType to  : ${getCallType()}")
        }
    }

    /**
     * The participant count may fall to one here, so the call type is recomputed straight after
     * the removal.
     */
    fun removeTimeoutUser(userId: String) {
        CallParticipantUtils.removeRemoteParticipant(userId)
        updateCallType()
    }


    /**
     * Joins with commas and no spaces: [a, b] gives "a,b", and an empty list gives "".
     */
    fun getUserJidAsString(userJidList: ArrayList<String>): String {
        val stringBuilder = StringBuilder()
        for (string in userJidList) {
            if (stringBuilder.isNotEmpty()) stringBuilder.append(",")
            stringBuilder.append(string)
        }
        return stringBuilder.toString()
    }

    /**
     * Leaves out every entry equal to callerUserJid; a null caller leaves none out.
     */
    fun getUserJidAsStringWithoutCaller(userJidList: ArrayList<String>, callerUserJid: String?): String {
        val stringBuilder = StringBuilder()
        for (string in userJidList) {
            if (callerUserJid != string) {
                if (stringBuilder.isNotEmpty()) stringBuilder.append(",")
                stringBuilder.append(string)
            }
        }
        return stringBuilder.toString()
    }

    /**
     * Splits on commas and drops empty pieces, so "a,,b," gives [a, b].
     */
    fun getUserListFromString(userListAsString: String?): ArrayList<String> {
        return if (userListAsString.isNullOrEmpty()) {
            ArrayList()
        } else {
            ArrayList(FlyUtils.returnEmptyStringIfNull(userListAsString).split(",").filter { it.isNotEmpty() })
        }
    }

    /**
     * Also drops entries equal to the current user id from CallManager.
     */
    fun getUserListFromStringWithoutCurrentUser(userListAsString: String?): ArrayList<String> {
        return if (userListAsString.isNullOrEmpty()) {
            ArrayList()
        } else {
            ArrayList(FlyUtils.returnEmptyStringIfNull(userListAsString).split(",").filter { it.isNotEmpty() && it != CallManager.getCurrentUserId() })
        }
    }

    /**
     * Copies the list and appends callerJid when it is missing; no entry is removed. A null or
     * empty list gives an empty result even when callerJid is set.
     */
    fun getUserListWithoutCurrentUserAndWithCaller(
        callParticipants: ArrayList<String>?,
        callerJid: String?
    ): ArrayList<String> {
        val callsList = if (callParticipants.isNullOrEmpty()) {
            ArrayList()
        } else {
            val usersList = ArrayList<String>()
            usersList.addAll(callParticipants)
            if(callerJid != null && !usersList.contains(callerJid))
                usersList.add(callerJid)
            usersList
        }
        return callsList
    }

    /**
     * Builds display names, with the caster first unless the caster is the current user.
     * Duplicates are removed by display name, so two users who share a name appear once. Null or
     * empty names are dropped before joining with ", ". If CallManager has no name helper, every
     * name is null and the result is "".
     */
    fun getConferenceUsers(casterId: String?, userList: List<String>? = null): String {
        val userDisplayNames = ArrayList<String?>()
        if (casterId != null && casterId != CallManager.getCurrentUserId()) {
            userDisplayNames.add(CallManager.getCallNameHelper()?.getDisplayName(casterId))
        }
        userList?.forEach {
            if (it.isNotEmpty() && it != CallManager.getCurrentUserId()
                && !userDisplayNames.contains(CallManager.getCallNameHelper()?.getDisplayName(it))
            ) {
                userDisplayNames.add(CallManager.getCallNameHelper()?.getDisplayName(it))
            }
        }
        return userDisplayNames.filter { !it.isNullOrEmpty() }.joinToString(", ")
    }

    /**
     * Works like getConferenceUsers but on jids: the caster comes first, duplicates are removed by
     * jid, and the current user is left out. Unlike getConferenceUsers, empty entries are not
     * filtered.
     */
    fun getConferenceUserList(casterId: String?, userList: List<String>? = null): List<String> {
        val conferenceList = mutableListOf<String>()
        if (casterId != null && casterId != CallManager.getCurrentUserId())
            conferenceList.add(casterId)
        userList?.forEach {
            if (it != CallManager.getCurrentUserId() && !conferenceList.contains(it))
                conferenceList.add(it)
        }
        return conferenceList
    }

    fun putUserName(userId: String, userName: String) {
        Logger.d(TAG, " #avcall   #joinCall  putUserName userId: $userId name: $userName ")
        userNames[userId] = userName
    }

    /**
     * An unknown id gives "".
     */
    fun getUserName(userId: String): String {
        val name: String = userNames[userId] ?: ""
        Logger.d(TAG, " #avcall   #joinCall  getUserName userId: $userId name: $name ")
        return name
    }

    /**
     * Index 0 starts the text with the first display name and index 1 appends ", " and the second
     * name. At index 2 it appends " and (+N)", where N is the size minus 2, and stops. Example:
     * [a, b, c, d] gives "A, B and (+2)". An empty list gives an empty builder.
     */
    fun getCallUsersName(userList: ArrayList<String>): StringBuilder {
        var usersString = StringBuilder("")
        for (index in userList.indices) {
            if (index == 2) {
                usersString.append(" and (+")
                usersString.append(userList.size - index)
                usersString.append(")")
                break
            } else if (index == 1) {
                usersString.append(", ")
                usersString.append(CallManager.getCallNameHelper()?.getDisplayName(userList[index]))
            } else {
                usersString = StringBuilder(CallManager.getCallNameHelper()?.getDisplayName(userList[index]))
            }
        }
        return usersString
    }

    /**
     * Returns the same list as getConferenceUserList with the same arguments.
     */
    fun getCallLogUsersList(userJid: String?, group: List<String>? = null): List<String> {
        return getConferenceUserList(userJid, group)
    }

    /**
     * Unlike the other scans, this one does not skip the local user, so the local jid appears here
     * when its own entry is "Reconnecting".
     */
    fun getReconnectingUsersList(): ArrayList<String> {
        val reconnectingUsers = ArrayList<String>()
        Logger.d(TAG, "getReconnectingUsersList: Called")
        val iterator = CallParticipantUtils.participants.iterator()
        while (iterator.hasNext()) {
            val participant = iterator.next()
            if (participant.remoteCallStatus == "Reconnecting") {
                reconnectingUsers.add(participant.remoteUserJId!!)
            }
        }
        return reconnectingUsers
    }

    /**
     * "CALLING" returns every remote participant whatever its status; any other value returns only
     * those not "Disconnected".
     */
    fun getUserListByStatus(status: String): ArrayList<String> {
        return if(status == "CALLING") getCallUsersList() else getAvailableCallUsersList()
    }

    /**
     * Checks against getCallUsersList, so a remote participant in any status, including
     * "Disconnected", counts as available.
     */
    fun isRemoteUserAvailable(jid : String) : Boolean{
        return getCallUsersList().contains(jid)
    }

}

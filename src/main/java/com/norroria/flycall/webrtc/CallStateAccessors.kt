/* Property-style access to the call state that GroupCallUtils, CallManager and CallNotificationHelper keep behind getters and setters. */
package com.norroria.flycall.webrtc

import com.norroria.flycall.call.utils.CallNotificationHelper
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycall.webrtc.api.MissedCallListener
import com.norroria.flycall.webrtc.api.VideoWidthHeightAdjuster

/**
 * None of these extensions has a backing field. Every read calls the matching GroupCallUtils
 * getter again, so Kotlin code can write groupCallUtils.roomId while the state stays inside
 * GroupCallUtils.
 */
val GroupCallUtils.localUserJid: String get() = getLocalUserJid()
/**
 * A var delegates both ways: assigning roomId calls setRoomId, so the write reaches GroupCallUtils
 * rather than a local copy.
 */
var GroupCallUtils.roomId: String
    get() = getRoomId()
    set(value) = setRoomId(value)
/**
 * callType has no setter here, unlike actualCallType below, so Kotlin callers can only read it
 * through this property.
 */
val GroupCallUtils.callType: String get() = getCallType()
var GroupCallUtils.actualCallType: String
    get() = getActualCallType()
    set(value) = setActualCallType(value)
var GroupCallUtils.callDirection: String
    get() = getCallDirection()
    set(value) = setCallDirection(value)
/**
 * callMode, callerJid, groupId and localUserSocketId are nullable, so reads must handle null, and
 * their setters accept null too.
 */
var GroupCallUtils.callMode: String?
    get() = getCallMode()
    set(value) = setCallMode(value)
var GroupCallUtils.callerJid: String?
    get() = getCallerJid()
    set(value) = setCallerJid(value)
var GroupCallUtils.groupId: String?
    get() = getGroupId()
    set(value) = setGroupId(value)
var GroupCallUtils.localUserSocketId: String?
    get() = getLocalUserSocketId()
    set(value) = setLocalUserSocketId(value)
var GroupCallUtils.callLinkBehaviour: String
    get() = getCallLinkBehaviour()
    set(value) = setCallLinkBehaviour(value)
val GroupCallUtils.outgoingInvitedUsersList: ArrayList<String> get() = getOutgoingInvitedUsersList()
val GroupCallUtils.localUserConnectedFirst: Boolean get() = getLocalUserConnectedFirst()
val GroupCallUtils.isCallConnected: Boolean get() = isCallConnected()
val GroupCallUtils.isCallAttended: Boolean get() = isCallAttended()
val GroupCallUtils.isOnGoingAudioCall: Boolean get() = isOnGoingAudioCall()
val GroupCallUtils.isOnGoingVideoCall: Boolean get() = isOnGoingVideoCall()
val GroupCallUtils.isOnVideoCall: Boolean get() = isOnVideoCall()
val GroupCallUtils.isOneToOneCall: Boolean get() = isOneToOneCall()
val GroupCallUtils.isCallLinkBehaviourMeet: Boolean get() = isCallLinkBehaviourMeet()
val GroupCallUtils.isCallJoinedViaLink: Boolean get() = isCallJoinedViaLink()
val GroupCallUtils.isCallOnHold: Boolean get() = isCallOnHold()
val GroupCallUtils.isVideoMuted: Boolean get() = isVideoMuted()
/**
 * Among the Boolean properties on GroupCallUtils, only this one is writable; assigning
 * isAudioMuted calls setAudioMuted.
 */
var GroupCallUtils.isAudioMuted: Boolean
    get() = isAudioMuted()
    set(value) = setAudioMuted(value)
val GroupCallUtils.callUsersList: ArrayList<String> get() = getCallUsersList()
val GroupCallUtils.callConnectedUsersList: ArrayList<String> get() = getCallConnectedUsersList()
val GroupCallUtils.availableCallUsersList: ArrayList<String> get() = getAvailableCallUsersList()
val GroupCallUtils.reconnectingUsersList: ArrayList<String> get() = getReconnectingUsersList()
val GroupCallUtils.callMetaDataAsString: String get() = getCallMetaDataAsString()
val GroupCallUtils.endCallerJid: String get() = getEndCallerJid()

/**
 * The CallManager properties below are read-only views over its getters, so assigning through them
 * does not compile.
 */
val CallManager.currentUserId: String get() = getCurrentUserId()
val CallManager.timeOutUsersList: ArrayList<String> get() = getTimeOutUsersList()
val CallManager.inviteTimeOutUsersList: ArrayList<String> get() = getInviteTimeOutUsersList()
val CallManager.videoWidthHeightAdjuster: VideoWidthHeightAdjuster get() = getVideoWidthHeightAdjuster()
/**
 * localProxyVideoSink and missedCallListener are nullable, and these accessors add no default, so
 * callers must handle null.
 */
val CallManager.localProxyVideoSink: ProxyVideoSink? get() = getLocalProxyVideoSink()
val CallManager.missedCallListener: MissedCallListener? get() = getMissedCallListener()
val CallManager.isOnGoingCall: Boolean get() = isOnGoingCall()
val CallManager.isOnJoinCallViaLink: Boolean get() = isOnJoinCallViaLink()
val CallManager.isBluetoothPermissionsGranted: Boolean get() = isBluetoothPermissionsGranted()
val CallManager.isNotificationPermissionsGranted: Boolean get() = isNotificationPermissionsGranted()
val CallManager.isCallLogExportEnabled: Boolean get() = isCallLogExportEnabled()
val CallManager.isDebugLogEnabled: Boolean get() = isDebugLogEnabled()
/**
 * These two functions read and write CallManager's outgoingCallMakeStatus property, giving a
 * getter and setter pair to callers that use method syntax.
 */
fun CallManager.getOutgoingCallMakeStatus(): Boolean = outgoingCallMakeStatus
fun CallManager.setOutgoingCallMakeStatus(status: Boolean) {
    outgoingCallMakeStatus = status
}

/**
 * The notification id accessors are read-only like the CallManager ones, and each calls its getter
 * on CallNotificationHelper.
 */
val CallNotificationHelper.incomingCallNotificationId: Int get() = getIncomingCallNotificationId()
val CallNotificationHelper.callValidationNotificationId: Int get() = getCallValidationNotificationId()

package app.bridge

import android.app.PendingIntent
import android.content.Intent
import com.norroria.api.ChatManager
import com.norroria.api.ChatCallLogListener
import com.norroria.flycall.call.joincall.JoinCallListener
import com.norroria.flycall.webrtc.api.CallEventsListener
import com.norroria.flycall.webrtc.api.CallLogListener
import com.norroria.flycall.webrtc.api.CallUiListener
import com.norroria.flycall.webrtc.api.ConnectionQuality
import com.norroria.flycall.webrtc.api.ConnectionQualityListener
import com.norroria.flycall.webrtc.api.MissedCallListener
import com.norroria.flycommons.Error
import com.norroria.flycommons.models.CallLogDataItem
import com.norroria.flycommons.models.CallMetaData
import org.webrtc.VideoTrack

/** Posts each call event to its event channel; the SDK's own call-log listener still runs first. */
internal object CallEventForwarder : CallEventsListener, ConnectionQualityListener, MissedCallListener, CallLogListener, CallUiListener,
    JoinCallListener {

    private val chatCallLogListener = ChatCallLogListener()

    private fun post(name: String, payload: Any?) = ChannelRegistry.postChatEvent("contus.ixvodor/$name", payload)

    override fun onCallStatusUpdated(callStatus: String, userJid: String) =
        post("onCallStatusUpdated", mapOf("callStatus" to callStatus, "userJid" to userJid))
    override fun onCallAction(callAction: String, userJid: String) = post("onCallAction", mapOf("callAction" to callAction, "userJid" to userJid))
    override fun onMuteStatusUpdated(muteEvent: String, userJid: String) =
        post("onMuteStatusUpdated", mapOf("muteEvent" to muteEvent, "userJid" to userJid))
    override fun onLocalVideoTrackAdded() = post("onLocalVideoTrackAdded", null)
    override fun onVideoTrackAdded(userJid: String) = post("onVideoTrackAdded", userJid)
    override fun onUserSpeaking(userJid: String, audioLevel: Int) = post("onUserSpeaking", mapOf("userJid" to userJid, "audioLevel" to audioLevel))
    override fun onUserStoppedSpeaking(userJid: String) = post("onUserStoppedSpeaking", userJid)

    override fun onQualityUpdated(quality: ConnectionQuality) = post("onQualityUpdated", quality.name)

    override fun onMissedCall(isOneToOneCall: Boolean, userJid: String, groupId: String?, callType: String, userList: ArrayList<String>,
                              callMetaData: Array<CallMetaData>?) =
        post("onMissedCall", mapOf("isOneToOneCall" to isOneToOneCall, "userJid" to userJid, "groupId" to groupId, "callType" to callType,
            "userList" to userList, "callMetaData" to callMetaData?.let { ChatMessageMapper.toMap(it) }))

    override fun validatecallLog(callLogDataItems: List<CallLogDataItem>) {
        chatCallLogListener.validatecallLog(callLogDataItems)
        post("onCallLogsUpdated", ChatMessageMapper.toMap(callLogDataItems))
    }
    override fun onCallLogsDeleted(isClearAll: Boolean, callLogIds: List<String>) =
        post("onCallLogsDeleted", mapOf("isClearAll" to isClearAll, "callLogIds" to callLogIds))

    /** The call notifications open the app, whose Flutter screen shows the call. */
    private val openApp: PendingIntent
        get() = ChatManager.applicationContext.let { context ->
            PendingIntent.getActivity(context, 0, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE)
        }
    override val callAcceptPendingIntent: PendingIntent get() = openApp
    override val callAttendedPendingIntent: PendingIntent get() = openApp
    override val callConnectingPendingIntent: PendingIntent get() = openApp
    override val callNotAttendedPendingIntent: PendingIntent get() = openApp
    override fun onShowCallUi(callId: String?) = post("onShowCallUi", callId)

    override fun onSubscribeSuccess() = post("onSubscribeSuccess", null)
    override fun onLocalTrack(videoTrack: VideoTrack?) {}
    override fun onUsersUpdated(onlineUsersJID: List<String>?) = post("onUsersUpdated", onlineUsersJID)
    override fun onError(error: Error?) = post("onError", error?.name)
}

/*
 * Every call callback the SDK offers, for calls, connection quality, missed calls, call logs, the
 * call screen and joining by link, comes to this one object. Each is turned into a named event for
 * Flutter, whose payload is a map, a single value or null. Two callbacks do work before posting:
 * the status update first goes to CallStatusHolder's listener, and call logs first go to the
 * object's own ChatCallLogListener. The notification side is answered from CallUtilsKt and a
 * launcher intent. onShowCallUi moves to the main looper and renders the end caller's picture to a
 * PNG before posting.
 */
package app.bridge

import android.app.PendingIntent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import app.glide.CallStatusHolder
import com.ixvodor.ixvodor_plugin.call.CallUtilsKt
import android.content.Intent
import com.norroria.api.ChatManager
import com.norroria.api.ChatCallLogListener
import com.norroria.api.contacts.ContactManager
import com.norroria.api.contacts.ProfileDetails
import com.norroria.flycall.call.joincall.JoinCallListener
import com.norroria.flycall.webrtc.api.CallEventsListener
import com.norroria.flycall.webrtc.api.CallHelper
import com.norroria.flycall.webrtc.api.CallLogListener
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycall.webrtc.api.CallUiListener
import com.norroria.flycall.webrtc.api.ConnectionQuality
import com.norroria.flycall.webrtc.api.ConnectionQualityListener
import com.norroria.flycall.webrtc.api.MissedCallListener
import com.norroria.flycommons.Error
import com.norroria.flycommons.models.CallLogDataItem
import com.norroria.flycommons.models.CallMetaData
import org.webrtc.VideoTrack
import java.io.File

/**
 * Posts each call event to its event channel; the SDK's own call-log listener still runs first. Gives the call notification the call's
 * status message, and the call screen the caller's name, status and picture.
 */
internal object CallEventForwarder : CallEventsListener, ConnectionQualityListener, MissedCallListener, CallLogListener, CallUiListener,
    JoinCallListener, CallHelper {

    /**
     * One instance, created with the object. validatecallLog hands it each batch of logs before
     * that batch is posted.
     */
    private val chatCallLogListener = ChatCallLogListener()

    /**
     * Each name gets the prefix "contus.ixvodor/", so onQualityUpdated is posted as
     * "contus.ixvodor/onQualityUpdated". The payload goes on unchanged.
     */
    private fun post(name: String, payload: Any?) = ChannelRegistry.postChatEvent("contus.ixvodor/$name", payload)

    override fun onCallStatusUpdated(callStatus: String, userJid: String) {
        // The holder's listener is optional. With none set, only the channel event is posted. When
        // it is set, it sees the status before Flutter does.
        CallStatusHolder.instance.listener?.onCallStatusUpdated(callStatus, userJid)
        post("onCallStatusUpdated", mapOf("callStatus" to callStatus, "userJid" to userJid))
    }
    override fun onCallAction(callAction: String, userJid: String) = post("onCallAction", mapOf("callAction" to callAction, "userJid" to userJid))
    override fun onMuteStatusUpdated(muteEvent: String, userJid: String) =
        post("onMuteStatusUpdated", mapOf("muteEvent" to muteEvent, "userJid" to userJid))
    override fun onLocalVideoTrackAdded() = post("onLocalVideoTrackAdded", null)
    override fun onVideoTrackAdded(userJid: String) = post("onVideoTrackAdded", userJid)
    /**
     * audioLevel is forwarded as the Int the SDK reports, unscaled.
     */
    override fun onUserSpeaking(userJid: String, audioLevel: Int) = post("onUserSpeaking", mapOf("userJid" to userJid, "audioLevel" to audioLevel))
    override fun onUserStoppedSpeaking(userJid: String) = post("onUserStoppedSpeaking", userJid)

    /**
     * Only the enum constant's name is posted, a String, not the constant itself.
     */
    override fun onQualityUpdated(quality: ConnectionQuality) = post("onQualityUpdated", quality.name)

    /**
     * callMetaData becomes null under its key when the SDK passes none, and otherwise the mapper's
     * form of the array. groupId keeps null when null is passed.
     */
    override fun onMissedCall(isOneToOneCall: Boolean, userJid: String, groupId: String?, callType: String, userList: ArrayList<String>,
                              callMetaData: Array<CallMetaData>?) =
        post("onMissedCall", mapOf("isOneToOneCall" to isOneToOneCall, "userJid" to userJid, "groupId" to groupId, "callType" to callType,
            "userList" to userList, "callMetaData" to callMetaData?.let { ChatMessageMapper.toMap(it) }))

    override fun validatecallLog(callLogDataItems: List<CallLogDataItem>) {
        // This runs first, so the SDK side has handled the logs before Flutter hears of them.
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
    /**
     * Each of the four getters calls openApp again, building a PendingIntent with request code 0
     * and FLAG_IMMUTABLE. Android returns the same pending intent for an equal intent and code, so
     * all four open the app the same way.
     */
    override val callAcceptPendingIntent: PendingIntent get() = openApp
    override val callAttendedPendingIntent: PendingIntent get() = openApp
    override val callConnectingPendingIntent: PendingIntent get() = openApp
    override val callNotAttendedPendingIntent: PendingIntent get() = openApp
    override fun onShowCallUi(callId: String?) {
        // The view is built and drawn on the main thread, whatever thread the SDK calls from. The
        // event goes out only when the looper runs this task.
        Handler(Looper.getMainLooper()).post { post("onShowCallUi", callScreen(callId)) }
    }

    /** The caller's picture: what the image loader shows at once (the profile image, else the avatar), as a PNG beside the call log. */
    private fun callScreen(callId: String?): Map<String, Any?> {
        val context = ChatManager.applicationContext
        // The picture's owner comes from the call's end caller, not from callId. callId is only
        // copied into the map.
        val jid = CallUtilsKt.getEndCallerJid(CallManager)
        // With no stored profile, a blank ProfileDetails carrying just the jid is used, so loading
        // and naming still have a jid.
        val profile = ContactManager.getProfileDetails(jid) ?: ProfileDetails().apply { this.jid = jid }
        // 130 dp in pixels: at density 2.0 that is 260, giving a 260 by 260 square.
        val size = (130 * context.resources.displayMetrics.density).toInt()
        // layout gives the view its size before the loader runs. The drawable is taken straight
        // after the load call.
        val picture = ImageView(context).apply { layout(0, 0, size, size); CallUtilsKt.loadProfileImage(this, context, profile) }.drawable
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        // The bounds cover the whole bitmap, so the drawable is scaled to fill the square.
        picture.setBounds(0, 0, size, size)
        picture.draw(Canvas(bitmap))
        // The file is named by jid, so a later call from the same caller overwrites it. PNG is
        // lossless, and the quality of 100 does not change it.
        val file = File(context.getExternalFilesDir(null), "$jid.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        return mapOf("callId" to callId, "displayName" to CallUtilsKt.getDisplayName(profile),
            "callStatus" to CallUtilsKt.getCallStatusMessage(CallManager, context), "profileImage" to file.path)
    }

    /**
     * The notification body is the same status message that callScreen posts as callStatus.
     */
    override fun getNotificationContent(userJid: String, callMetaData: Array<CallMetaData>?) =
        CallUtilsKt.getCallStatusMessage(CallManager, ChatManager.applicationContext)

    override fun onSubscribeSuccess() = post("onSubscribeSuccess", null)
    /**
     * No event is posted for the local track.
     */
    override fun onLocalTrack(videoTrack: VideoTrack?) {}
    /**
     * The list is posted as given, and null stays null.
     */
    override fun onUsersUpdated(onlineUsersJID: List<String>?) = post("onUsersUpdated", onlineUsersJID)
    /**
     * Only the Error's name is posted, and null when no error is given.
     */
    override fun onError(error: Error?) = post("onError", error?.name)
}

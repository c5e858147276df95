/*
 * Receives chat, group, profile, block, mute, broadcast, call and connection events from the XMPP
 * layer, the connection manager and the network layer, and turns each one into database changes
 * plus a callback to whichever app listener is attached. Nothing arrives until
 * setupChatEventListeners registers this object with those sources, and app listeners are attached
 * and detached through the attach, detach and setup methods. Listener callbacks are mostly posted
 * to the main thread, either through FlyExtensions.runOnUiThread or by launching on serviceScope
 * with Dispatchers.Main.immediate. Incoming call messages pass through
 * dispatchCallMessageToService, which uses CallManager and GroupCallUtils state to decide between
 * dropping a half-made outgoing call, answering busy with a missed-call entry, or starting the
 * call service. The nested function classes are small UI-thread tasks that read the current
 * listener fields when they run.
 */
package com.norroria.api

import android.app.BackgroundServiceStartNotAllowedException
import android.app.ForegroundServiceStartNotAllowedException
import android.app.ForegroundServiceTypeException
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.norroria.FlyExtensions
import com.norroria.R
import com.norroria.TAG
import com.norroria.api.broadcast.BroadcastManager
import com.norroria.api.chat.GroupEventsListener
import com.norroria.api.chat.LoginEventsListener
import com.norroria.api.chat.MessageEventsListener
import com.norroria.api.chat.MuteEventsListener
import com.norroria.api.chat.ProfileEventsListener
import com.norroria.api.chat.TypingEventListener
import com.norroria.api.contacts.ContactManager
import com.norroria.api.models.ChatListParams
import com.norroria.api.models.RecentChat
import com.norroria.api.network.FlyNetwork
import com.norroria.emptyString
import com.norroria.emptyStringFE
import com.norroria.flycall.call.database.CallLogRoomDatabaseManager
import com.norroria.flycall.call.database.CallLogUtils
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.Logger
import com.norroria.flycall.webrtc.SocketIOClient
import com.norroria.flycall.webrtc.getOutgoingCallMakeStatus
import com.norroria.flycall.webrtc.api.CallLogManager
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycall.webrtc.api.WebRtcUtils
import com.norroria.flycall.webrtc.models.IncomingCallIntentData
import com.norroria.flycommons.Constants
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.TypingStatus
import com.norroria.flycommons.exception.FlyException
import com.norroria.flycommons.models.CallMetaData
import com.norroria.flycommons.models.Contact
import com.norroria.flydatabase.FlyDatabase
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.GroupUser
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MuteStatusModel
import com.norroria.flydatabase.model.Recent
import com.norroria.flydatabase.model.Roster
import com.norroria.flynetwork.listener.ChatMessageListener
import com.norroria.flynetwork.listener.RecentChatListener
import com.norroria.flynetwork.model.messageChat.ChatMessageRequestModel
import com.norroria.flynetwork.model.messageChat.MessageListData
import com.norroria.flynetwork.model.recentChat.ChatListData
import com.norroria.service.GroupOperations
import com.norroria.service.OfflineActionServiceHandler
import com.norroria.service.OutgoingMessageHandler
import com.norroria.service.ReceivedMessageHandler
import com.norroria.service.UserOperations
import org.jivesoftware.smack.packet.Presence
import com.norroria.utils.BroadcastUtils
import com.norroria.utils.CallMetaDataUtils
import com.norroria.utils.CommonUtils
import com.norroria.utils.IncomingCallData
import com.norroria.utils.MessageChatUtils
import com.norroria.utils.RecentChatUtils
import com.norroria.runOnUiThread
import com.norroria.utils.Utils
import com.norroria.utils.GroupUtils
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.StanzaResponseListener
import com.norroria.xmpp.chat.iqresponse.ResponseMuteDetails
import com.norroria.xmpp.chat.listener.BroadcastListener
import com.norroria.xmpp.chat.listener.GroupCallListener
import com.norroria.xmpp.chat.listener.GroupListener
import com.norroria.xmpp.chat.listener.LoginListener
import com.norroria.xmpp.chat.listener.MessageListener
import com.norroria.xmpp.chat.listener.RosterCallbackListener
import com.norroria.xmpp.chat.listener.TimeOffsetListener
import com.norroria.xmpp.chat.listener.TypingStatusListener
import com.norroria.xmpp.chat.models.ArchivedChatsListModel
import com.norroria.xmpp.chat.models.Broadcast
import com.norroria.xmpp.chat.models.GroupModel
import com.norroria.xmpp.chat.models.Participant
import com.norroria.xmpp.chat.models.Profile
import com.norroria.xmpp.chat.models.RecentChatProfiles
import com.norroria.xmpp.chat.utils.XmppUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.jivesoftware.smack.packet.Message as SmackMessage

/**
 * One shared instance implements every listener interface, so all event sources deliver into the
 * same object and the same listener fields.
 */
object ChatEventsManager : RosterCallbackListener, MessageListener, GroupListener, BroadcastListener, LoginListener,
        TimeOffsetListener, TypingStatusListener, ChatConnectionListener, GroupCallListener, RecentChatListener, ChatMessageListener {

    const val EXTRA_CALLER_DEVICE = "caller_device"
    const val EXTRA_CALL_ID = "call_id"
    const val EXTRA_SOCKET_ID = "socket_id"

    /**
     * Holds at most one listener, like the fields below. Attaching or setting a listener replaces
     * the previous one. This field has no private setter, unlike the others, so code in the same
     * module can also assign it.
     */
    internal var messageEventListener: MessageEventsListener? = null
    internal var profileEventsListener: ProfileEventsListener? = null
        private set
    internal var groupEventsListener: GroupEventsListener? = null
        private set
    internal var loginEventsListener: LoginEventsListener? = null
        private set
    internal var typingEventListener: TypingEventListener? = null
        private set
    internal var muteEventsListener: MuteEventsListener? = null
        private set

    /**
     * Main-looper handler that carries the delayed reset of the incoming-call processing flag.
     */
    val incomingCallProcessHandler = Handler(Looper.getMainLooper())

    /**
     * Resolved from ChatManager.sdkComponent on first access, so ChatManager must be initialised
     * before any event needs the offline action handler.
     */
    private val offlineActionHandlerLazy: Lazy<OfflineActionServiceHandler> = lazy {
        ChatManager.sdkComponent.getOfflineActionServiceHandler()
    }

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling its siblings or the scope
     * itself.
     */
    val job: CompletableJob = SupervisorJob()

    /**
     * Background scope for database-heavy event handling. Most launches on it switch to
     * Dispatchers.Main.immediate before calling app listeners.
     */
    internal val serviceScope = CoroutineScope(Dispatchers.IO + job)

    internal val TAG: String = "ChatEventsManager"

    // Clears the incoming call processing flag once the delay posted on the handler has passed
    private val incomingCallResetRunnable = Runnable {
        LogMessage.e(TAG, "incoming call process runnable--->false")
        CallManager.setIsIncomingCallProcessing(false)
    }

    /**
     * Asks the server for per-chat mute details only while the saved flag
     * "mute_status_api_success" is false. Once that flag reads true, reconnects skip the request.
     */
    private fun requestMuteStatusIfNeeded() {
        if (!Prefs.getBoolean("mute_status_api_success")) {
            FlyNetwork.getMuteChatUserDetails()
        }
    }

    internal fun getOfflineActionHandler() = offlineActionHandlerLazy.value

    internal fun getAppContext(): Context = ChatManager.applicationContext

    /**
     * Sorts one jid into the mute list or the unmute list for the batch write in
     * onMuteStatusReceived. Action "1" adds a new model stamped with serverTime, but only when the
     * chat is not muted yet. Action "0" adds the stored model, but only if one exists. Example:
     * action "1" for a jid already muted goes to the else branch, where the action is not "0", so
     * nothing is added and no duplicate row is inserted.
     */
    private fun collectMuteStatusChange(
        responseMuteDetails: ResponseMuteDetails?,
        jid: String,
        roster: Roster?,
        muteStatusList: ArrayList<MuteStatusModel>,
        unmuteStatusList: ArrayList<MuteStatusModel>,
        serverTime: String
    ) {
        val muteStatusDataBaseManager = FlyDatabaseManager.MUTE_STATUS
        val muteStatus = muteStatusDataBaseManager.getMuteStatus(jid)
        if (responseMuteDetails?.muteAction == "1" && !muteStatus) {
            muteStatusList.add(
                MuteStatusModel().apply {
                    userJId = jid
                    // A missing roster counts as a one-to-one chat.
                    isGroupChat = roster?.isGroupChat() ?: false
                    muteUpdateTime = serverTime
                }
            )
        } else {
            val existing = muteStatusDataBaseManager.getMuteStatusModel(jid)
            if (existing != null && responseMuteDetails?.muteAction == "0") {
                unmuteStatusList.add(existing)
            }
        }
    }

    /**
     * Handles the settings form of a mute event. The global mute-notification flag is set to true
     * only for action "1", and the listener update is posted to the UI thread.
     */
    private fun applyMuteDetails(responseMuteDetails: ResponseMuteDetails?) {
        ChatManager.updateMuteNotification(responseMuteDetails?.muteAction == "1")
        FlyExtensions.runOnUiThread(MuteSettingsUpdate(responseMuteDetails))
    }

    /**
     * Runs after a recall from someone other than the local user. It rebuilds the notification for
     * the recalled message, and afterwards unarchives the chat if it was archived.
     */
    private fun handleGroupRecallNotification(
        msgId: String,
        message: Message
    ) {
        LogMessage.d(TAG, "#chat#group recall notification: ")
        val messageDatabaseManager = FlyDatabaseManager.MESSAGE
        val recalledMessage = messageDatabaseManager.getMessage(msgId)
        // The message used for comparison is the one stored under the id made by prefixing "M" to
        // the chat user.
        val lastMessage = messageDatabaseManager.getMessage("M" + message.chatUser)
        // The notification is recreated only when both messages exist and the compared message is
        // not newer than the recall event's message.
        if (recalledMessage != null && lastMessage != null &&
            lastMessage.msgTime <= message.msgTime
        ) {
            ReceivedMessageHandler.createNotification(recalledMessage)
        }
        if (FlyCore.isUserArchived(message.chatUser)) {
            // The callback ignores the result, so a failed unarchive is not reported anywhere.
            FlyCore.updateArchiveUnArchiveChat(
                message.chatUser,
                false,
                FlyCallback { _, _, _ -> }
            )
        }
    }

    /**
     * Replaces any listener that is already attached and logs the caller's class name to help
     * trace who owns the slot.
     */
    @JvmStatic
    fun attachGroupEventsListener(groupEventsListener: GroupEventsListener) {
        this.groupEventsListener = groupEventsListener
        LogMessage.d(
            TAG,
            "attachGroupEventsListener called from class " + groupEventsListener.javaClass.name
        )
    }

    @JvmStatic
    fun attachLoginEventsListener(loginEventsListener: LoginEventsListener) {
        this.loginEventsListener = loginEventsListener
        LogMessage.d(
            TAG,
            "attachLoginEventsListener called from class " + loginEventsListener.javaClass.name
        )
    }

    @JvmStatic
    fun attachMuteEventsListener(muteEventsListener: MuteEventsListener) {
        this.muteEventsListener = muteEventsListener
        LogMessage.d(
            TAG,
            "attachMuteEventsListener called from class " + muteEventsListener.javaClass.name
        )
    }

    /**
     * A null list does nothing. Each jid that has no roster gets a temporary "chat" roster so call
     * screens can show it straight away. Its profile is requested only while XMPP is connected.
     * When offline, only the temporary row remains.
     */
    private fun addTempRostersForJids(jids: ArrayList<String>?) {
        jids?.forEach { jid ->
            if (!FlyDatabaseManager.ROSTER.isRosterAvailable(jid)) {
                LogMessage.d(
                    TAG,
                    "onCallMessageReceived: roster not available$jid"
                )
                UserOperations.insertTempRoster(jid, "chat")
                if (FlyXMPP.isConnected()) {
                    FlyXMPP.getXMPPController().getProfile(jid, false, null)
                }
            }
        }
    }

    /**
     * True only in a narrow window: an outgoing call is being made, its payload has not gone out
     * yet, and no other incoming call is already being handled. Only in that window is the
     * outgoing attempt dropped in favour of the incoming call.
     */
    private fun shouldDisconnectOutgoingCall(): Boolean {
        return CallManager.getOutgoingCallMakeStatus()
                && !CallManager.isOutgoingCallPayloadSent()
                && !CallManager.isIncomingCallProcessing()
    }

    /**
     * Saves the incoming call so the service can pick it up after hanging up the outgoing attempt.
     * It also marks incoming processing as busy so that further calls are answered as engaged.
     */
    private fun processIncomingCallWhileOutgoing(data: IncomingCallData) {
        CallLogger.callLog(TAG, " #callsametime  incoming receives disconnecting.. outgoing call::-->")
        try {
            // Each required field uses !!. A null value throws before the flag is set, and the
            // catch below only logs it, so the processing flag stays unchanged.
            CallManager.setIncomingCallIntentData(
                IncomingCallIntentData(
                    data.callStatus!!,
                    data.roomId!!,
                    data.groupId!!,
                    data.callMode!!,
                    data.callTime!!,
                    data.callType!!,
                    data.callerJid!!,
                    data.sessionStatus!!,
                    data.isCarbon,
                    data.users!!,
                    data.callMetadata
                )
            )
            LogMessage.e(TAG, "set incoming call process --->true")
            CallManager.setIsIncomingCallProcessing(true)
            // The busy flag clears itself 5000 ms later on the main looper, whether or not the
            // incoming call has been picked up by then.
            incomingCallProcessHandler.postDelayed(incomingCallResetRunnable, 5000L)
        } catch (e: Exception) {
            LogMessage.e(TAG, "Exception while disconnectOutgoingCallAndProcessIncomingCall")
            e.printStackTrace()
        }
    }

    /**
     * Counts as in progress only for an outgoing audio or video call whose payload has already
     * been sent. An attempt whose payload is still unsent is covered by
     * shouldDisconnectOutgoingCall instead.
     */
    private fun isOutgoingCallInProgress(): Boolean {
        return GroupCallUtils.getCallDirection() == "outgoing_call"
                && (GroupCallUtils.isOnGoingVideoCall() || GroupCallUtils.isOnGoingAudioCall())
                && CallManager.isOutgoingCallPayloadSent()
    }

    /**
     * Tells the caller's room that the local user is busy. A connected socket sends an "ENGAGED"
     * message directly, with the call type, local jid and device. Otherwise the payload is handed
     * to WebRtcUtils.
     */
    private fun sendEngagedPayload(data: IncomingCallData) {
        CallLogger.callLog(TAG,
            " #callsametime   SocketIOClient isConnected() :-->"
                + SocketIOClient.getInstance()?.isConnected()
        )
        if (SocketIOClient.getInstance()?.isConnected() == true) {
            CallLogger.callLog(TAG, " #callsametime   sendEngagedPayload directly from chat event:-->")
            val mData = JSONObject()
            mData.put("callType", data.callType)
            mData.put("userJid", GroupCallUtils.getLocalUserJid())
            mData.put("callerDevice", "android")
            // With no room id, nothing is sent on the socket path.
            data.roomId?.let {
                SocketIOClient.getInstance()
                    ?.sendMessage(it, "ENGAGED", mData, null)
            }
        } else {
            CallLogger.callLog(TAG, " #callsametime   sendEngagedPayload from WebRtcUtils.:-->")
            WebRtcUtils.sendEngagedPayload(
                data.roomId,
                GroupCallUtils.getLocalUserJid(),
                data.callType
            )
        }
    }

    /**
     * Decides what an incoming call message does. If an unsent outgoing attempt can be dropped,
     * the intent action is switched to the hang-up-and-process action, the call data is stored,
     * and the service is started. If a call is already running or another incoming call is being
     * processed, an engage entry is queued, an engaged payload is sent, a missed call is recorded,
     * and the method returns without starting the service. In every other case the service is
     * started with the received-call action.
     */
    private fun dispatchCallMessageToService(data: IncomingCallData) {
        LogMessage.d(TAG, "onCallMessageReceived called")
        val intent = Intent(getAppContext(), ChatManager.getCallService())
        intent.putExtra("extra_action", "MEDIA_CALL_MESSAGE_RECEIVED")
        intent.putExtra("call_status_message", data.callStatus)
        intent.putExtra("room_id", data.roomId)
        intent.putExtra("group_id", data.groupId)
        intent.putExtra("call_mode", data.callMode)
        intent.putExtra("call_time", data.callTime)
        intent.putExtra("extra_call_type", data.callType)
        intent.putExtra("caller_id", data.callerJid)
        intent.putExtra("extra_session_status", data.sessionStatus)
        intent.putExtra("extra_call_direction", "incoming_call")
        intent.putExtra("is_carbon", data.isCarbon)
        intent.putExtra("call_users", data.users)
        intent.putExtra("meta_data", data.callMetadata)
        // Marks an incoming payload as received only while no outgoing payload has been sent, so a
        // local outgoing call that already went out keeps its own state.
        if (!CallManager.isOutgoingCallPayloadSent()) {
            CallManager.setIsIncomingCallPayloadReceived(true)
        }
        // These log lines record the same flags that the decision below reads, so call-collision
        // logs show why a branch was taken.
        CallLogger.callLog(TAG,
            " #callsametime  receives incoming call--> EXTRA_CALL_META_DATA" + data.callMetadata
        )
        CallLogger.callLog(TAG,
            " #callsametime  receives incoming call--> already incoming call is in progress->"
                + CallManager.isIncomingCallProcessing()
        )
        CallLogger.callLog(TAG,
            " #callsametime  is ongoing call-->"
                + (GroupCallUtils.isOnGoingAudioCall() || GroupCallUtils.isOnGoingVideoCall())
        )
        CallLogger.callLog(TAG,
            " #callsametime  outgoing call make status-->" + CallManager.getOutgoingCallMakeStatus()
        )
        CallLogger.callLog(TAG,
            " #callsametime  is callpayload  not sent :" + !CallManager.isOutgoingCallPayloadSent()
                + "::isoutgoing call::" + GroupCallUtils.getCallDirection()
                + ":: is valid to disconnect outgoing call for process incoming call::" + shouldDisconnectOutgoingCall()
        )
        if (shouldDisconnectOutgoingCall()) {
            LogMessage.e(
                TAG,
                "incoming receives disconnecting.. outgoing call::-->"
            )
            // Writing the same extra key again replaces the action set above, so the service
            // receives only the hang-up-and-process action.
            intent.putExtra(
                "extra_action",
                "hangup_out_going_call_process_incoming_call"
            )
            processIncomingCallWhileOutgoing(data)
        } else if (isOutgoingCallInProgress() || CallManager.isIncomingCallProcessing()) {
            LogMessage.e(
                TAG,
                "incoming receives going to send engage::"
            )
            // The engage entry is stored in the offline action table before anything is sent. It
            // is keyed by the local socket id, the room and the call type. A null room id or call
            // type throws here, before any payload goes out.
            FlyDatabaseManager.OFFLINE_ACTION.insertOfflineCallPayload(
                GroupCallUtils.getLocalUserSocketId(),
                data.roomId!!, data.callType!!,
                GroupCallUtils.getLocalUserJid(),
                "com.contus.call.engage"
            )
            // Stays null when the call carried no metadata, and the missed-call path accepts null.
            var callMetaDataArray: Array<CallMetaData>? = null
            if (data.callMetadata != null) {
                callMetaDataArray =
                    CallMetaDataUtils.convertMetaDataStringToArray(data.callMetadata)
            }
            sendEngagedPayload(data)
            CallLogger.callLog(TAG,
                " #callsametime  incoming receives-> going to send engage::--> callMetaDataArray:" + callMetaDataArray?.size
            )

            // Lists the caller first, followed by every other call user except the local user.
            // Example: caller "a" with users ["me","b"] gives ["a","b"], where "me" is the local
            // jid.
            val callingUsers = arrayListOf<String>().apply {
                data.callerJid?.let { this.add(it) }
                data.users?.filter { it != GroupCallUtils.getLocalUserJid() }?.let {
                    this.addAll(
                        it
                    )
                }
            }

            // The platform is passed as "ANDROID" for missed calls created on this path.
            createMissedCallNotification(
                data.callerJid,
                data.groupId,
                callingUsers,
                data.callMode,
                data.callType,
                data.roomId,
                "ANDROID",
                callMetaDataArray
            )
            // Returns early so the busy case never reaches the service start below.
            return
        }
        // Starts the service from a fresh main-thread scope instead of serviceScope. Because
        // Dispatchers.Main is not immediate, the start happens after this call returns, even when
        // the caller is already on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            startForegroundServiceProcess(intent)
        }
    }

    /**
     * Runs on every connect. It flushes queued receipts first, then queued messages, then queued
     * offline actions.
     */
    private fun sendOfflineDataOnConnect() {
        LogMessage.d(TAG, "#chat #group #userprofile sendOffline() is called from connected()")
        UserOperations.sendOfflineReceipts()
        OutgoingMessageHandler.sendOfflineMessages()
        getOfflineActionHandler().sendOfflineActions()
        val sharedPrefManager = SharedPreferenceManager.instance
        // An empty fetch timestamp means no recent-chat list has been loaded yet, so the block
        // lists and the profile refresh since "profileSyncedDate" are skipped.
        if (sharedPrefManager.getString("recentChatLastFetchedTimeStamp").isNotEmpty()) {
            FlyXMPP.getXMPPController().blockedList(null)
            FlyXMPP.getXMPPController().blockedMeList(null)
            FlyXMPP.getXMPPController().getRecentChatProfiles(
                sharedPrefManager.getString("profileSyncedDate"), null
            )
        }
        // Mute status is requested last, and only while the success flag is still false.
        requestMuteStatusIfNeeded()
    }

    /**
     * Acknowledges a mute or unmute stanza by its id. It is called only after the mute event has
     * been processed without an exception.
     */
    private fun sendAckForMuteAction(stanzaId: String) {
        FlyXMPP.getXMPPController().sendAckForMuteUnMuteAction(stanzaId)
    }

    /**
     * Continues the offline queue only when the acknowledged id matches the id stored under the
     * pending-offline key and the connection is authenticated. It then deletes that stored copy,
     * clears the key and sends the remaining offline messages. Any other acknowledgement leaves
     * the queue untouched.
     */
    private fun sendPendingOfflineMessages2(messageId: String) {
        LogMessage.v(TAG, "#chat#group Inside sendPendingOfflineMessages() ")
        val sharedPrefManager = SharedPreferenceManager.instance
        if (sharedPrefManager.getString("com.norroria.offline_message_id") == messageId
            && FlyXMPP.isConnectedAndAuthenticated()
        ) {
            FlyDatabaseManager.MESSAGE.deleteOfflineMessage(messageId)
            sharedPrefManager.storeString("com.norroria.offline_message_id", null)
            LogMessage.d(TAG, " #chat#group sendOfflineMessages() is called from sendPendingOfflineMessages()")
            OutgoingMessageHandler.sendOfflineMessages()
        }
    }

    /**
     * Runs for a "delivered" acknowledgement. When the stored message has status "S" and its
     * offline receipt's seen flag is false, the receipt's received-acknowledged flag is set and
     * saved, and a read receipt is sent. The group id is filled in only for "groupchat" messages
     * and is empty otherwise.
     */
    private fun sendReadReceiptAcknowledged(msgId: String, sendTo: String) {
        try {
            val offlineReceiptDatabaseManager = FlyDatabaseManager.OFFLINE_RECEIPTS
            val offlineReceipt = offlineReceiptDatabaseManager.getOfflineReceipt(msgId)
            val lastMessage = FlyDatabaseManager.MESSAGE.getMessage(msgId)
            if (lastMessage?.status == "S") {
                val seenReceiptAcknowledged = offlineReceipt?.doesSeenReceiptAcknowledged
                // A missing receipt or a null flag throws a NullPointerException here. The catch
                // below logs it and nothing further happens.
                if (!seenReceiptAcknowledged!!) {
                    offlineReceipt!!.setDoesReceivedReceiptAcknowledged(true)
                    offlineReceiptDatabaseManager.insertOfflineReceipts(offlineReceipt)
                    val groupId =
                        if ("groupchat" == lastMessage.chatType) Constants.getGroupId(lastMessage.chatUser) else ""
                    FlyXMPP.getXMPPController()
                        .sendMessageReadReceipt(msgId, sendTo, groupId, null)
                }
            }
        } catch (exception: NullPointerException) {
            LogMessage.e("message_queue", "sendReceivedReceiptAcknowledgedSeenReceipt exception $exception")
        }
    }

    /**
     * The recent-chat row is updated only if one exists, while the roster's admin-blocked flag is
     * written in every case.
     */
    private fun updateAdminBlockedStatus(jid: String, type: String?, isBlocked: Boolean) {
        LogMessage.v(TAG, "#onAdminBlockedStatusDBUpdate Jid => $jid Status => $isBlocked type => $type")
        val recentChat = FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(jid)
        if (recentChat != null) {
            recentChat.setAdminBlocked(isBlocked)
            recentChat.update()
        }
        FlyDatabaseManager.ROSTER.updateAdminBlockedUsers(jid, isBlocked)
    }

    /**
     * Stores status "A" with the current time. "chat" updates the status per recipient jid, while
     * every other chat type uses the group update, which is keyed only by message id.
     */
    private fun updateMessageAcknowledgementStatus2(jId: String, msgId: String, chatType: String) {
        LogMessage.d(
            TAG,
            "#chat#group updateMessageAcknowledgementStatus() jId = $jId messageId = $msgId chatType = $chatType"
        )
        val timeStamp = Utils.getCurrentTime()
        if ("chat" == chatType) {
            FlyDatabaseManager.MESSAGE_STATUS.updateMessageStatus(
                jId, msgId, "A", timeStamp
            )
        } else {
            FlyDatabaseManager.MESSAGE_STATUS
                .updateGroupMsgAckStatus(
                    msgId,
                    "A", timeStamp
                )
        }
    }

    /**
     * The participant list must hold at least two entries. Index 0 is the member who was added and
     * index 1 is the member who added them.
     */
    private fun handleGroupNewUser(
        stanzaId: String,
        groupId: String,
        participant: List<Participant>,
        timestamp: String,
        sentFrom: String
    ) {
        val myJid = Prefs.getUserJID()
        // Read before onNewUserAddProcessing runs, so it reflects membership as it was before this
        // event was processed.
        val isUserOfGroup = FlyDatabaseManager.GROUP_USER.isUserOfGroup(groupId, myJid)

        val newParticipantJid = participant[0].jid
        val sentUserJid = participant[1].jid
        LogMessage.d(
            TAG,
            "#group onGroupNewUser() newParticipantJid: $newParticipantJid--sentUserJid: $sentUserJid--myJid:$myJid"
        )
        GroupOperations.onNewUserAddProcessing(
            groupId,
            participant[0],
            participant[1],
            stanzaId,
            timestamp,
            sentFrom
        )

        // When the local user is the new member, the group's participants are flagged for sync. If
        // the local user also added themselves, the event is reported as a newly created group.
        if (newParticipantJid == myJid) {
            GroupOperations.enableParticipantsSyncedNeeded(groupId)
            if (sentUserJid == newParticipantJid) {
                serviceScope.launch(Dispatchers.Main.immediate) {
                    groupEventsListener?.onNewGroupCreated(groupId)
                }
            }
        }

        // Every new member, including the local user, is reported as added.
        serviceScope.launch(Dispatchers.Main.immediate) {
            groupEventsListener?.onNewMemberAddedToGroup(groupId, newParticipantJid, sentUserJid)
        }

        // Someone else added the local user to a group the user was not in before, so the stored
        // notification message for this stanza is shown. If no message is stored, nothing is sent.
        if (sentUserJid != myJid && newParticipantJid == myJid && !isUserOfGroup) {
            val msg = FlyDatabaseManager.MESSAGE.getMessage(stanzaId)
            serviceScope.launch(Dispatchers.Main.immediate) {
                msg?.let { groupEventsListener?.onGroupNotificationMessage(FlyMessenger.convertMessageToChatMessageModel(it)) }
            }
        }

        // Participants are fetched right away only for a group the local user just joined, only
        // while connected, and only if the group still needs a participant sync.
        if (FlyXMPP.isConnected() && GroupOperations.doesRosterNeedParticipantSync(groupId)
            && newParticipantJid == myJid
        ) {
            FlyXMPP.getXMPPController().getParticipants(groupId)
        }
    }

    /**
     * If the local user is the one removed, both participant sync and roster sync for the group
     * are turned off. After that, the removal job runs on the main thread.
     */
    internal suspend fun handleParticipantRemoval(
        groupId: String,
        removedBy: String,
        removeUser: Participant
    ) {
        if (removeUser.jid == Prefs.getUserJID()) {
            GroupOperations.disableParticipantsSyncedNeeded(groupId)
            UserOperations.disableRosterSync(groupId)
        }
        withContext(Dispatchers.Main.immediate) {
            RemoveUserDetailsJob(groupId, removeUser, removedBy)()
        }
    }

    private fun isEditedMessageWithOriginal(message: Message): Boolean {
        return message.isEdited && message.isOriginalMessageAvailable
    }

    // Marks the group user whose user name matches as admin
    internal fun makeParticipantAdmin(groupUsers: List<GroupUser>, userName: String, groupId: String) {
        // Matches on the part of each jid before "@" and changes only the first match, setting the
        // admin flag to "o". Example: "bob@host" matches the user name "bob". If nothing matches,
        // nothing is written.
        for (groupUser in groupUsers) {
            val userJid = groupUser.userJid
            if (userJid.split("@")[0] == userName) {
                FlyDatabaseManager.GROUP_USER.makeParticipantAsAdmin(groupId, groupUser.userJid, "o")
                break
            }
        }
    }

    /**
     * Used when a favourite change has no message id, so the whole favourites view should refresh.
     */
    private fun notifyFavouritesUpdated() {
        FlyExtensions.runOnUiThread { messageEventListener?.onFavouritesUpdated() }
    }

    private fun notifyMessageUpdated(stanzaId: String) {
        FlyExtensions.runOnUiThread { messageEventListener?.onMessageUpdated(stanzaId) }
    }

    /**
     * Dispatchers.Main.immediate runs the block inline when the caller is already on the main
     * thread and posts it otherwise. The work is tied to job, so it stops if that job is
     * cancelled.
     */
    internal fun runInServiceScope(block: () -> Unit) {
        serviceScope.launch(Dispatchers.Main.immediate) {
            block()
        }
    }

    @JvmStatic
    fun getMessageEventListener(): MessageEventsListener? = messageEventListener

    @JvmStatic
    fun getGroupEventsListener(): GroupEventsListener? = groupEventsListener

    @JvmStatic
    fun getProfileEventsListener(): ProfileEventsListener? = profileEventsListener

    /**
     * The JVM name avoids a clash with the getAppContext() function, which has the same getter
     * signature.
     */
    @get:JvmName("appContextValue")
    internal val appContext: Context
        get() = getAppContext()

    /**
     * An edit is reported as such only when the message it changed is stored here.
     */
    internal fun isEditedWithOriginal(message: Message): Boolean = message.isEdited && message.isOriginalMessageAvailable

    /**
     * Exposes this object to callers that need it as a chat message listener.
     */
    @JvmStatic
    fun getChatMessageListener(): ChatMessageListener = this

    /**
     * Exposes this object to callers that need it as a recent-chat listener.
     */
    @JvmStatic
    fun getRecentChatListener(): RecentChatListener = this

    /**
     * Must be called before events are expected. Until it runs, no XMPP, typing or connection
     * callback reaches this object.
     */
    fun setupChatEventListeners() {
        LogMessage.d(TAG, "#chat#group setupChatEventListeners")
        FlyXMPP.setRosterListener(this)
        FlyXMPP.setMessageListener(this)
        ChatManager.setTypingStatusListener(this)
        FlyXMPP.setGroupListener(this)
        FlyXMPP.setBroadcastListener(this)
        FlyXMPP.setLoginListener(this)
        FlyXMPP.setTimeOffsetListener(this)
        FlyXMPP.setGroupCallListener(this)
        ChatConnectionManager.addChatConnectionListener(this)
    }

    /**
     * Setup message Event Listener
     *
     * @param messageEventListener used for listening chat event for particular class
     */
    @JvmStatic
    fun setupMessageEventListener(messageEventListener: MessageEventsListener) {
        // Replaces any current message listener. Unlike the attach methods, it does not log the
        // caller.
        this.messageEventListener = messageEventListener
    }

    @JvmStatic
    fun attachProfileEventsListener(profileEventsListener: ProfileEventsListener) {
        this.profileEventsListener = profileEventsListener
        LogMessage.d(
            TAG,
            "attachProfileEventsListener called from class " + profileEventsListener.javaClass.name
        )
    }

    @JvmStatic
    fun attachTypingEventListener(typingEventListener: TypingEventListener) {
        this.typingEventListener = typingEventListener
        LogMessage.d(
            TAG,
            "attachTypingEventListener called from class " + typingEventListener.javaClass.name
        )
    }

    /**
     * Clears the slot only when the stored listener has exactly the same class as the argument.
     * Another instance of the same class also clears it, and a listener of a different class
     * leaves it in place and is only logged.
     */
    @JvmStatic
    fun detachGroupEventsListener(groupEventsListener: GroupEventsListener) {
        if (this.groupEventsListener != null) {
            val listenedClass: Class<out GroupEventsListener> = this.groupEventsListener!!.javaClass
            if (listenedClass === groupEventsListener.javaClass) {
                this.groupEventsListener = null
                LogMessage.d(
                    TAG,
                    "detachGroupEventsListener called from class " + listenedClass.name
                )
            } else {
                LogMessage.e(
                    TAG,
                    "detachGroupEventsListener called from class which doesn't call attachProfileEventsListener"
                )
            }
        } else {
            LogMessage.e(TAG, "listener for detachGroupEventsListener is already null")
        }
    }

    @JvmStatic
    fun detachLoginEventsListener(loginEventsListener: LoginEventsListener) {
        if (this.loginEventsListener != null) {
            val listenedClass: Class<out LoginEventsListener> =
                this.loginEventsListener!!.javaClass
            if (listenedClass === loginEventsListener.javaClass) {
                this.loginEventsListener = null
                LogMessage.d(
                    TAG,
                    "detachLoginEventsListener called from class " + listenedClass.name
                )
            } else {
                LogMessage.e(
                    TAG,
                    "detachLoginEventsListener called from class which doesn't call detachLoginEventsListener"
                )
            }
        } else {
            LogMessage.e(TAG, "listener for detachLoginEventsListener is already null")
        }
    }

    @JvmStatic
    fun detachProfileEventsListener(profileEventsListener: ProfileEventsListener) {
        if (this.profileEventsListener != null) {
            val listenedClass: Class<out ProfileEventsListener> =
                this.profileEventsListener!!.javaClass
            if (listenedClass === profileEventsListener.javaClass) {
                this.profileEventsListener = null
                LogMessage.d(
                    TAG,
                    "detachProfileEventsListener called from class " + listenedClass.name
                )
            } else {
                LogMessage.e(
                    TAG,
                    "detachProfileEventsListener called from class which doesn't call attachProfileEventsListener"
                )
            }
        } else {
            LogMessage.e(TAG, "listener for RosterEventsListener is already null")
        }
    }

    @JvmStatic
    fun detachTypingEventListener(typingEventListener: TypingEventListener) {
        if (this.typingEventListener != null) {
            val listenedClass: Class<out TypingEventListener> =
                this.typingEventListener!!.javaClass
            if (listenedClass === typingEventListener.javaClass) {
                this.typingEventListener = null
                LogMessage.d(
                    TAG,
                    "detachTypingEventListener called from class " + listenedClass.name
                )
            } else {
                LogMessage.e(
                    TAG,
                    "detachTypingEventListener called from class which doesn't call detachTypingEventListener"
                )
            }
        } else {
            LogMessage.e(TAG, "listener for detachTypingEventListener is already null")
        }
    }

    /**
     * Status "1" means blocked. For the local user, an unblock is reported straight away. A block
     * is acted on only when a profile name is saved: it disconnects calls and the server, clears
     * preferences and then reports the block. If no profile name is saved, a block does nothing.
     * For any other jid, the database is updated and the profile listener is told.
     */
    override fun onAdminBlockedStatus(status: String?, jid: String?, type: String?) {
        LogMessage.v(TAG, "#onAdminBlockedStatus Jid => $jid Status => $status type => $type")
        if (!jid.isNullOrEmpty()) {
            val isBlocked = status == "1"
            if (Prefs.getUserJID() == jid) {
                if (!isBlocked) {
                    FlyExtensions.runOnUiThread { loginEventsListener?.onAdminBlockedUser(jid, isBlocked) }
                } else if (!Prefs.getString("profile_name").isBlank()) {
                    FlyCore.disconnectFromCallAndCloseServerConnection()
                    ChatManager.disconnect()
                    FlyCore.clearUserPreferenceFromChatSDK()
                    FlyExtensions.runOnUiThread { loginEventsListener?.onAdminBlockedUser(jid, isBlocked) }
                }
            } else {
                updateAdminBlockedStatus(jid, type, isBlocked)
                FlyExtensions.runOnUiThread {
                    profileEventsListener?.onAdminBlockedOtherUser(jid, type, isBlocked)
                }
            }
        }
    }

    /**
     * A null jid is ignored. Otherwise the unseen count is cleared before the listener is told.
     */
    override fun onClearUnseenMessage(jid: String?) {
        LogMessage.d(TAG, "#onClearUnseenMessage toUser => $jid")
        if (jid != null) {
            FlyDatabaseManager.RECENT_CHAT.clearUnseenMsg(
                jid
            )
            FlyExtensions.runOnUiThread { messageEventListener?.onUnseenMessagesCleared(jid) }
        }
    }

    override fun onUserSessionExists() {
        LogMessage.d(TAG, "onUserSessionExists")
    }

    override fun onWebPasswordChanged(isChanged: Boolean) {
        FlyExtensions.runOnUiThread { loginEventsListener?.onWebChatPasswordChanged(isChanged) }
    }

    /**
     * Status "1" archives the chat and also unpins it. If no recent chat exists but the roster
     * does and chat history is disabled, the archive change is written through
     * updateAllArchivedChats. If neither applies, nothing is updated or reported.
     */
    override fun onArchiveOrUnArchiveChat(jId: String?, archiveStatus: String?, type: String?) {
        LogMessage.d(TAG, "#chat #ArchiveUnArchiveChat jid => $jId")
        val isArchive = archiveStatus == "1"
        val recentChatDatabaseManager = FlyDatabaseManager.RECENT_CHAT
        val recentChat = recentChatDatabaseManager.getRecentChatOfUser(jId)
        if (recentChat != null) {
            if (isArchive) {
                recentChat.setArchive(true)
                recentChat.setIsPinned(false)
            } else
                recentChat.setArchive(false)
            recentChat.update()
            FlyExtensions.runOnUiThread { messageEventListener?.updateArchiveUnArchiveChats(jId, isArchive) }
        } else if (FlyDatabaseManager.ROSTER.isRosterAvailable(jId) &&
            !ChatManager.chatHistoryEnabled()
        ) {
            recentChatDatabaseManager.updateAllArchivedChats(
                jId,
                Utils.getCurrentTime()
            )
            FlyExtensions.runOnUiThread { messageEventListener?.updateArchiveUnArchiveChats(jId, isArchive) }
        }
    }

    override fun onArchivedChatsListCallback(archivedChatsListModel: List<ArchivedChatsListModel>) {
        LogMessage.v(TAG, "#profile onArchivedChatsListCallback listSize  => ${archivedChatsListModel.size}")
        if (archivedChatsListModel.isNotEmpty()) {
            for (model in archivedChatsListModel) {
                val archivedJid = model.archivedJid
                val jid = if (model.archivedChatType == "normal")
                    archivedJid + "@mix." + Constants.getDomain()
                else
                    archivedJid + "@" + Constants.getDomain()
                FlyDatabaseManager.RECENT_CHAT.updateAllArchivedChats(jid, Utils.getCurrentTime())
            }
        }
    }

    /**
     * Saves status "1" as enabled and anything else as disabled, then tells the message listener.
     */
    override fun onArchivedSettings(archivedSettingsStatus: String, type: String) {
        LogMessage.v(
            TAG,
            "#ArchivedSettings  type => $type , Status => $archivedSettingsStatus"
        )
        val isArchive = archivedSettingsStatus == "1"
        Prefs.save("com.norroria.is_archived_settings_enabled", isArchive)
        FlyExtensions.runOnUiThread { messageEventListener?.updateArchivedSettings(isArchive) }
    }

    /**
     * Status "1" turns busy mode on. A null message leaves the stored busy text unchanged, but the
     * listener is still called with null.
     */
    override fun onBusySettings(status: String?, type: String?, message: String?) {
        LogMessage.v(
            TAG, "#BusySettings " +
                    " type => $type , Status => $status , BusyMessage=> $message"
        )
        val isActive = status == "1"
        Prefs.save("com.norroria.is_busy_status_enabled", isActive)
        message?.let { FlyCore.updateBusyStatusMessageInDb(it) }
        FlyExtensions.runOnUiThread { profileEventsListener?.onBusyStatusUpdated(isActive, message) }
    }

    /**
     * Acts only when isSuccess is false. In that case it refreshes the blocked list from the
     * server and reports blockedThisUser.
     */
    override fun onBlockContact(isSuccess: Boolean, jid: String) {
        LogMessage.d(TAG, "#profile onBlockContact jid => $jid")
        if (!isSuccess) {
            FlyXMPP.getXMPPController().blockedList(null)
            runInServiceScope { profileEventsListener?.blockedThisUser(jid) }
        }
    }

    /**
     * Like onBlockContact, it acts only when isSuccess is false, then refreshes the blocked list
     * and reports the unblock.
     */
    override fun onUnBlockContact(isSuccess: Boolean, jid: String) {
        LogMessage.d(TAG, "#profile onUnBlockContact jid => $jid")
        if (!isSuccess) {
            FlyXMPP.getXMPPController().blockedList(null)
            runInServiceScope { profileEventsListener?.unblockedThisUser(jid) }
        }
    }

    /**
     * Handles the users who blocked the local user. The old marks are reset and then the converted
     * jids are marked, so users missing from this list end up unblocked. The listener receives the
     * list exactly as it arrived, before conversion.
     */
    override fun onBlockedContactListCallback(blockedContactList: List<String>) {
        LogMessage.v(
            TAG, "#profile onBlockedContactListCallback listSize " +
                    " => ${blockedContactList.size}"
        )
        val blockedUsers = ArrayList<String>()

        blockedContactList.forEach { jid ->
            blockedUsers.add(CommonUtils.getJidFromUser(jid))
        }
        FlyDatabaseManager.ROSTER.resetBlockUserContactList()
        FlyDatabaseManager.ROSTER.updateBlockingUsersContactList(blockedUsers)
        runInServiceScope { profileEventsListener?.usersWhoBlockedMeListFetched(blockedContactList) }
    }

    /**
     * Handles the users the local user blocked. Any jid without a roster first gets a temporary
     * "chat" roster, so the update that follows has a row to mark.
     */
    override fun onBlockedUsersListCallback(blockedUsersJidList: List<String>) {
        LogMessage.v(
            TAG,
            "#profile onBlockedUsersListCallback listSize  => ${blockedUsersJidList.size}"
        )
        FlyDatabaseManager.ROSTER.resetBlockedContactList()
        blockedUsersJidList.forEach { jid ->
            if (FlyDatabaseManager.ROSTER.getRoster(jid) == null) {
                UserOperations.insertTempRoster(jid, "chat")
            }
        }
        FlyDatabaseManager.ROSTER.updateBlockedContactList(blockedUsersJidList)
        runInServiceScope { profileEventsListener?.usersIBlockedListFetched(blockedUsersJidList) }
    }

    /**
     * Broadcast deletions are passed to the offline action handler, which tracks the pending
     * request.
     */
    override fun onBroadcastDeleteResponse(
        status: Boolean,
        jid: String,
        successMessage: String
    ) {
        LogMessage.v("broadcast deleted", "::$jid")
        getOfflineActionHandler().onBroadcastDeleteResponse(status, jid)
    }

    override fun onBroadcastUpdateResponse(
        status: Boolean,
        jid: String,
        successMessage: String
    ) {
        LogMessage.v("#broadcast broadcast updated", "::$jid")
        getOfflineActionHandler().onBroadcastUpdateResponse(status, jid)
    }

    override fun onBroadcastUsersAddResponse(
        status: Boolean,
        jid: String,
        successMessage: String
    ) {
        LogMessage.v("#broadcast broadcast user added", "::$jid")
    }

    override fun onBroadcastUsersRemoveResponse(
        status: Boolean,
        jid: String,
        successMessage: String
    ) {
        LogMessage.v("#broadcast broadcast user removed", "::$jid")
    }

    /**
     * Decides how an incoming group carbon is shown. When the carbon handler returns false and the
     * message is not an edit whose original is missing, it is shown as new. Otherwise an edit with
     * its original is shown as edited and anything else as updated. Example: an edit whose
     * original is not stored falls to the else branch and is reported only as an update of its
     * mid.
     */
    override fun onCarbonGroupMessageReceived(
        stanzaIdToUpdate: String,
        groupId: String,
        smackMessage: SmackMessage
    ) {
        LogMessage.v(TAG, "#group onCarbonGroupMessageReceived")
        val chatMessage = ReceivedMessageHandler.convertGroupSmackMessage(
            stanzaIdToUpdate, groupId,
            true,
            true,
            smackMessage
        )
        if (!ReceivedMessageHandler.handleReceivedCarbonMessage(chatMessage, null, null) &&
            (!chatMessage.isEdited || chatMessage.isOriginalMessageAvailable)
        ) {
            FlyExtensions.runOnUiThread { messageEventListener?.onMessageReceived(FlyMessenger.convertMessageToChatMessageModel(chatMessage)) }
        } else {
            FlyExtensions.runOnUiThread {
                if (isEditedMessageWithOriginal(chatMessage)) {
                    messageEventListener?.onMessageEdited(FlyMessenger.convertMessageToChatMessageModel(chatMessage))
                } else {
                    messageEventListener?.onMessageUpdated(chatMessage.mid)
                }
            }
        }
    }

    /**
     * Only carbons of messages the local user sent are converted as carbons. Carbons sent by
     * others go through the normal receive path.
     */
    override fun onCarbonMessageReceived(
        message: SmackMessage,
        isMessageSentByMe: Boolean,
        recipient: String?,
        mid: String?
    ) {
        LogMessage.v(TAG, "#chat onCarbonMessageReceived")
        if (isMessageSentByMe) {
            val chatMessage =
                ReceivedMessageHandler.convertSingleChatSmackMessage(
                    message,
                    true,
                    isMessageSentByMe
                )
            // Uses the same new, edited or updated choice as group carbons, with the recipient and
            // mid given to the carbon handler.
            if (!ReceivedMessageHandler.handleReceivedCarbonMessage(
                    chatMessage,
                    recipient,
                    mid
                ) &&
                (!chatMessage.isEdited || chatMessage.isOriginalMessageAvailable)
            ) {
                FlyExtensions.runOnUiThread { messageEventListener?.onMessageReceived(FlyMessenger.convertMessageToChatMessageModel(chatMessage)) }
            } else {
                FlyExtensions.runOnUiThread {
                    if (isEditedMessageWithOriginal(chatMessage)) {
                        messageEventListener?.onMessageEdited(FlyMessenger.convertMessageToChatMessageModel(chatMessage))
                    } else {
                        messageEventListener?.onMessageUpdated(chatMessage.mid)
                    }
                }
            }
        } else {
            onMessageReceived(message)
        }
    }

    /**
     * Stores the channel status on the group's roster and reports it as a group profile update. An
     * empty status is stored as 1 and "0" as 0. If the group has no roster, nothing is changed or
     * reported.
     */
    override fun onChannelStatus(channelStatus: String, type: String, channelId: String) {
        LogMessage.v(TAG, "#channelStatus " +
                    "action=>$channelStatus, type=> $type, channelId=> $channelId")
        val groupJid = FlyUtils.getGroupJid(channelId)
        val roster = FlyDatabaseManager.ROSTER.getRoster(groupJid)
        LogMessage.d(TAG, "#channelStatus roster available status-->${roster != null}")
        if (roster != null) {
            roster.setChannelStatus(if (channelStatus.isNotEmpty()) Integer.parseInt(channelStatus) else 1)
            FlyDatabase.getDaoSession().rosterDao.update(roster)
            serviceScope.launch(Dispatchers.Main.immediate) {
                groupEventsListener?.onGroupProfileUpdated(groupJid)
            }
        }
    }

    /**
     * Paged message lists are stored and answered through MessageChatUtils, together with the
     * caller's callback.
     */
    override fun onChatMessageListFetched(
        recentChats: List<MessageListData>,
        totalPages: Int,
        model: ChatMessageRequestModel,
        flyCallback: FlyCallback
    ) {
        LogMessage.d("TAG", "#chat #fetchmsg onChatMessageListFetched")
        MessageChatUtils.updateChatMessage(recentChats, totalPages, model, flyCallback)
    }

    /**
     * Typing events are only passed on to the UI thread. No state is stored here.
     */
    override fun onChatTypingStatus(fromUserJid: String, status: TypingStatus) {
        FlyExtensions.runOnUiThread { typingEventListener?.onChatTypingStatus(fromUserJid, status) }
    }

    /**
     * Each connect triggers the offline flush described in sendOfflineDataOnConnect.
     */
    override fun onConnected() {
        sendOfflineDataOnConnect()
    }

    /**
     * Any connection failure logs the user out through the network layer, and the result is
     * ignored.
     */
    override fun onConnectionFailed(e: FlyException) {
        LogMessage.v(TAG, "#chat onConnectionFailed")
        FlyNetwork.logout(FlyCallback { _, _, _ -> })
    }

    override fun onDisconnected() {
    }

    override fun onReconnecting() {
    }

    /**
     * Wipes the local database and then rebuilds the base data: the admin profile, roster, groups
     * (only while connected) and broadcasts. If any step throws, the exception is logged and the
     * listener is never told.
     */
    override fun onDeleteAllConversation() {
        try {
            LogMessage.v(TAG, "#chat #group #settings onDeleteAllConversation")
            FlyDatabaseManager.databaseManager?.deleteAll()
            val adminJid = SharedPreferenceManager.instance.getString("adminUser")
            ContactManager.getUnknownProfile(adminJid)
            ContactManager.getRoster()
            if (FlyXMPP.isConnected()) {
                GroupManager.getAllGroups(true, FlyCallback { _, _, _ -> })
            }
            BroadcastManager.getBroadcasts()
            FlyExtensions.runOnUiThread { messageEventListener?.onAllConversationsDeleted() }
        } catch (exception: Exception) {
            LogMessage.e(TAG, exception)
        }
    }

    /**
     * "clear_message" deletes the listed ids, where a comma list such as "a,b" becomes ["a","b"]
     * and a single id is deleted on its own. "clear_all" deletes by the call time of the given log
     * and clears the call-log session. The listener is told in every case, even after an exception
     * or for an unknown type.
     */
    override fun onDeleteCallLog(deleteType: String, callLogId: String) {
        LogMessage.v(TAG, "#DeleteCallLog onDeleteCallLog calllogId  => $callLogId DeleteType  => $deleteType")
        var isClearAll = false
        val deletedCallLogIds = ArrayList<String>()
        try {
            if (deleteType == "clear_message") {
                if (callLogId.contains(",")) {
                    val callLogIds = callLogId.split(",").toMutableList()
                    CallLogRoomDatabaseManager.deleteCallLogEntry(callLogIds)
                    deletedCallLogIds.addAll(callLogIds)
                    LogMessage.v("CALL_LOG", "Call Log Deleted Success..")
                } else {
                    CallLogRoomDatabaseManager.deleteCallLog(callLogId)
                    deletedCallLogIds.add(callLogId)
                    LogMessage.v("CALL_LOG", "Call Log Deleted Success..")
                }
            } else if (deleteType == "clear_all") {
                isClearAll = true
                deletedCallLogIds.add(callLogId)
                val callLog = CallLogRoomDatabaseManager.getCallLog(callLogId)
                LogMessage.v(TAG, "#DeleteCallLog onDeleteCallLog Timestamp  => ${callLog?.callTime}")
                // If the given log is not stored, there is no timestamp and nothing is deleted,
                // but the session is still cleared.
                callLog?.callTime?.let {
                    CallLogRoomDatabaseManager.deleteCallLogByTimestamp(it.toLong())
                }
                LogMessage.v("CALL_LOG", "Call Log Deleted Success..${callLog?.callTime}")
                CallLogManager.clearCallLogsSession()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        FlyExtensions.runOnUiThread {
            CallManager.getCallLogListener()?.onCallLogsDeleted(isClearAll, deletedCallLogIds)
        }
    }

    /**
     * The profile is stored and its roster sync turned off before the stanza listener gets
     * success. The app listener is told afterwards.
     */
    override fun onProfileCallback(profile: Profile, isLiveUser: Boolean, listener: StanzaResponseListener?) {
        LogMessage.v(TAG, "#profile onProfileCallback for: ${profile.jid} isLiveUser: $isLiveUser")
        UserOperations.updateUserProfile(profile, isLiveUser)
        FlyDatabaseManager.ROSTER.disableSyncForThisRoster(profile.jid)
        listener?.onSuccess()
        runInServiceScope { profileEventsListener?.userProfileFetched(profile.jid, UserOperations.createUpdatedProfileDetails(profile)) }
    }

    /**
     * Deleting the local user's own profile tears everything down: calls, the server connection,
     * web login data and all local data. A deletion for any other jid only marks that profile as
     * deleted.
     */
    override fun onProfileDeleted(jid: String) {
        LogMessage.v(TAG, "#profile onProfileDeleted for jid: $jid")
        if (jid == Prefs.getUserJID()) {
            LogMessage.v(TAG, "#profile own profile deleted")
            FlyCore.disconnectFromCallAndCloseServerConnection()
            ChatManager.disconnect()
            WebLoginDataManager.webLoginDetailsCleared()
            FlyCore.clearAllLocalDataAndLogoutFromChatSDK()
            runInServiceScope { loginEventsListener?.onOwnProfileDeleted() }
        } else {
            FlyCore.updateDeletedProfile(jid)
            runInServiceScope { profileEventsListener?.userDeletedHisProfile(jid) }
        }
    }

    override fun onProfileListener(isSuccess: Boolean) {
        LogMessage.v(TAG, "#profile onProfileListener")
        runInServiceScope { profileEventsListener?.myProfileUpdated(isSuccess) }
    }

    /**
     * The profile fields arrive encrypted and are decrypted with the contact's jid. A vCard is
     * stored only for other users. userName is compared with the local jid to choose which
     * listener event fires.
     */
    override fun onProfileUpdated(userName: String, contact: Contact) {
        LogMessage.v(TAG, "#userprofile onProfileUpdated for: $userName")
        val senderJid = Prefs.getUserJID()

        contact.name = FlyUtils.decryptProfileString(contact.name, contact.jid)
        contact.nickName = FlyUtils.decryptProfileString(contact.nickName, contact.jid)
        contact.mobileNumber =
            FlyUtils.decryptProfileString(contact.mobileNumber, contact.jid)
        contact.email = FlyUtils.decryptProfileString(contact.email, contact.jid)
        if (userName != senderJid) {
            FlyDatabaseManager.VCARD.insertVCard(contact)
            UserOperations.disableRosterSync(contact.jid)
        }
        runInServiceScope {
            if (userName == senderJid) {
                profileEventsListener?.myProfileUpdated(true)
            } else {
                profileEventsListener?.userUpdatedHisProfile(contact.jid)
            }
        }
    }

    /**
     * Roster handling finishes before the stanza listener gets success and the app listener is
     * told.
     */
    override fun onRosterCallback(
        contacts: List<Contact>,
        listener: StanzaResponseListener?
    ) {
        LogMessage.v(
            TAG, "#chat #profile #contacts onRosterCallback listSize =>" +
                    " ${contacts.size}"
        )
        UserOperations.handleRosterCallback(contacts)
        listener?.onSuccess()
        runInServiceScope { profileEventsListener?.usersProfilesFetched() }
    }

    /**
     * The resource part is dropped from the sender, so every device of a user is reported under
     * one jid.
     */
    override fun onRosterPresenceChanged(presence: Presence) {
        val jidWithoutResource = XmppUtils.getJidWithoutResource(presence.from.toString())
        runInServiceScope {
            if (presence.isAvailable) {
                profileEventsListener?.userCameOnline(jidWithoutResource)
            } else {
                profileEventsListener?.userWentOffline(jidWithoutResource)
            }
        }
    }

    /**
     * The user is marked blocked only for "block_user", compared without regard to case. Any other
     * type counts as an unblock. A temporary roster is added first so the status has a row to
     * update.
     */
    override fun onUserBlockedOrUnblocked(jid: String, type: String) {
        LogMessage.v(TAG, "#chat #profile onUserBlockedOrUnblocked jid => $jid")
        val jidFromUser = CommonUtils.getJidFromUser(jid)
        val rosterDatabaseManager = FlyDatabaseManager.ROSTER
        if (!rosterDatabaseManager.isRosterAvailable(jidFromUser)) {
            UserOperations.insertTempRoster(jidFromUser, "chat")
        }
        val isBlocked = type.equals("block_user", ignoreCase = true)
        rosterDatabaseManager.updateUserBlockedOrUnblockedMeStatus(jidFromUser, isBlocked)
        runInServiceScope {
            if (isBlocked) {
                profileEventsListener?.userBlockedMe(jidFromUser)
            } else {
                profileEventsListener?.userUnBlockedMe(jidFromUser)
            }
        }
    }

    /**
     * The message is shown only when the received-message handler returns true.
     * MessageReceivedOrEdited then chooses between a new-message report and an edit report.
     */
    override fun onMessageReceived(message: SmackMessage) {
        LogMessage.v(TAG, "#chat onMessageReceived")
        val messageModel = ReceivedMessageHandler.convertSingleChatSmackMessage(message, false, false)
        if (ReceivedMessageHandler.handleReceivedMessage(
                messageModel, messageEventListener
            )
        ) {
            FlyExtensions.runOnUiThread(MessageReceivedOrEdited(messageModel))
        }
    }

    /**
     * Ids arrive as a comma list that may be quoted. Example: "'m1','m2'" gives m1 and m2. The
     * chat user is read from the first id's message before any deletion, because it could not be
     * found afterwards. An empty list still notifies the listener, with an empty chat jid and no
     * ids.
     */
    override fun onMessagesDeleted(messageIds: String, lastMessageId: String) {
        LogMessage.v(TAG, "#chat #group onMessagesDeleted onMessagesDeleted => $messageIds")
        val deletedMessageIds = ArrayList<String>()
        var chatJid = emptyString()
        if (messageIds.isNotEmpty()) {
            val ids = TextUtils.split(messageIds, ",")
            val message = FlyDatabaseManager.MESSAGE.getMessage(ids[0].replace("'", ""))
            val chatUser = message?.chatUser ?: FlyExtensions.emptyStringFE()
            for (id in ids) {
                val messageId = id.replace("'", "")
                FlyDatabaseManager.MESSAGE.deleteMessage(messageId)
                deletedMessageIds.add(messageId)
            }
            // The recent chat is updated only when the owning chat is known, so deleting unknown
            // ids leaves it as it was.
            if (chatUser.isNotEmpty()) {
                chatJid = chatUser
                updateRecentChatAfterDelete(lastMessageId, chatUser)
            }
        }
        FlyExtensions.runOnUiThread { messageEventListener?.onMessagesDeleted(chatJid, deletedMessageIds) }
    }

    /**
     * "acknowledge" updates status "A", notifies the UI and may continue the offline queue. "seen"
     * and "delivered" are ignored when userJid contains the current user's jid or is null.
     */
    override fun onMsgAcknowledgementReceived(
        msgId: String,
        type: String,
        sendTo: String,
        userJid: String?,
        chatType: String
    ) {
        LogMessage.v(
            TAG,
            "#chat#group onMsgAcknowledgementReceived() messageId: $msgId type: $type"
        )
        when (type) {
            "acknowledge" -> {
                updateMessageAcknowledgementStatus2(sendTo, msgId, chatType)
                notifyMessageUpdated(msgId)
                sendPendingOfflineMessages2(msgId)
            }
            "seen" -> {
                // A seen acknowledgement removes the queued offline receipt for that message.
                if (userJid != null && !userJid.contains(SharedPreferenceManager.instance.getCurrentUserJid())) {
                    FlyDatabaseManager.OFFLINE_RECEIPTS.deleteOfflineReceiptEntry(msgId)
                }
            }
            "delivered" -> {
                if (userJid != null && !userJid.contains(SharedPreferenceManager.instance.getCurrentUserJid())) {
                    sendReadReceiptAcknowledged(msgId, sendTo)
                }
            }
            else -> LogMessage.e(TAG, "#chat#group onMsgAcknowledgementReceived - Unknown type")
        }
    }

    /**
     * Records status "S" with the receipt's timestamp, refreshes the message in the UI, and then
     * acknowledges the stanza to the server with the trimmed jid and the type "seen".
     */
    override fun onMsgSeenReceived(
        jId: String,
        msgId: String,
        timestamp: String,
        stanzaId: String
    ) {
        LogMessage.v(
            TAG, "#chat#group Seen Receipt#" +
                    "JabberId: $jId" +
                    "MessageId: $msgId" +
                    "Timestamp: $timestamp"
        )
        FlyDatabaseManager.MESSAGE_STATUS
            .updateMessageStatus(jId, msgId, "S", timestamp)
        notifyMessageUpdated(msgId)
        FlyXMPP.getXMPPController()
            .sendAckForMessageReceipt(
                stanzaId,
                Utils.getTrimmedPhoneNumber(jId),
                "seen",
                timestamp, jId
            )
    }

    /**
     * Handles a message read on another client. The chat comes from the stored message, or from
     * jId if the message is not stored. Messages sent by the local user are skipped. For the rest,
     * the status is set, unread state and the separator are cleared, and notifications are
     * cancelled.
     */
    override fun onMsgSeenOnWeb(jId: String, msgId: String, timestamp: String) {
        LogMessage.d(TAG, "#chat#Message Seen On Web#JabberId: $jId" + "MessageId: $msgId")
        var chatUser = jId
        val messageDatabaseManager = FlyDatabaseManager.MESSAGE
        messageDatabaseManager.getMessage(msgId)?.chatUser?.also {
            chatUser = it
        }
        val isSentByMe = messageDatabaseManager.getMessage(msgId)?.isSender ?: false
        if (chatUser.isNotEmpty() && !isSentByMe) {
            FlyDatabaseManager.MESSAGE_STATUS
                .updateMessageStatus(chatUser, msgId, "S", timestamp)

            FlyDatabaseManager.RECENT_CHAT.clearUnseenMsgByUnreadMessageId(chatUser)
            FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(chatUser)?.also {
                updateRecentChat(it, msgId)
            }

            FlyMessenger.deleteUnreadMessageSeparatorOfAConversation(chatUser)
            notifyMessageUpdated(msgId)

            // The chat's notification id is the hash code of its jid, so the same value must be
            // used wherever the notification is posted.
            val notificationId = chatUser.hashCode()
            NotificationManagerCompat.from(getAppContext()).cancel(notificationId)
            val count = getAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val activeNotifications = count.activeNotifications
            // Notification id 0 is also cancelled, but only when it is the single active
            // notification or when no unread messages remain.
            if ((activeNotifications.size == 1 &&
                        activeNotifications[0].id == 0) || FlyMessenger.getUnreadMessagesCount() <= 0) {
                NotificationManagerCompat.from(getAppContext())
                    .cancel(0)
            }
        }
    }

    /**
     * Keeps the unread marker only while unread messages remain. A count above 0 stores the given
     * id and a count of 0 clears it to null.
     */
    private fun updateRecentChat(
        recentInsert: Recent,
        idString: String?
    ) {
        val recentChatDatabaseManager = FlyDatabaseManager.RECENT_CHAT
        if (recentInsert.unReadCount > (0)) {
            recentInsert.unreadMessageId = idString
        } else {
            recentInsert.unreadMessageId = null
        }
        recentChatDatabaseManager.updateRecentChat(
            recentInsert
        )//Updating the recent chat for unread message id
    }

    /**
     * Status "D" is recorded, but unlike onMsgDeliveryReceived no acknowledgement is sent to the
     * server.
     */
    override fun onMsgDeliveryOnWeb(jId: String, msgId: String, timestamp: String) {
        LogMessage.v(
            TAG,
            "#chat#group Delivery Receipt from web#JabberId: $jId" + "MessageId: $msgId" + "Timestamp: $timestamp"
        )
        FlyDatabaseManager.MESSAGE_STATUS
            .updateMessageStatus(jId, msgId, "D", timestamp)
        notifyMessageUpdated(msgId)
    }

    /**
     * Records status "D" and then acknowledges the stanza with the type "delivered".
     */
    override fun onMsgDeliveryReceived(
        jId: String,
        msgId: String,
        timestamp: String,
        stanzaId: String
    ) {
        LogMessage.v(
            TAG,
            "#chat#group Delivery Receipt#JabberId: $jId" + "MessageId: $msgId" + "Timestamp: $timestamp"
        )
        FlyDatabaseManager.MESSAGE_STATUS
            .updateMessageStatus(jId, msgId, "D", timestamp)
        notifyMessageUpdated(msgId)
        FlyXMPP.getXMPPController()
            .sendAckForMessageReceipt(
                stanzaId, Utils.getTrimmedPhoneNumber(
                    jId
                ), "delivered", timestamp, jId
            )
    }

    /**
     * Takes a comma list of ids that may be quoted. Ids with no stored message are skipped. For
     * each stored message, any media transfer is cancelled, its content is replaced by the recall
     * content and the UI is refreshed. The listener receives the raw id string once.
     */
    override fun onMsgRecall(sendTo: String, msgId: String) {
        LogMessage.v(TAG, "#chat#group On recall::$msgId")
        val messageIds = TextUtils.split(msgId, ",")
        for (messageId in messageIds) {
            val recallMessageId = messageId.replace("'", "")
            val messageDatabaseManager = FlyDatabaseManager.MESSAGE
            val lastMessage = messageDatabaseManager.getMessage(recallMessageId)
            if (lastMessage != null) {
                FlyMessenger.cancelMediaUploadOrDownload(recallMessageId)
                val messageIdList = ArrayList<String>()
                messageIdList.add(recallMessageId)
                messageDatabaseManager.updateRecallMessageContent(messageIdList)
                // The recall notification is handled only when the recall is not addressed to the
                // local user's jid.
                if (sendTo != Prefs.getUserJID()) {
                    handleGroupRecallNotification(recallMessageId, lastMessage)
                }
                notifyMessageUpdated(recallMessageId)
            }
        }
        FlyExtensions.runOnUiThread { messageEventListener?.onMessagesRecalled(sendTo, msgId) }
    }

    /**
     * A "deleted_contact" roster becomes "unknown_contact" again only on a non-trial licence with
     * mobile-number or email login enabled. Otherwise the profile is fetched. Its flag is true
     * when the roster is missing or not unknown and is not deleted. Example: no roster gives true,
     * and a deleted contact on a trial licence gives false.
     */
    override fun onNotifyUserRegister(sendTo: String) {
        val roster = FlyDatabaseManager.ROSTER.getRoster(sendTo)
        if (roster != null && roster.isActiveType == "deleted_contact"
            && !Prefs.getBoolean("is_trial_licence_key")
            && (ChatManager.isMobileNumberLoginEnabled() || ChatManager.isEmailLoginEnabled())
        ) {
            roster.isActiveType = "unknown_contact"
            FlyDatabase.getDaoSession().rosterDao.update(roster)
            runInServiceScope { profileEventsListener?.onContactSyncComplete(true) }
        } else {
            FlyXMPP.getXMPPController().getProfile(sendTo,
                (roster == null || !roster.isUnknownContact())
                        && roster?.isActiveType != "deleted_contact",
                null)
        }
    }

    /**
     * muteSettings "false" marks a per-chat mute or unmute. Any other value is treated as a change
     * to the mute settings. A null response or null settings throws at !! and lands in the catch,
     * so no acknowledgement is sent.
     */
    override fun onMuteStatusReceived(
        responseMuteDetails: ResponseMuteDetails?,
        serverTime: String,
        stanzaId: String,
        carbon: Boolean
    ) {
        LogMessage.v(" #muteStatus ", "#mute #status #Xmpp onMuteStatusReceived isCarbon : $carbon stanzaId: $stanzaId")
        try {
            val muteSettings = responseMuteDetails?.muteSettings
            // Mute / unmute chat
            if (muteSettings!! == "false") {
                val muteUsersStatusList = ArrayList<MuteStatusModel>()
                val unmuteUsersStatusList = ArrayList<MuteStatusModel>()
                var isMute = false
                val userIds = responseMuteDetails!!.userIds
                // Splits and trims the user ids. Example: "a@x, b@x" gives ["a@x","b@x"].
                val usersList =
                    userIds.split(",").map { it.trim() }.toCollection(ArrayList())
                if (usersList.size == 0) return
                val statusChanged = ArrayList<Roster>()
                usersList.forEach { jid ->
                    val roster = FlyDatabaseManager.ROSTER.getRoster(jid)
                    // Every jid in one event gets the same action, so isMute ends as true only for
                    // action "1".
                    isMute = responseMuteDetails.muteAction == "1"
                    LogMessage.d(
                        " #muteStatus ",
                        "#mute #status #Xmpp existing roster mute:${roster?.isMute}" +
                                " mute action received status mute:$isMute "
                    )
                    // Only jids with a roster are changed in memory and collected for the batch
                    // write. Jids without a roster still go through the mute-status tables.
                    roster?.apply {
                        this.isMute = isMute
                        statusChanged.add(roster)
                    }
                    collectMuteStatusChange(
                        responseMuteDetails,
                        jid,
                        roster,
                        muteUsersStatusList,
                        unmuteUsersStatusList,
                        serverTime
                    )
                }
                // All roster changes are written in one batch after the loop, followed by
                // inserting the new mute rows and deleting the unmute rows.
                FlyDatabaseManager.ROSTER.updateUserMuteOption(statusChanged)
                val muteStatusDataBaseManager = FlyDatabaseManager.MUTE_STATUS
                muteStatusDataBaseManager.insertMuteStatusList(muteUsersStatusList)
                muteStatusDataBaseManager.deleteMuteStatusList(unmuteUsersStatusList)
                LogMessage.d(" #muteStatus ", "#mute #status #Xmpp roster update list size :${statusChanged.size}")
                FlyExtensions.runOnUiThread {
                    muteEventsListener?.onMuteStatusUpdated(true, "", usersList, isMute)
                }
            } else { // Mute/ unmute settings
                applyMuteDetails(responseMuteDetails)
            }
            // The acknowledgement is sent after either branch, so the server is told only once
            // processing has finished without throwing.
            sendAckForMuteAction(stanzaId)
        } catch (e: Exception) {
            LogMessage.e(" #muteStatus ", "#mute #status #Xmpp onMuteStatusReceived exception $e")
        }
    }

    override fun onFavouriteMessageListReceived(isFav: Boolean, messageIds: String) {
    }

    /**
     * "set_favourite_message" stars the given id, "update_favourite_message" unstars it, and
     * "delete_favourite_message" unstars every message. Any other type changes nothing but still
     * refreshes the UI.
     */
    override fun onSetOrUpdateFavouriteMessage(
        jidArg: String,
        msgIdArg: String?,
        favouriteType: String
    ) {
        LogMessage.v(
            TAG,
            "#chat #group onSetOrUpdateFavouriteMessage fromUserJid => $jidArg messageId => $msgIdArg " +
                    "favouriteType => $favouriteType"
        )
        val messageIds = ArrayList<String>()
        if (!msgIdArg.isNullOrEmpty()) {
            messageIds.add(msgIdArg)
        }
        when (favouriteType) {
            "set_favourite_message" -> FlyDatabaseManager.MESSAGE.updateMessageFavouriteOrUnFavouriteStatus(
                messageIds, true
            )
            "delete_favourite_message" -> FlyDatabaseManager.MESSAGE.unStarAllMessage()
            "update_favourite_message" -> FlyDatabaseManager.MESSAGE.updateMessageFavouriteOrUnFavouriteStatus(
                messageIds, false
            )
        }
        // A missing id refreshes the whole favourites view. A present id refreshes that one
        // message.
        if (msgIdArg.isNullOrEmpty()) {
            notifyFavouritesUpdated()
        } else {
            notifyMessageUpdated(msgIdArg)
        }
    }

    @Synchronized
    override fun onGroupGetGroupsCallback(
        stanzaId: String,
        groupList: List<GroupModel>,
        callback: StanzaResponseListener?
    ) {
        LogMessage.d(
            TAG,
            "#group onGroupGetGroupsCallback groupsListSize => ${groupList.size}"
        )
        groupList.forEach {
            val groupId = it.groupId
            // Changes the model in place from a bare group id to a group jid. The listener's count
            // and any later reader see the converted value.
            it.groupId = FlyUtils.getGroupJid(groupId)
            // Only groups that still need a sync are written. For each, it stores a group roster
            // built from the model, the created message, the local user's membership and
            // affiliation, and then starts a participant fetch.
            if (UserOperations.doesRosterNeedSync(it.groupId)) {
                val groupProfileContact = Contact()
                groupProfileContact.nickName = it.groupName
                groupProfileContact.name = it.groupName
                groupProfileContact.image = it.groupImage
                groupProfileContact.created_at = it.groupCreatedTime
                groupProfileContact.jid = it.groupId
                groupProfileContact.isAdminBlocked = it.isAdminBlocked
                groupProfileContact.status = ChatManager.applicationContext.getString(R.string.fly_live)
                // Empty mode and history strings are stored as zero, and an empty channel status
                // as one.
                groupProfileContact.accessMode = Utils.returnZeroIfStringEmpty(it.accessMode)
                groupProfileContact.messageMode = Utils.returnZeroIfStringEmpty(it.messageMode)
                groupProfileContact.history = Utils.returnZeroIfStringEmpty(it.history)
                groupProfileContact.description = it.description
                groupProfileContact.customFeatures = it.customFeatures
                groupProfileContact.channelStatus = Utils.returnOneIfStringEmpty(it.channelStatus)
                groupProfileContact.inviteUri = it.inviteUri
                FlyDatabaseManager.ROSTER.insertOrUpdateRoster(
                    groupProfileContact,
                    "groupchat", true
                )
                GroupOperations.insertGroupCreatedMessage(it.groupId, it.groupCreatedTime, false)
                FlyDatabaseManager.ROSTER.disableSyncForThisRoster(it.groupId)
                FlyDatabaseManager.GROUP_USER.insertOrUpdateGroupUsers(
                    it.groupId, Prefs.getUserJID(), it.groupAffiliation, it.groupItemId
                )
                GroupOperations.enableParticipantsSyncedNeeded(it.groupId)
                FlyXMPP.getXMPPController().getParticipants(it.groupId)
            }
        }
        // The group count and the stanza callback are delivered on the main thread once all groups
        // are processed.
        serviceScope.launch(Dispatchers.Main.immediate) {
            groupEventsListener?.onFetchingGroupListCompleted(groupList.size)
            callback?.onSuccess()
        }
    }

    /**
     * A null group contact skips participant processing and only reports that the fetch is
     * complete.
     */
    @Synchronized
    override fun onGroupGetParticipants(
        groupId: String,
        membersList: List<Participant>,
        group: Contact?,
        callback: StanzaResponseListener?
    ) {
        LogMessage.v(
            TAG,
            "#group onGroupGetParticipants groupJid => " +
                    "$groupId membersListSize => ${membersList.size}"
        )
        serviceScope.launch {
            if (group != null) groupParticipantsCoroutine(groupId, membersList, group, callback)
            else withContext(Dispatchers.Main.immediate) {
                groupEventsListener?.onFetchingGroupMembersCompleted(groupId)
                callback?.onSuccess()
            }
        }
    }

    /**
     * The message is shown only when the received-message handler returns true.
     */
    override fun onGroupMessageReceived(
        stanzaIdToUpdate: String,
        groupId: String,
        smackMessage: SmackMessage
    ) {
        LogMessage.v(TAG, "#group onGroupMessageReceived")
        val chatMessage = ReceivedMessageHandler.convertGroupSmackMessage(
            stanzaIdToUpdate, groupId,
            false, false, smackMessage
        )
        if (ReceivedMessageHandler.handleReceivedMessage(chatMessage)) {
            FlyExtensions.runOnUiThread { messageEventListener?.onMessageReceived(FlyMessenger.convertMessageToChatMessageModel(chatMessage)) }
        }
    }

    /**
     * The admin flag is written on the IO scope, matching on the user part of the new admin's jid,
     * and the listener is told on the main thread afterwards.
     */
    @Synchronized
    override fun onGroupNewAdmin(
        stanzaIdToUpdate: String,
        groupId: String,
        sentFrom: String,
        newAdmin: Participant,
        timestamp: String
    ) {
        LogMessage.d(TAG, "#group onGroupNewAdmin::$groupId")
        serviceScope.launch {
            makeParticipantAdmin(
                FlyDatabaseManager.GROUP_USER.getGroupUsers(groupId),
                newAdmin.jid.substringBefore("@"),
                groupId
            )
            withContext(Dispatchers.Main.immediate) {
                groupEventsListener?.onMemberMadeAsAdmin(groupId, newAdmin.jid, sentFrom)
            }
        }
    }

    /**
     * When the group roster still needs a sync, a temporary group roster is created if missing,
     * using the first participant's group name. The group profile is then fetched and a created
     * message inserted. The join itself is processed only if the stanza's message is not stored
     * yet, which drops duplicate events.
     */
    @Synchronized
    override fun onGroupNewUser(
        stanzaIdToUpdate: String,
        groupId: String,
        participants: List<Participant>,
        timestamp: String,
        sentFrom: String,
        contactCreated: Contact?
    ) {
        LogMessage.v(
            TAG,
            "#group onGroupNewUser() groupJId => $groupId SentFrom => $sentFrom " +
                    "Participant Added => ${participants.first().jid}"
        )
        try {
            if (UserOperations.doesRosterNeedSync(groupId)) {
                if (FlyDatabaseManager.ROSTER.getRoster(groupId) == null) {
                    UserOperations.insertTempRoster(
                        groupId,
                        participants.first().groupName,
                        "groupchat"
                    )
                    GroupOperations.enableParticipantsSyncedNeeded(groupId)
                }
                GroupManager.getGroupProfile(groupId, true, FlyCallback { _, _, _ -> })
                GroupOperations.insertGroupCreatedMessage(groupId, timestamp, true, sentFrom)
            }
            if (!FlyDatabaseManager.MESSAGE.isMessageExist(stanzaIdToUpdate)) {
                handleGroupNewUser(stanzaIdToUpdate, groupId, participants, timestamp, sentFrom)
            }
        } catch (e: Exception) {
            // An exception, including one from a participant list that is too short, is only
            // logged.
            LogMessage.e(TAG, e.toString())
        }
    }

    override fun onGroupParticipantAdded(groupId: String, message: String) {
        LogMessage.d(TAG, "#group onGroupParticipantAdded groupJid => $groupId")
    }

    override fun onGroupParticipantRemoved(groupId: String, message: String) {
        LogMessage.d(TAG, "#group onGroupParticipantRemoved groupJid => $groupId")
    }

    /**
     * The profile update runs on the IO scope, so this method returns without waiting for it.
     */
    @Synchronized
    override fun onGroupProfileUpdated(
        stanzaIdToUpdate: String,
        groupId: String,
        sentFrom: String,
        timestamp: String,
        groupCreated: Contact
    ) {
        LogMessage.d(TAG, "#group onGroupProfileUpdated  groupJid => $groupId")
        serviceScope.launch {
            groupProfileUpdatedCoroutine(groupCreated, groupId, timestamp, stanzaIdToUpdate, sentFrom)
        }
    }

    @Synchronized
    override fun onGroupRemoveUser(
        stanzaIdToUpdate: String,
        groupId: String,
        participants: List<Participant>,
        timestamp: String,
        sentFrom: String,
        sentUserJid: String?
    ) {
        // The first participant is the one removed. A null sentUserJid is passed on as an empty
        // string.
        val removeUser = participants.first()
        LogMessage.v(
            TAG,
            "#group onGroupRemoveUser groupjid  => $groupId removed user::${removeUser.jid}::participants list::${participants.size}"
        )
        serviceScope.launch {
            groupUserRemovedCoroutine(this, stanzaIdToUpdate, participants, groupId, sentUserJid ?: "", sentFrom, timestamp)
        }
    }

    /**
     * The revoke job writes the database changes first, and the listener hears about the revoke
     * only after it finishes.
     */
    override fun onGroupRevokeAdminAccess(
        stanzaIdToUpdate: String,
        groupId: String,
        sentFrom: String,
        removeAdmin: Participant,
        timestamp: String
    ) {
        LogMessage.d(TAG, "#group onGroupRevokeAdmin::$groupId")
        serviceScope.launch {
            GroupRevokeAdminAccessJob(stanzaIdToUpdate, groupId, removeAdmin, timestamp, sentFrom)()
            withContext(Dispatchers.Main.immediate) {
                groupEventsListener?.onMemberRemovedAsAdmin(groupId, removeAdmin.jid, sentFrom)
            }
        }
    }

    override fun onGroupTypingStatus(groupId: String, jid: String, typingStatus: TypingStatus) {
        FlyExtensions.runOnUiThread { typingEventListener?.onGroupTypingStatus(groupId, jid, typingStatus) }
    }

    /**
     * Handles a group update for the group currently stored under the "group_creating" key. Its
     * recent chat is set from its last message and the listener is called on the current thread,
     * not posted. The offline action handler sees every update, matching or not.
     */
    override fun onGroupUpdated(isSuccess: Boolean, groupId: String, message: String) {
        LogMessage.d(TAG, "#group onGroupUpdated groupJId => $groupId")
        val groupCreatingMessageId = SharedPreferenceManager.instance.getString(
            "group_creating"
        )
        if (!TextUtils.isEmpty(groupId) && groupId == groupCreatingMessageId) {
            val chatMessage = FlyDatabaseManager.MESSAGE.getLastMessage(groupId)
            if (chatMessage != null) {
                FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
                    chatMessage.mid,
                    chatMessage.msgTime,
                    groupId,
                    0
                )
            }
            groupEventsListener?.onGroupProfileUpdated(groupId)
        }
        getOfflineActionHandler().onGroupUpdated(isSuccess, groupId)
    }

    override fun onGroupUserExit(groupId: String, message: String) {
        LogMessage.d(TAG, "#group onGroupUserExit groupJid => $groupId")
    }

    /**
     * Deletes every message and then tells the listener.
     */
    override fun onAllMessagesCleared() {
        LogMessage.v(TAG, "#chat #group onAllMessagesCleared")
        FlyDatabaseManager.databaseManager?.deleteAllMessages()
        FlyExtensions.runOnUiThread { messageEventListener?.onAllMessagesCleared() }
    }

    override fun onTimeOffsetCallback(serverTime: String, deviceTime: String) {
        LogMessage.d(TAG, "TIME_OFFSET: serverTime: $serverTime deviceTime: $deviceTime")
    }

    /**
     * Ignored while the local profile is blocked by the admin. The caller and invitees get
     * temporary rosters, and the invite is passed to the call service with startService, not as a
     * foreground start.
     */
    override fun onCallInviteMessageReceived(
        roomId: String?,
        groupId: String?,
        callMode: String?,
        callTime: String?,
        callType: String?,
        callStatus: String?,
        sessionStatus: String?,
        callerJid: String?,
        isCarbon: Boolean,
        callUsers: ArrayList<String>?,
        inviteUsers: ArrayList<String>?,
        callerName: String?
    ) {
        CallLogger.callLog(TAG,
            " #callflow  #incoming SDK onCallInviteMessageReceived----Current UserId---" + Prefs.getUserJID(),
            false
        )
        LogMessage.d(TAG, "onCallInviteMessageReceived called")
        if (FlyCore.getIsProfileBlockedByAdmin()) return
        if (!FlyDatabaseManager.ROSTER.isRosterAvailable(callerJid)) {
            LogMessage.d(TAG, "onCallInviteMessageReceived: roster not available$callerJid")
            if (callerJid != null) {
                UserOperations.insertTempRoster(callerJid, "chat")
            }
            if (FlyXMPP.isConnected() && callerJid != null) {
                FlyXMPP.getXMPPController().getProfile(callerJid, false, null)
            }
        }
        addTempRostersForJids(inviteUsers)
        val intent = Intent(getAppContext(), ChatManager.getCallService())
        intent.putExtra("extra_action", "ACTION_INVITE_CALL_MESSAGE_RECEIVED")
        intent.putExtra("room_id", roomId)
        intent.putExtra("group_id", groupId)
        intent.putExtra("call_mode", callMode)
        intent.putExtra("extra_call_type", callType)
        intent.putExtra("caller_id", callerJid)
        intent.putExtra("is_carbon", isCarbon)
        intent.putExtra("call_invite_users", inviteUsers)
        getAppContext().startService(intent)
    }

    /**
     * Call messages are dropped on API level 33 or higher when notifications are not permitted,
     * and also while the profile is blocked by the admin.
     */
    override fun onCallMessageReceived(
        roomId: String?,
        groupId: String?,
        callMode: String?,
        callTime: String?,
        callType: String?,
        callStatus: String?,
        sessionStatus: String?,
        callerJId: String,
        isCarbon: Boolean,
        callUsers: ArrayList<String>?,
        callUsersList: ArrayList<String>?,
        callerName: String?,
        callMetaData: String?,
    ) {
        CallLogger.callLog(TAG,
            " #callflow  SDK call received from xmpp sender---"
                + callerJId + "----Current UserId---" + Prefs.getUserJID(), false
        )
        CallLogger.callLog(TAG,
            " #callflow  SDK call received from xmpp callMetaData:" + callMetaData, false
        )
        if (Build.VERSION.SDK_INT >= 33 && !FlyExtensions.isPermissionAllowed(
                ChatManager.applicationContext,
                "android.permission.POST_NOTIFICATIONS"
            )
        ) {
            Logger.d(TAG, " #avcall  handleIntent action:----->Notification Permission Denied")
            CallLogger.callLog(TAG,
                " #callflow  SDK received Notification Permission Denied---"
                    + callerJId + "----Current UserId---" + Prefs.getUserJID(), true
            )
            CallLogger.callTestingLog("SDK received call Notification Permission Denied---" + callerJId +
                    "----Current UserId---" + Prefs.getUserJID() + " call can't process", true)
            return
        }
        if (FlyCore.getIsProfileBlockedByAdmin()) return
        if (!FlyDatabaseManager.ROSTER.isRosterAvailable(callerJId)) {
            LogMessage.d(
                TAG,
                "onCallMessageReceived: roster not available::callerJid-$callerJId::callerName-$callerName"
            )
            // Uses the caller's name for the temporary roster when one is given and not empty, and
            // otherwise the jid alone.
            if (callerName != null && callerName.length > 0)
                UserOperations.insertTempRoster(callerJId, callerName, "chat")
            else
                UserOperations.insertTempRoster(callerJId, "chat")
            if (FlyXMPP.isConnected()) {
                FlyXMPP.getXMPPController().getProfile(callerJId, false, null)
            }
        }
        // Adds callUsersList into the caller's own callUsers list in place, so the merged list is
        // what gets temporary rosters and goes on to dispatch.
        if (callUsersList != null && callUsers != null) {
            callUsers.addAll(callUsersList)
        }
        addTempRostersForJids(callUsers)
        // Without a session status no IncomingCallData is built, and the message is not dispatched
        // at all.
        val callData = sessionStatus?.let {
            IncomingCallData(
                callStatus,
                roomId,
                groupId,
                callMode,
                callTime,
                callType,
                callerJId,
                it,
                isCarbon,
                callUsers,
                callMetaData
            )
        }
        callData?.let { data -> dispatchCallMessageToService(data) }
    }

    /**
     * Stores the missed call with converted metadata and then tells the missed-call listener. The
     * first argument is true when fewer than two users are listed. Example: ["a"] gives true and
     * ["a","b"] gives false.
     */
    private fun insertMissedCallLogAndNotify(
        groupId: String?,
        callUsers: ArrayList<String>,
        callMode: String?,
        callType: String?,
        roomId: String?,
        platformType: String?,
        callerId: String,
        callMetaDataArray: Array<CallMetaData>?
    ) {
        Logger.d(TAG, " #callflow  notifyInsertMissedCallLog callMetaDataArray:$callMetaDataArray")
        val missedCallMetadata = CallMetaDataUtils.convertMetaDataArray(callMetaDataArray)
        Logger.d(TAG, " #callflow  notifyInsertMissedCallLog missedCallMetadata:$missedCallMetadata")
        CallLogUtils.insertMissedCallLog(
            callerId,
            groupId,
            callUsers,
            callMode,
            callType,
            roomId!!,
            platformType,
            missedCallMetadata
        )
        CallManager.getMissedCallListener()?.onMissedCall(
            callUsers.size < 2, callerId,
            groupId, callType!!, callUsers, callMetaDataArray
        )
        Logger.i(TAG, " #avcall   missed call notification posted")
    }

    /**
     * A null caller becomes an empty id. No entry is made when the caller is the current user, or
     * when a call log for the room already exists with isDisplay set. Any exception, including one
     * from a null room id, is only logged.
     */
    private fun createMissedCallNotification(
        callerId: String?,
        groupId: String?,
        callUsers: ArrayList<String>,
        callMode: String?,
        callType: String?,
        roomId: String?,
        platformType: String?,
        callMetaDataArray: Array<CallMetaData>?
    ) {
        try {
            Logger.d(TAG, " #avcall  createMissedCallNotification callMetaDataArray:$callMetaDataArray")
            val calledId = if (callerId == null) "" else callerId
            if (calledId == CallManager.getCurrentUserId()) return
            val callLog = CallLogRoomDatabaseManager.getCallLog(roomId!!)
            if (callLog != null && callLog.isDisplay) {
                Logger.i(TAG,
                        " #avcall  call log no need to show push::room id->$roomId")
                CallLogger.callLog(TAG,
                    " #avcall  call log no need to show push::room id->$roomId"
                )
                return
            }
            insertMissedCallLogAndNotify(
                groupId,
                callUsers,
                callMode,
                callType,
                roomId,
                platformType,
                calledId, callMetaDataArray
            )
        } catch (e: Exception) {
            Logger.v(TAG, e.toString())
        }
    }

    /**
     * Acts only when socketIds is non-empty, or when mobileType ends with the value saved as
     * "resource_old". Kotlin binds && tighter than ||, so the type check applies only when no
     * socket ids are given.
     */
    override fun onLogOutCalled(socketIds: List<String>?, mobileType: String?) {
        val sharedPreferenceManager = SharedPreferenceManager.instance
        LogMessage.d(
            TAG,
            "onLogOutCalled-->socketId size:" + socketIds?.size + " --to: " + mobileType + "--->pref: " +
                    sharedPreferenceManager.getString("resource_old")
        )
        if (!socketIds.isNullOrEmpty() || mobileType != null && mobileType.endsWith(
                sharedPreferenceManager.getString("resource_old")
            )
        ) {
            // Socket ids mean a web session ended. Its details are cleared and local receivers of
            // "Update_webPage" are told, while the device stays logged in. Otherwise the full
            // logout runs.
            if (!socketIds.isNullOrEmpty()) {
                LogMessage.d(TAG, "#onLogoutCalled socketIds cleared in db ")
                WebLoginDataManager.webLoginDetailsCleared()
                val webLogoutListener = Intent("Update_webPage")
                LocalBroadcastManager.getInstance(getAppContext())
                    .sendBroadcast(webLogoutListener)
            } else {
                LogMessage.v(TAG, "#settings onLogOutCalled")
                FlyCore.disconnectFromCallAndCloseServerConnection()
                ChatManager.disconnect()
                FlyCore.clearUserPreferenceFromChatSDK()
                runInServiceScope { loginEventsListener?.onLoggedOut() }
            }
        } else {
            LogMessage.d(TAG, "onLogoutCalled return ")
        }
    }

    /**
     * Clears the chat only when the given stanza is its last message or the stanza is empty.
     * Favourites are unset before the messages go, and the recent-chat row is then removed.
     */
    private fun deleteRecentChatIfLastMessage(
        recentChat: RecentChat,
        stanza: String,
        jid: String
    ) {
        if (recentChat.lastMessageId == stanza || stanza.isEmpty()) {
            FlyDatabaseManager.MESSAGE.apply {
                unFavouriteAllMessagesOfUser(jid)
                deleteMessagesOfUser(jid)
            }
            FlyDatabaseManager.RECENT_CHAT.deleteRecentChat(jid)
            FlyExtensions.runOnUiThread { messageEventListener?.onMessagesCleared(jid) }
        }
    }

    /**
     * Points the recent chat at the given last message. If that message is not stored, mid becomes
     * null and msgTime keeps its old value. The archive flag is cleared when archived chats are
     * disabled in settings.
     */
    private fun updateRecentChatAfterDelete(message: String, jid: String) {
        var mid: String? = null
        val lastMessage = if (message.isNotEmpty()) {
            FlyDatabaseManager.MESSAGE.getMessage(message)
        } else {
            null
        }
        val recentChatDatabaseManager = FlyDatabaseManager.RECENT_CHAT
        val recentChat = recentChatDatabaseManager.getRecentChatOfUser(jid)
        if (!FlyCore.isArchivedSettingsEnabled() && recentChat != null) {
            recentChat.setArchive(false)
        }
        recentChat?.mid = lastMessage?.mid ?: mid
        if (lastMessage != null && recentChat != null) {
            recentChat.msgTime = lastMessage.msgTime
        }
        recentChatDatabaseManager.updateRecentChat(
            recentChat!!
        )
    }

    /**
     * A jid without the domain has "@" and the domain appended. Example: "abc" becomes "abc@"
     * followed by the domain. The listener is told even when no recent chat existed.
     */
    override fun onRecentChatDeleted(jid: String, lastmsgId: String) {
        LogMessage.v(TAG, "#chat #group onRecentChatDeleted jid  => $jid")
        var jidToDelete = jid
        if (!jid.contains(Constants.getDomain())) {
            jidToDelete = "$jidToDelete@${Constants.getDomain()}"
        }
        FlyCore.getRecentChatOf(jidToDelete)?.apply {
            deleteRecentChatIfLastMessage(this, lastmsgId, jidToDelete)
        }
        FlyExtensions.runOnUiThread { messageEventListener?.onChatDeleted(jidToDelete) }
    }

    override fun onRecentChatListFetched(
        recentChats: MutableList<ChatListData>,
        isArchived: Boolean,
        flyCallback: FlyCallback,
        isFirstPage: Boolean,
        params: ChatListParams?
    ) {
        RecentChatUtils.updateRecentChats(recentChats, isArchived, flyCallback, isFirstPage, params)
    }

    /**
     * Today's date in "yyyy-MM-dd" is saved first, and later connects use it as the date to fetch
     * profile changes since. Entries without a roster or vCard, or for groups, are skipped.
     */
    override fun onRecentChatProfileFetched(recentChatProfiles: List<RecentChatProfiles>) {
        LogMessage.d(TAG, "#userprofile onRecentChatProfileFetched: ${recentChatProfiles.size}")
        val syncedDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().time)
        SharedPreferenceManager.instance.storeString("profileSyncedDate", syncedDate)
        for (profiles in recentChatProfiles) {
            val username = profiles.username ?: emptyString()
            val jid = FlyUtils.getJid(username)
            val roster = FlyDatabaseManager.ROSTER.getRoster(jid) ?: continue
            val vcardDatabaseManager = FlyDatabaseManager.VCARD
            val vcard = vcardDatabaseManager.getVcard(jid)
            if (vcard == null || roster.isGroupChat()) {
                continue
            }
            // Each field is decrypted with the username, and a missing field is decrypted as an
            // empty string. All six fields replace the stored vCard values.
            val nickName = FlyUtils.decryptProfileString(profiles.nickName ?: emptyString(), username)
            val image = FlyUtils.decryptProfileString(profiles.image ?: emptyString(), username)
            val status = FlyUtils.decryptProfileString(profiles.status ?: emptyString(), username)
            val mobileNumber = FlyUtils.decryptProfileString(profiles.mobileNumber ?: emptyString(), username)
            val email = FlyUtils.decryptProfileString(profiles.email ?: emptyString(), username)
            val thumbImage = FlyUtils.decryptProfileString(profiles.thumbImage ?: emptyString(), username)
            vcard.image = image
            vcard.status = status
            vcard.mobileNo = mobileNumber
            vcard.email = email
            vcard.serverUserName = nickName
            vcard.thumbImage = thumbImage
            vcardDatabaseManager.insertVcardContact(vcard)
            runInServiceScope { profileEventsListener?.userUpdatedHisProfile(jid) }
        }
    }

    /**
     * The chat counts as a group when no message is stored under its user jid. A last message id
     * that is not stored locally clears every message of the chat. Otherwise messages up to that
     * message's time are deleted, with isFavourite passed to the database.
     */
    override fun onMessagesCleared(jid: String, lastmsgId: String, isFavourite: String) {
        LogMessage.d(TAG, "#chat #group onMessagesCleared jid  => $jid")
        val messageDatabaseManager = FlyDatabaseManager.MESSAGE
        val isGroup = messageDatabaseManager.isJidExist(Utils.getJidFromUser(jid)).isNullOrEmpty()
        val recipient = if (isGroup) Utils.getJidFromGroupUser(jid) else Utils.getJidFromUser(jid)
        val message = messageDatabaseManager.getMessage(lastmsgId)
        val timestamp = message?.msgTime ?: ""
        if (timestamp.isEmpty()) {
            messageDatabaseManager.deleteMessagesOfUser(recipient)
            FlyDatabaseManager.RECENT_CHAT.clearRecentChatMessage(recipient)
        } else {
            FlyCore.getRecentChatOf(recipient)?.also {
                // The recent chat is cleared only when its last message is at or before the clear
                // point.
                if (it.lastMessageId != null && it.lastMessageTime <= timestamp.toLong()) {
                    FlyDatabaseManager.RECENT_CHAT.clearRecentChatMessage(recipient)
                }
            }
            messageDatabaseManager.deleteMessagesBeforeTime(timestamp, recipient, isFavourite)
        }
        FlyExtensions.runOnUiThread { messageEventListener?.onMessagesCleared(recipient) }
    }

    override fun onGetBroadcastResponse(isSuccess: Boolean, list: List<Broadcast>) {
        LogMessage.v(TAG, "#broadcast broadcasts list::$list")
        for (index in list.indices) {
            val broadcast = list[index]
            // Only named broadcasts without an existing roster are inserted, so repeated fetches
            // do not duplicate them.
            if (!TextUtils.isEmpty(broadcast.name) && !FlyDatabaseManager.ROSTER.isRosterAvailable(broadcast.jid)) {
                BroadcastUtils.insertBroadcast(getAppContext(), broadcast.jid, broadcast.name, broadcast.participants)
            }
        }
    }

    override fun onCreateBroadcastResponse(
        status: Boolean,
        jid: String,
        successMessage: String
    ) {
        LogMessage.d(TAG, "#broadcast broadcast created::$jid")
        // Broadcast creation results go to the offline action handler, which owns the pending
        // request.
        getOfflineActionHandler().onCreateBroadcastResponse(status, jid)
    }

    override fun onUserDeleteGroup(to: String?, groupId: String?) {
        serviceScope.launch {
            // A null group id ends the coroutine without doing anything.
            userDeleteGroupCoroutine(groupId ?: return@launch)
        }
    }

    /**
     * On API level 26 or higher with no audio or video call running, the service is started in the
     * foreground. During a call, or below level 26, a plain start is used. Each refused start is
     * logged and otherwise swallowed.
     */
    fun startForegroundServiceProcess(intent: Intent) {
        try {
            if (Build.VERSION.SDK_INT >= 26 && !GroupCallUtils.isOnGoingAudioCall()
                && !GroupCallUtils.isOnGoingVideoCall()
            ) {
                CallLogger.callLog(TAG, " #callsametime  startForegroundService::-->")
                getAppContext().startForegroundService(intent)
            } else {
                CallLogger.callLog(TAG, " #callsametime  start service::-->")
                getAppContext().startService(intent)
            }
        } catch (e: ForegroundServiceStartNotAllowedException) {
            Logger.e(TAG, " #avcall   $e")
            CallLogger.callLog(TAG,
                "#ChatEventmanager #sendCallMessage ForegroundServiceStartNotAllowedException::$e")
        } catch (e: ForegroundServiceTypeException) {
            CallLogger.callLog(TAG, "#ChatEventmanager #sendCallMessage ForegroundServiceTypeException::$e")
            Logger.e(TAG, " #avcall   $e")
        } catch (e: BackgroundServiceStartNotAllowedException) {
            CallLogger.callLog(TAG,
                "#ChatEventmanager #sendCallMessage BackgroundServiceStartNotAllowedException::$e")
            Logger.e(TAG, " #avcall   $e")
        } catch (e: Exception) {
            CallLogger.callLog(TAG, "#ChatEventmanager #sendCallMessage Exception::$e")
            Logger.e(TAG, " #avcall   $e")
        }
    }


    /**
     * Reports a mute change only when at least one jid was selected. The BooleanRef is read when
     * the task runs, so a value set after construction is the one reported.
     */
    class MuteStatusUpdate(
        private val selectedJids: List<String>,
        private val updatedJids: ArrayList<String>,
        private val isMuted: Ref.BooleanRef
    ) : () -> Unit {
        override fun invoke() {
            if (selectedJids.size > 0) {
                muteEventsListener?.onMuteStatusUpdated(true,
                    ChatManager.applicationContext.resources.getString(R.string.fly_mute_unmute_success_message),
                    updatedJids, isMuted.element)
            }
        }
    }

    /**
     * Like the other nested tasks, it reads the listener field when it runs, not when it is
     * created.
     */
    class BusyStatusUpdate(private val isBusy: Boolean,
                           private val busyStatus: String) : () -> Unit {
        override fun invoke() {
            messageEventListener?.onUpdateBusyStatus(isBusy,busyStatus)
        }
    }

    /**
     * The status is passed to the listener as its string form.
     */
    class TypingStatusUpdate(
        private val chatJid: String,
        private val userJid: String,
        private val status: TypingStatus
        ) : () -> Unit {
        override fun invoke() {
            typingEventListener?.setTypingStatus(chatJid, userJid, status.toString())
        }
    }

    /**
     * Reports an archive change for one jid to the message listener when run.
     */
    class ArchiveStatusUpdateTask(
        private val jid: String,
        private val archived: Boolean) : () -> Unit {
        override fun invoke() {
            messageEventListener?.updateArchiveUnArchiveChats(jid,archived)
        }
    }

    /**
     * Passes the archive setting to the message listener when run.
     */
    class ArchivedSettingsUpdate(private val isArchiveSettingEnabled: Boolean) : () -> Unit {
        override fun invoke() {
            messageEventListener?.updateArchivedSettings(isArchiveSettingEnabled)
        }
    }

    /**
     * A callback that ignores every response, for calls whose result is not needed.
     */
    object EmptyFlyCallback : FlyCallback {
        override fun flyResponse(isSuccess: Boolean, error: Throwable?, data: HashMap<String, Any>) {}
    }

    /**
     * Muted is true only when muteAction equals "1". A null details object compares as not equal,
     * so it reports unmuted.
     */
    class MuteSettingsUpdate(private val details: ResponseMuteDetails?) : () -> Unit {
        override fun invoke() {
            muteEventsListener?.updateMuteSettings(true,
                ChatManager.applicationContext.resources.getString(R.string.fly_mute_unmute_success_message),
                details?.muteAction.equals("1"))
            LogMessage.d(" #muteStatus ", "#mute #status #Xmpp updateNotificationSettingsMuteStatus #callback send success..")
        }
    }

    /**
     * An edit whose original is stored is reported as edited, and so is each reply to the edited
     * parent. An edit without its original is reported as a new message, and so is every message
     * that is not an edit.
     */
    class MessageReceivedOrEdited(
        private val message: Message
        ) : () -> Unit {
        override fun invoke() {
            if (message.isEdited) {
                if (message.isOriginalMessageAvailable) {
                    messageEventListener?.onMessageEdited(FlyMessenger.convertMessageToChatMessageModel(message))
                    val messages = FlyMessenger.getRepliedMessagesOfEditedParentMessage(message.editMessageId)
                    if (!messages.isNullOrEmpty()) {
                        for (innerMessage in messages) {
                            LogMessage.e(ReceivedMessageHandler.TAG, "#chat refresh replied message-->")
                            messageEventListener?.onMessageEdited(innerMessage)
                        }
                    }
                } else {
                    messageEventListener?.onMessageReceived(
                        FlyMessenger.convertMessageToChatMessageModel(
                            message
                        )
                    )
                }
            } else {
                messageEventListener?.onMessageReceived(FlyMessenger.convertMessageToChatMessageModel(message))
            }
        }
    }

    /**
     * The message id is held in an ObjectRef and read when the task runs, so a value set after
     * construction is used. Listeners get a clear-or-delete event with an empty jid, followed by a
     * delete-for-me event.
     */
    class DeleteForMeNotify(private val messageIds: ArrayList<String>,
                            private val messageId: Ref.ObjectRef<String>) : () -> Unit {
        override fun invoke() {
            messageEventListener?.onMessagesClearedOrDeleted(messageIds, emptyStringFE())
            messageEventListener?.onMessageDeleted(
                messageId.element,
                messageIds,
                MessageDeleteType.DeleteForMe
            )
        }
    }

    /**
     * Reports a single message deleted for everyone in the given chat.
     */
    class DeleteForEveryoneNotify(
        private val chatJid: String,
        private val messageId: String
        ) : () -> Unit {
        override fun invoke() {
            messageEventListener?.onMessageDeleted(
                chatJid,
                arrayListOf(messageId),
                MessageDeleteType.DeleteForEveryone
            )
        }
    }
    /**
     * Reports the clear twice, once as a clear-or-delete with no ids and once as a chat clear, and
     * also refreshes the group profile for the same jid.
     */
    class ChatClearedNotify(private val userJid: String,) : () -> Unit {
        override fun invoke() {
            messageEventListener?.onMessagesClearedOrDeleted(arrayListOf(), userJid)
            messageEventListener?.onChatCleared(userJid, ChatClearType.ClearChat)
            groupEventsListener?.onGroupProfileUpdated(userJid)
        }
    }
    /**
     * Tells the profile listener about the logout and then sends the app to its start screen.
     */
    object LogoutCallback : () -> Unit {
        override fun invoke() {
            profileEventsListener?.onLoggedOut()
            FlyCore.redirectToStartActivity()
        }
    }

    /**
     * Passes the list of users who blocked the local user to the profile listener.
     */
    class BlockedByUsersNotify(private val users: List<String>) : () -> Unit {
        override fun invoke() {
            profileEventsListener?.usersWhoBlockedMeListFetched(users)
        }
    }

    /**
     * Clears the DAO session's cached entities before notifying, so the listener reads the blocked
     * flags just written instead of cached rows.
     */
    class BlockedUsersNotify(private val users: List<String>) : () -> Unit {
        override fun invoke() {
            FlyDatabase.getDaoSession().clear()
            profileEventsListener?.usersIBlockedListFetched(users)
        }
    }

    /**
     * Reports a single user blocked by the local user.
     */
    class BlockedUserNotify(private val jid: String) : () -> Unit {
        override fun invoke() {
            profileEventsListener?.blockedThisUser(jid)
        }
    }

    /**
     * Invoked on the main thread from handleParticipantRemoval. It unarchives the group if
     * archived, then reports either that the user left, when the removed member is also the
     * sender, or that a member was removed.
     */
    class RemoveUserDetailsJob(private val groupJid: String,
                               private val removedParticipant: Participant,
                               private val senderJid: String) {

        suspend operator fun invoke() {

            suspend fun removeFromArchiveStatus(groupJid: String) {
                val removeUserArchiveFlyCallback = object : FlyCallback {
                    override fun flyResponse(isSuccess: Boolean, error: Throwable?, data: HashMap<String, Any>) {}
                }
                if (FlyCore.isUserArchived(groupJid)) {
                    FlyCore.updateArchiveUnArchiveChat(groupJid, false, removeUserArchiveFlyCallback)
                }
            }

            suspend fun notifyGroupLeft(groupJid: String) {
                groupEventsListener?.onLeftFromGroup(groupJid, removedParticipant.getJid())
            }

            suspend fun notifyMemberRemoved(groupJid: String, userId: String) {
                groupEventsListener?.onMemberRemovedFromGroup(groupJid, userId,senderJid)
            }

            removeFromArchiveStatus(groupJid)

            if (removedParticipant.getJid() == senderJid) {
                notifyGroupLeft(groupJid)
            } else {
                notifyMemberRemoved(groupJid, removedParticipant.getJid())
            }
        }
    }

    /**
     * Does its work only when this stanza's message is not stored yet, the group roster exists and
     * the participant is currently an admin. It clears the admin flag, stores a notification
     * message, moves the recent chat to it, unarchives the group and tells both listeners on the
     * UI thread.
     */
    class GroupRevokeAdminAccessJob(
        private val messageId: String,
        private val groupJid: String,
        private val participant: Participant,
        private val messageTime: String,
        private val revokedBy: String) {
        /**
         * Fetched on each access instead of being held by the job.
         */
        private val context: Context get() = getAppContext()
        suspend operator fun invoke() {
            val messageExist = FlyDatabaseManager.MESSAGE.isMessageExist(messageId)
            if (!messageExist && FlyDatabaseManager.ROSTER.isRosterAvailable(groupJid)) {
                val groupUser = FlyDatabaseManager.GROUP_USER.getGroupUser(groupJid, participant.jid)
                if (groupUser?.isAdmin == true) {
                    val adminParticipantInfo = GroupUtils().getAdminParticipantInfo(context, participant.jid)
                    // The notification text is the no-longer-admin string filled with the
                    // participant's admin info, and it uses the stanza id and event time.
                    val notificationMessage = Utils.getNotificationMessage(
                        messageId,
                        groupJid,
                        String.format(context.getString(R.string.fly_info_group_no_longer_admin),
                            adminParticipantInfo),
                        messageTime
                    )

                    fun makeParticipantAsAdmin() {
                        // "n" clears the participant's admin flag
                        FlyDatabaseManager.GROUP_USER.makeParticipantAsAdmin(groupJid, participant.jid, "n")
                        FlyDatabaseManager.MESSAGE.insertMessage(notificationMessage)
                        FlyDatabaseManager.RECENT_CHAT.updateRecentChat(notificationMessage.mid, notificationMessage.msgTime,
                            groupJid, true)

                        fun updateChatToArchivedStatus() {
                            val unArchiveFlyCallback = object : FlyCallback {
                                override fun flyResponse(isSuccess: Boolean, error: Throwable?, data: HashMap<String, Any>) {}
                            }
                            if (FlyCore.isUserArchived(groupJid)) {
                                FlyCore.updateArchiveUnArchiveChat(groupJid, false, unArchiveFlyCallback)
                            }
                        }

                        updateChatToArchivedStatus()
                        // The message listener is told before the group listener, in two separate
                        // UI posts.
                        runOnUiThread {
                            messageEventListener?.onMessageReceived(
                                FlyMessenger.convertMessageToChatMessageModel(notificationMessage))
                        }
                        runOnUiThread {
                            groupEventsListener?.onRevokedAdminAccess(groupJid, participant.jid,revokedBy)
                        }
                    }

                    makeParticipantAsAdmin()
                }
            }
        }
    }

}

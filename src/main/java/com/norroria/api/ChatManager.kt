/*
 * Process-wide singleton that init(context) fills with the application context, the SDK and
 * network components, the call manager's listeners and a lifecycle observer, so init must run
 * before most other members. Settings are read and written through Prefs by fixed keys, and the
 * feature flags are decrypted from the database on each read. The chat actions send a request over
 * FlyXMPP or queue an offline action, change the database, post events to the UI thread through
 * ChatEventsManager and revoke media access on an IO coroutine.
 */
package com.norroria.api

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.norroria.AppUtils
import com.norroria.SdkLifecycleListener
import com.norroria.api.utils.NameHelper
import com.norroria.di.components.SdkComponent
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.GroupCallDetails
import com.norroria.flycall.webrtc.WebRtcCallService
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.Constants
import com.norroria.flycommons.Features
import com.norroria.flycommons.FeaturesList
import com.norroria.flycommons.FlyCommons
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.models.CallLogDataItem
import com.norroria.flycommons.models.CallMetaData
import com.norroria.flydatabase.DaoSession
import com.norroria.flydatabase.FlyDatabase
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.Message
import com.norroria.runOnUiThread
import com.norroria.flynetwork.di.NetworkComponent
import com.norroria.service.UserOperations
import com.norroria.utils.ConstantActions
import com.norroria.utils.NetworkConnection
import com.norroria.utils.Utils
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.StanzaResponseListener
import com.norroria.xmpp.chat.listener.TypingStatusListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Entry of the SDK: started by ChatSdkInitProvider, it holds the context, the DI components and the app-wide settings.
 */
object ChatManager {

    const val TAG = "ChatManager"

    /**
     * Assigned by init; reading it earlier throws UninitializedPropertyAccessException, and
     * isInternetAvailable and getFileProviderAuthority read it too.
     */
    lateinit var applicationContext: Context

    private var component: SdkComponent? = null

    /**
     * Assigned in init; FlyCore.getConfigurationSettings reads its networkSdk, so that call throws
     * until init has run.
     */
    @JvmStatic
    lateinit var networkComponent: NetworkComponent

    @get:JvmName("networkConnectionValue")
    var networkConnection: NetworkConnection? = null

    @JvmField
    val isregisterNetworkCallback = AtomicBoolean(false)

    @get:JvmName("mediaNotificationHelperValue")
    var mediaNotificationHelper: MediaNotificationHelper? = null

    @get:JvmName("adminBlockHelperValue")
    var adminBlockHelper: AdminBlockHelper? = null

    @get:JvmName("availableFeaturesCallbackValue")
    var availableFeaturesCallback: AvailableFeaturesCallback? = null

    @get:JvmName("startActivityValue")
    var startActivity: Class<*>? = null

    @get:JvmName("pinActivityValue")
    var pinActivity: Class<*>? = null

    @get:JvmName("biometricActivtyValue")
    var biometricActivty: Class<*>? = null

    @get:JvmName("callServiceValue")
    var callService: Class<*> = WebRtcCallService::class.java

    @get:JvmName("onGoingChatUserValue")
    var onGoingChatUser: String = ""

    var isActivityStartedForResult: Boolean = false

    @get:JvmName("privateStorageEnabled")
    var isPrivateStorageEnable: Boolean = false

    @get:JvmName("fileProviderAuthorityValue")
    var fileProviderAuthority: String? = null

    /**
     * getPrivateChatList returns this list itself, so a caller's changes are what isPrivateChat
     * sees; it is a plain ArrayList with no locking.
     */
    private val privateChatList: MutableList<String> = ArrayList()

    /**
     * getNameHelper throws until setNameHelper has run, and FlyCore's export calls it for each
     * message this user did not send.
     */
    private lateinit var nameHelper: NameHelper

    /**
     * Throws IllegalStateException until init has built the component.
     */
    @get:JvmName("sdkComponentValue")
    val sdkComponent: SdkComponent
        get() = checkNotNull(component) { "ChatManager is not initialised" }

    fun getTAG(): String = TAG

    fun getAdminBlockHelper(): AdminBlockHelper? = adminBlockHelper

    fun getAvailableFeaturesCallback(): AvailableFeaturesCallback? = availableFeaturesCallback

    fun getStartActivity(): Class<*>? = startActivity

    @JvmStatic
    fun getPinActivity(): Class<*>? = pinActivity

    @JvmStatic
    fun getBiometricActivty(): Class<*>? = biometricActivty

    fun getCallService(): Class<*> = callService

    fun getOnGoingChatUser(): String = onGoingChatUser

    /**
     * applicationContext is assigned first because every later step reads it. LifecycleRegistry
     * requires addObserver on the main thread, so init must be called there.
     */
    fun init(context: Context) {
        // Context.getApplicationContext can return null; the passed context is kept then.
        applicationContext = context.applicationContext ?: context
        FlyCommons.INSTANCE.initialize(applicationContext)
        initializeSdkComponent()
        networkComponent = NetworkComponent(applicationContext)
        networkConnection = NetworkConnection(applicationContext)
        CallManager.init(applicationContext)
        CallManager.setCallLogListener(ChatCallLogListener())
        CallManager.setCallFeatureAvailabilityListener(ChatCallValidationListener())
        ProcessLifecycleOwner.get().lifecycle.addObserver(SdkLifecycleListener())
        LogMessage.d(TAG, "init done")
    }

    /**
     * Each call builds a new component and replaces the old one; it reads applicationContext, so
     * it must follow that assignment.
     */
    fun initializeSdkComponent() {
        component = SdkComponent(applicationContext)
    }

    /**
     * Renamed because the lateinit property already generates a getter named
     * getApplicationContext.
     */
    @JvmName("applicationContextOf")
    fun getApplicationContext(): Context = applicationContext

    @JvmStatic
    fun getSdkComponent(): SdkComponent = sdkComponent

    @JvmStatic
    fun getNetworkConnection(): NetworkConnection? = networkConnection

    @JvmStatic
    fun getMediaNotificationHelper(): MediaNotificationHelper? = mediaNotificationHelper

    @JvmStatic
    fun getDaoSession(): DaoSession = FlyDatabase.getDaoSession()

    @JvmStatic
    fun isPrivateStorageEnable(): Boolean = isPrivateStorageEnable

    @JvmStatic
    fun getPrivateChatList(): MutableList<String> = privateChatList

    fun isPrivateChat(jid: String): Boolean = privateChatList.contains(jid)

    @JvmStatic
    @JvmOverloads
    fun connect(listener: ChatConnectionListener? = null) {
        ChatConnectionManager.connect(listener)
    }

    @JvmStatic
    fun disconnect() {
        ChatConnectionManager.disconnect()
    }

    fun checkXmppConnectivity(): Boolean = FlyXMPP.isConnectedAndAuthenticated()

    fun isInternetAvailable(): Boolean = AppUtils.isNetConnected(applicationContext)

    fun getCurrentUserJid(): String = Prefs.getUserJID()

    @JvmStatic
    fun isMobileNumberLoginEnabled(): Boolean = Prefs.getBoolean("enable_mobile_number_login")

    @JvmStatic
    fun isEmailLoginEnabled(): Boolean = Prefs.getBoolean(SharedPreferenceManager.EMAIL_LOGIN_ENABLE)

    /**
     * Renamed so it does not clash with the isTrailLicenceKey function below; each read goes to
     * Prefs.
     */
    @get:JvmName("trailLicenceKey")
    val isTrailLicenceKey: Boolean
        get() = Prefs.getBoolean("is_trial_licence_key")

    fun isTrailLicenceKey(): Boolean = isTrailLicenceKey

    fun getMediaFolderName(): String = Prefs.getString("folder_name")

    fun getBackupFileEncryption(): Boolean = Prefs.getBoolean("backup_file_encryption")

    /** Whether media files are encrypted before they are uploaded. */
    fun setMediaEncryption(isEnabled: Boolean) = Prefs.save("media_encryption", isEnabled)

    fun chatHistoryEnabled(): Boolean = Prefs.getBoolean(SharedPreferenceManager.CHAT_HISTORY_ENABLE)

    @JvmStatic
    fun isMuteSettingsEnabled(): Boolean = Prefs.getBoolean(SharedPreferenceManager.USER_NOTIFICATION_MUTE_SETTINGS)

    fun updateMuteNotification(isMuted: Boolean) {
        Prefs.save(SharedPreferenceManager.USER_NOTIFICATION_MUTE_SETTINGS, isMuted)
    }

    /**
     * Unset, this falls back to the package name plus .provider, e.g. com.example.chat gives
     * com.example.chat.provider; FileProvider.getUriForFile in FlyCore's export uses the value and
     * fails if no provider declares that authority.
     */
    fun getFileProviderAuthority(): String = fileProviderAuthority ?: "${applicationContext.packageName}.provider"

    fun setNameHelper(helper: NameHelper) {
        nameHelper = helper
    }

    fun getNameHelper(): NameHelper = nameHelper

    fun setTypingStatusListener(listener: TypingStatusListener) {
        FlyXMPP.setTypingStatusListener(listener)
    }

    /**
     * Features are stored encrypted in row "0" by FlyNetworkCallbackInterfaceImpl.updateAvailableFeatureList;
     * this reads them back with the same key, or gives all features off when none are stored.
     */
    @get:JvmName("availableFeaturesValue")
    val availableFeatures: Features
        get() {
            val encrypted = FlyDatabaseManager.AVAILABLE_FEATURE.availableFeature
            if (encrypted.isNullOrEmpty()) return Features()
            val licenseKey = Prefs.getString("licenseKey")
            // The key joins the first three characters of the trimmed licence key, a fixed string
            // and the first three characters of the untrimmed key; it must be built the same way
            // as where the features are written.
            val secretString = licenseKey.trim().substring(0, 3) + "SECRET_PLACEHOLDER" + licenseKey.substring(0, 3)
            val featureData = FlyUtils.decryptString(encrypted, secretString)
            return try {
                // Only the text after the first colon is parsed, e.g. prefix:{...} gives {...};
                // text without a colon is parsed whole. Gson returns null for empty input, which
                // also gives a default Features.
                Utils.getGSONInstance().fromJson(featureData.substringAfter(":"), Features::class.java) ?: Features()
            } catch (e: Exception) {
                LogMessage.e(TAG, "availableFeatures: $e")
                Features()
            }
        }

    fun getAvailableFeatures(): Features = availableFeatures

    @JvmStatic
    fun validateFeatureAvailability(feature: FeaturesList): Boolean {
        // The features are decrypted again on every call; nothing is cached.
        val features = availableFeatures
        // With no else branch this compiles only while it covers every FeaturesList case, so a new
        // case needs a branch here.
        return when (feature) {
            FeaturesList.CHAT_HISTORY -> features.isChatHistoryEnabled
            FeaturesList.GROUP_CALL -> features.isGroupCallEnabled
            FeaturesList.GROUP_CHAT -> features.isGroupChatEnabled
            FeaturesList.ONE_TO_ONE_CALL -> features.isOneToOneCallEnabled
        }
    }

    /**
     * The user id is set first so the connection is made for the logged-in jid.
     */
    fun initCallServerConnection() {
        CallManager.setCurrentUserId(Prefs.getUserJID())
        CallManager.makeServerConnection()
    }

    fun sendCallMessage(
        callDetails: GroupCallDetails,
        users: List<String>,
        invitedUsers: List<String>,
        callMetaData: Array<CallMetaData>?
    ) {
        CallMessenger.sendCallMessage(callDetails, users, invitedUsers, callMetaData ?: emptyArray())
    }

    /**
     * Call logs can name users and groups that have no roster yet; a temporary one is stored for each.
     */
    fun insertMissingRostersForCallLogs(callLogs: List<CallLogDataItem>) {
        // Participants from userList plus fromUser and toUser are checked; null or empty ids, this
        // user's jid and jids that already have a roster are skipped. Example: a log from this
        // user to B, with no roster for B, inserts one chat roster for B.
        for (callLog in callLogs) {
            val users = GroupCallUtils.getUserListFromString(callLog.userList) + listOf(callLog.fromUser, callLog.toUser)
            for (jid in users) {
                if (!jid.isNullOrEmpty() && jid != Prefs.getUserJID() && !FlyDatabaseManager.ROSTER.isRosterAvailable(jid))
                    UserOperations.insertTempRoster(jid, "chat")
            }
            // A non-empty group id without a roster gets a groupchat roster of its own.
            if (!callLog.groupId.isNullOrEmpty() && !FlyDatabaseManager.ROSTER.isRosterAvailable(callLog.groupId))
                UserOperations.insertTempRoster(callLog.groupId, "groupchat")
        }
    }

    fun clearMessagesOfUser(clearExceptStarred: Boolean, jid: String) {
        // deleteLeastLikedMessagesOfUser is used when clearExceptStarred is set, otherwise every
        // message of jid is deleted; either way the recent chat's last message is cleared and the
        // clear event is posted to the UI thread.
        if (clearExceptStarred) FlyDatabaseManager.MESSAGE.deleteLeastLikedMessagesOfUser(jid)
        else FlyDatabaseManager.MESSAGE.deleteMessagesOfUser(jid)
        FlyDatabaseManager.RECENT_CHAT.clearRecentChatMessage(jid)
        runOnUiThread(ChatEventsManager.ChatClearedNotify(jid))
    }

    /**
     * A recall the server did not take is queued per message, to be sent again by OfflineActionServiceHandler.
     */
    fun recallForEachJid(
        markedMessages: List<Message>,
        toJid: String,
        chatType: String,
        deletedMessageList: ArrayList<Message>,
        isGroup: Boolean
    ) {
        // Each marked message gets its own offline recall entry, the action chosen by isGroup, and
        // is added once to the caller's list, duplicates found through Message equality.
        for (message in markedMessages) {
            FlyDatabaseManager.OFFLINE_ACTION.insertOfflineRecallMessages(
                message.mid, toJid, chatType,
                if (isGroup) ConstantActions.SEND_GROUP_RECALL else ConstantActions.SEND_RECALL
            )
            if (!deletedMessageList.contains(message)) deletedMessageList.add(message)
        }
    }

    /**
     * Any jid whose text contains the group host anywhere is a group chat; every other jid is a
     * one-to-one chat.
     */
    internal fun chatTypeOf(jid: String) = if (jid.contains(Constants.getGroupHost())) "groupchat" else "chat"

    /**
     * Clears the chat with jid on this user's devices once the server took it, keeping the starred messages when asked.
     */
    fun clearChat(jid: String, clearExceptStarred: Boolean, listener: ChatActionListener) {
        // The keep-starred flag goes as the text true or false, the fourth argument is 1 here and
        // 0 in deleteRecentChat, and the last local message id is sent, or an empty string for an
        // empty chat.
        FlyXMPP.getXMPPController().sendClearMessage(jid, chatTypeOf(jid), clearExceptStarred.toString(), "1",
            FlyDatabaseManager.MESSAGE.getLastMessage(jid)?.mid ?: "", ClearChatListener(clearExceptStarred, jid, listener, "Chat cleared", "Unable to clear the chat"))
        // Media access is revoked right away, without waiting for the server's answer.
        GlobalScope.launch(Dispatchers.IO) { revokeMediaAccess(clearExceptStarred, hashMapOf(jid to chatTypeOf(jid))) }
    }

    /**
     * Deletes the recent chat of jid and its messages on this user's devices once the server took it.
     */
    fun deleteRecentChat(jid: String, listener: ChatActionListener) {
        FlyXMPP.getXMPPController().sendClearMessage(jid, chatTypeOf(jid), "false", "0", FlyDatabaseManager.MESSAGE.getLastMessage(jid)?.mid ?: "",
            object : StanzaResponseListener {
                // The messages and then the recent chat row are deleted before the UI and listener
                // are told, on the UI thread.
                override fun onSuccess(response: Any?) {
                    FlyDatabaseManager.MESSAGE.deleteMessagesOfUser(jid)
                    FlyDatabaseManager.RECENT_CHAT.deleteRecentChat(jid)
                    runOnUiThread { ChatClearedNotifier(jid).invoke(); listener.onResponse(true, "Chat deleted") }
                }

                override fun onFailure(message: String) = runOnUiThread { listener.onResponse(false, message) }
            })
        GlobalScope.launch(Dispatchers.IO) { revokeMediaAccessForRecentChats(hashMapOf(jid to chatTypeOf(jid))) }
    }

    /**
     * Deletes the messages on this user's devices only; the server is told now or, offline, once connected.
     */
    fun deleteMessagesForMe(jid: String, messageIds: List<String>, listener: ChatActionListener) {
        // Collected before the delete, since afterwards getMessage can no longer tell which
        // messages carried media.
        val mediaIds = messageIds.filter { FlyDatabaseManager.MESSAGE.getMessage(it)?.msgBody?.media != null }
        FlyDatabaseManager.MESSAGE.deleteMessages(messageIds)
        // The ids go as one comma-joined entry, e.g. m1 and m2 give m1,m2; sendOfflineActions then
        // tries to send the queue, and offline the entry waits.
        FlyDatabaseManager.OFFLINE_ACTION.insertOfflineDeleteMessages(messageIds.joinToString(","), jid, chatTypeOf(jid), ConstantActions.DELETE_MESSAGES)
        ChatEventsManager.getOfflineActionHandler().sendOfflineActions()
        if (mediaIds.isNotEmpty()) GlobalScope.launch(Dispatchers.IO) { revokeAccessForMediaMessages(mediaIds, jid, chatTypeOf(jid)) }
        runOnUiThread(ChatEventsManager.DeleteForMeNotify(ArrayList(messageIds), Ref.ObjectRef<String>().apply { element = jid }))
        // Success is answered on the caller's thread right after the local delete, before the
        // server is told.
        listener.onResponse(true, "Messages deleted")
    }

    /**
     * Recalls this user's own messages sent within the recall time; a recall the server does not take is sent again later.
     */
    fun deleteMessagesForEveryone(jid: String, messageIds: List<String>, listener: ChatActionListener) {
        // When isMessageRecall rejects the ids, the listener hears failure and nothing changes.
        if (!FlyDatabaseManager.MESSAGE.isMessageRecall(messageIds)) return listener.onResponse(false, "Messages can no longer be deleted for everyone")
        // Read before updateRecallMessageContent runs; ids with no stored message are dropped.
        val messages = messageIds.mapNotNull { FlyDatabaseManager.MESSAGE.getMessage(it) }
        val ids = messageIds.joinToString(",")
        val deleted = Ref.ObjectRef<ArrayList<Message>>().apply { element = ArrayList() }
        FlyDatabaseManager.MESSAGE.updateRecallMessageContent(messageIds)
        // Group jids go through sendGroupRecallStatus, others through
        // sendRecallStatusForSingleChat, both with the comma-joined ids.
        if (chatTypeOf(jid) == "groupchat") FlyXMPP.getXMPPController().sendGroupRecallStatus(jid, "recall", ids,
            GroupRecallStatusListener(ids, messages, jid, "groupchat", deleted))
        else FlyXMPP.getXMPPController().sendRecallStatusForSingleChat(ids, jid, SingleChatRecallStatusListener(ids, messages, jid, "chat", deleted))
        // The UI and the listener are told before the server answers; a rejected recall is left to
        // the status listeners.
        runOnUiThread { messageIds.forEach { ChatEventsManager.DeleteForEveryoneNotify(jid, it).invoke() } }
        listener.onResponse(true, "Messages deleted for everyone")
    }

    /**
     * The width in pixels is taken as it is at the time of the call, so it depends on the
     * orientation then.
     */
    fun calculateAndStoreDeviceWidth() {
        SharedPreferenceManager.instance.storeInt(
            SharedPreferenceManager.DEVICE_WIDTH,
            applicationContext.resources.displayMetrics.widthPixels
        )
    }
}

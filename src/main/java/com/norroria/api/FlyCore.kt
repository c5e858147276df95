package com.norroria.api

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.norroria.AppUtils
import com.norroria.R
import com.norroria.api.contacts.ContactManager
import com.norroria.api.contacts.ProfileDetails
import com.norroria.api.models.ChatListParams
import com.norroria.api.models.RecentChat
import com.norroria.api.network.FlyNetwork
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.FlyCallback
import com.norroria.addData
import com.norroria.addMessage
import com.norroria.addParams
import com.norroria.runOnUiThread
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.Result
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.SingleLiveEvent
import com.norroria.flycommons.exception.FlyException
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.Recent
import com.norroria.flydatabase.model.Roster
import com.norroria.flydatabase.model.Status
import com.norroria.service.ContactSyncService
import com.norroria.service.GroupOperations
import com.norroria.service.UserOperations
import com.norroria.utils.ConstantActions
import com.norroria.utils.MediaUtils
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.StanzaResponseListener
import io.socket.client.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONException
import java.io.File
import java.text.BreakIterator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Public facade of the chat SDK: licence gate, recent chats, archive, block lists, session and web login.
 */
object FlyCore {

    private const val TAG = "FlyCore"

    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @get:JvmName("contactSyncStateValue")
    val contactSyncState = SingleLiveEvent<Result<Boolean>>()

    var webLoginSuccess = false

    val chatSummaryHashMap = HashMap<String, String>()

    private val chatSummaryJobs = HashMap<String, Job>()

    fun getContactSyncState(): SingleLiveEvent<Result<Boolean>> = contactSyncState

    /**
     * Throws FlyException 799 while the licence key or base url is not configured, or no user is registered.
     */
    @JvmStatic
    @Throws(FlyException::class)
    fun licenceKeyNotConfiguredAndNotRegisteredException() {
        FlyUtils.validateBuildConfigData()
        FlyUtils.validateRegisteredData()
    }

    @Throws(FlyException::class)
    fun throwNoInternetException() {
        if (!AppUtils.isNetConnected(ChatManager.applicationContext))
            throw FlyException(ChatManager.applicationContext.getString(R.string.fly_no_internet_toast_message), 800)
    }

    fun getIsProfileBlockedByAdmin(): Boolean = Prefs.getBoolean(SharedPreferenceManager.ADMIN_BLOCKED)

    fun isArchivedSettingsEnabled(): Boolean = Prefs.getBoolean("com.norroria.is_archived_settings_enabled")

    fun isUserArchived(jid: String): Boolean = FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(jid)?.isArchive == true

    /**
     * A chat counts as not archived when it is not, or when archived chats do not stay archived on new messages.
     */
    fun isUserUnArchived(jid: String): Boolean = !isUserArchived(jid) || !isArchivedSettingsEnabled()

    /**
     * True for a message that replies to one this user sent.
     */
    fun isReplyMessageOfSender(message: Message): Boolean {
        val replyTo = message.replyTo
        if (replyTo.isNullOrEmpty()) return false
        return FlyDatabaseManager.MESSAGE.getMessage(replyTo)?.isSender == true
    }

    /**
     * Online, the server is asked and the recent chat is updated once it agrees; offline, an unarchive is
     * applied locally and queued for the server.
     */
    fun updateArchiveUnArchiveChat(jid: String, isArchived: Boolean, flyCallback: FlyCallback) {
        val data = HashMap<String, Any>()
        val recentChat = FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(jid)
        if (recentChat == null) {
            data.addMessage(ChatManager.applicationContext.getString(R.string.fly_error_invalid_jid))
            flyCallback.flyResponse(false, FlyException(ChatManager.applicationContext.getString(R.string.fly_error_invalid_jid), 799), data)
            return
        }
        if (AppUtils.isNetConnected(ChatManager.applicationContext) && FlyXMPP.isConnectedAndAuthenticated()) {
            FlyXMPP.getXMPPController().setArchiveUnArchiveChat(jid, isArchived, UpdateArchiveStanzaListener(isArchived, recentChat, flyCallback, data))
        } else if (!isArchived) {
            recentChat.setArchive(false)
            recentChat.update()
            FlyDatabaseManager.OFFLINE_ACTION.insertOfflineUnArchiveChats(jid, ConstantActions.UPDATE_UNARCHIVE)
            flyCallback.flyResponse(true, null, data)
        } else {
            data.addMessage(ChatManager.applicationContext.getString(R.string.fly_no_internet_toast_message))
            flyCallback.flyResponse(false, FlyException(ChatManager.applicationContext.getString(R.string.fly_no_internet_toast_message), 800), data)
        }
    }

    internal fun getChatMuteStatus(jid: String): Boolean = FlyDatabaseManager.MUTE_STATUS.getMuteStatusModel(jid) != null

    fun getRoster(jid: String): Roster? = FlyDatabaseManager.ROSTER.getRoster(jid)

    fun getUserProfile(jid: String): ProfileDetails? = ContactManager.getProfileDetails(jid)

    fun updateDeletedProfile(jid: String) {
        FlyDatabaseManager.ROSTER.updateDeletedRoster(jid)
    }

    /**
     * Keeps the message as the current busy status, adding it to the busy statuses when it is new.
     */
    fun updateBusyStatusMessageInDb(busyMessage: String) {
        Prefs.save("user_busy_status", busyMessage)
        if (!FlyDatabaseManager.STATUS.isStatusAvailable(busyMessage, "user_busy_status")) {
            FlyDatabaseManager.STATUS.insertStatus(Status().apply {
                statusText = busyMessage
                type = "user_busy_status"
            })
        }
    }

    fun getLengthWithEmoji(text: String?): Int {
        if (text.isNullOrEmpty()) return 0
        val iterator = BreakIterator.getCharacterInstance()
        iterator.setText(text)
        var count = 0
        while (iterator.next() != BreakIterator.DONE) count++
        return count
    }

    // region Contacts and blocking
    fun getUsersIBlocked(): List<ProfileDetails> =
        FlyDatabaseManager.ROSTER.getBlockedRosters().mapNotNull { ContactManager.getProfileDetails(it.jid) }

    fun getUsersWhoBlockedMe(): List<ProfileDetails> =
        FlyDatabaseManager.ROSTER.rosterListWithBlockedMe().mapNotNull { ContactManager.getProfileDetails(it.jid) }

    /**
     * A jid without a profile gets a temporary roster first, so a profile can always be added.
     */
    @Suppress("UNCHECKED_CAST")
    fun addProfileDetailsToList(jid: String, profiles: ArrayList<*>) {
        var profileDetails = ContactManager.getProfileDetails(jid)
        if (profileDetails == null) {
            UserOperations.insertTempRoster(jid, "chat")
            profileDetails = ContactManager.getProfileDetails(jid)
        }
        profileDetails?.let { (profiles as ArrayList<ProfileDetails>).add(it) }
    }

    /**
     * One-to-one contacts other than this user and deleted ones, sorted by name.
     */
    fun getRosterListAsProfileDetailsList(): List<ProfileDetails> =
        FlyDatabaseManager.ROSTER.getAllSingleChatRosters()
            .filter { it.jid != Prefs.getUserJID() && it.isActiveType != "deleted_contact" }
            .mapNotNull { ContactManager.getProfileDetails(it.jid) }
            .sortedBy { it.name?.lowercase() }

    fun addRosterProfilesToResponse(map: HashMap<String, Any>, callback: FlyCallback) {
        val friends = getRosterListAsProfileDetailsList().filter { it.contactType == "live_contact" }
        map.addData(friends)
        callback.flyResponse(true, null, map)
    }

    fun getRegisteredUsers(fromServer: Boolean, callback: FlyCallback) {
        val map = HashMap<String, Any>()
        if (fromServer) {
            fetchRegisteredUsers(map, callback)
        } else {
            map.addData(getRosterListAsProfileDetailsList())
            callback.flyResponse(true, null, map)
        }
    }

    /**
     * A trial user's contacts are the other trial users of the licence, synced by the sandbox call; others sync the device's contacts.
     */
    fun syncContacts(isFirstTime: Boolean) {
        if (ChatManager.isTrailLicenceKey) FlyNetwork.syncTrialContacts(Prefs.getString("licenseKey")) { isSuccess, _, _ ->
            runOnUiThread { ChatEventsManager.profileEventsListener?.onContactSyncComplete(isSuccess) }
        } else ContactSyncService.start(isFirstTime)
    }

    /**
     * After login, fetches the profiles and group participants still marked for sync.
     */
    fun startProfileAndParticipantsSync() {
        scope.launch {
            for (roster in FlyDatabaseManager.ROSTER.getAllRosters()) {
                if (roster.isGroupChat()) {
                    if (GroupOperations.doesRosterNeedParticipantSync(roster.jid))
                        FlyXMPP.getXMPPController().getParticipants(roster.jid)
                } else if (UserOperations.doesRosterNeedSync(roster.jid)) {
                    FlyXMPP.getXMPPController().getProfile(roster.jid, false, null)
                }
            }
        }
    }
    // endregion

    // region Settings fetched after connecting
    fun getBusySettingsStatusFromServer() {
        FlyXMPP.getXMPPController().busySettingsStatus(object : StanzaResponseListener {
            override fun onSuccess(response: Any?) {
                saveBusyStatus(scope, response)
            }

            override fun onFailure(message: String) {
                LogMessage.e(TAG, "busySettingsStatus: $message")
            }
        })
    }

    fun getArchivedSettingsStatusFromServer() {
        FlyXMPP.getXMPPController().archivedSettingsStatus(object : StanzaResponseListener {
            override fun onSuccess(response: Any?) {
                scope.launch { ArchivedSettingsStatusCoroutine(response) }
            }

            override fun onFailure(message: String) {
                LogMessage.e(TAG, "archivedSettingsStatus: $message")
            }
        })
    }

    fun getArchivedChatsFromServer() {
        FlyXMPP.getXMPPController().archivedList(object : StanzaResponseListener {
            override fun onSuccess(response: Any?) {
                scope.launch { ArchivedChatsLogCoroutine(response) }
            }

            override fun onFailure(message: String) {
                LogMessage.e(TAG, "archivedList: $message")
            }
        })
    }

    /**
     * Refreshes the user settings; on success the features listener hears the current features. Before the SDK is
     * built (the app comes to the foreground first) there is no network to ask.
     */
    @JvmStatic
    fun getConfigurationSettings() {
        if (ChatManager.networkComponent.networkSdk != null) FlyNetwork.getConfigurationSettings(UiRefreshCallback)
    }
    // endregion

    // region Recent chats
    fun getRecentModel(recent: Recent): RecentChat? {
        val roster = FlyDatabaseManager.ROSTER.getRoster(recent.jid) ?: return null
        val profile = ContactManager.getProfileDetails(recent.jid)
        val message = recent.mid?.let { FlyDatabaseManager.MESSAGE.getMessage(it) }
        return RecentChat().apply {
            setJid(recent.jid)
            setProfileName(profile?.name)
            setNickName(profile?.nickName)
            setProfileImage(profile?.image)
            setProfileThumbImage(profile?.thumbImage)
            setProfileStatus(profile?.status)
            setContactType(roster.isActiveType)
            setGroup(roster.isGroupChat())
            setBroadCast(roster.rosterType == "broadcast")
            setBlocked(roster.isBlocked)
            setBlockedMe(roster.isBlockedMe)
            setAdminBlocked(roster.isAdminBlocked || recent.adminBlocked)
            setMuted(roster.isMute)
            setItSavedContact(!roster.isUnknownContact())
            setGroupInOfflineMode(profile?.isGroupInOfflineMode ?: false)
            setUnreadMessageCount(recent.unReadCount)
            setConversationUnRead(recent.isUnread)
            setChatArchived(recent.isArchive)
            setChatPinned(recent.isPinned)
            setTopicId(recent.topicId)
            setLastMessageId(recent.mid)
            setLastMessageTime(recent.msgTime?.toLongOrNull() ?: 0L)
            message?.let {
                setLastMessageType(it.msgType)
                setLastMessageStatus(it.status)
                setLastMessageSentByMe(it.isSender)
                setLastMessageContent(it.msgBody?.message)
                setLastMessageRecalledByUser(it.isRecall)
                setLastMessageEdited(it.isEdited)
            }
        }
    }

    fun getRecentChatOf(jid: String): RecentChat? =
        FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(jid)?.let { getRecentModel(it) }

    fun convertToRecentChats(recents: List<Recent>): List<RecentChat> = recents.mapNotNull { getRecentModel(it) }

    /**
     * Local recent chats; a forced refresh returns none so that the server is asked.
     */
    fun getRecentChats(limit: Int, forceRefresh: Boolean): List<Recent> =
        if (forceRefresh) emptyList() else FlyDatabaseManager.RECENT_CHAT.getRecentChatsWithLimits(limit)

    fun getRecentChatHistory(limit: Int, forceRefresh: Boolean, callback: FlyCallback) {
        scope.launch { RecentChatHistoryFetcher(limit, HashMap(), callback, forceRefresh).load() }
    }

    /**
     * With chat history and network, the first page comes from the server through ChatEventsManager;
     * otherwise the local page is answered.
     */
    fun fetchRecentChatPage(map: HashMap<String, Any>, limit: Int, forceRefresh: Boolean, callback: FlyCallback) {
        if (ChatManager.availableFeatures.isChatHistoryEnabled && ChatManager.chatHistoryEnabled()
            && AppUtils.isNetConnected(ChatManager.applicationContext)) {
            FlyNetwork.getRecentChat(ChatEventsManager, 1, forceRefresh, callback)
        } else {
            map.addData(convertToRecentChats(FlyDatabaseManager.RECENT_CHAT.getRecentChatsWithLimits(limit)))
            com.norroria.runOnUiThread { callback.flyResponse(true, null, map) }
        }
    }

    fun getRecentChatHistoryByFilter(chatListParams: ChatListParams, callback: FlyCallback) {
        FlyNetwork.getRecentChatFilterBased(chatListParams, ChatEventsManager, callback)
    }

    /**
     * No recommendations are kept by the SDK, so an empty list is answered, marked as recommended.
     */
    fun getRecommendedChatTags(callback: FlyCallback) {
        val map = HashMap<String, Any>()
        map.addData(ArrayList<ChatTag>())
        map.addParams("1", "isRecommended")
        callback.flyResponse(true, null, map)
    }

    fun removeChatSummaryJob(groupJid: String) {
        chatSummaryJobs.remove(groupJid)
    }
    // endregion

    // region Export
    /**
     * Messages that still have content to export: not deleted, not recalled and not notices.
     */
    fun addExportableMessage(message: Message, exportableMessages: ArrayList<Message>) {
        if (!message.isDeleted && !message.isRecalled() && !message.isNotificationMessage())
            exportableMessages.add(message)
    }

    /**
     * One transcript line per message; media that exists on the device is attached and named in the line.
     */
    fun processChatData(chatData: List<Message>, files: ArrayList<Uri>, chatText: StringBuilder) {
        val dateFormat = SimpleDateFormat("dd/MM/yyyy, hh:mm a", Locale.getDefault())
        for (message in chatData) {
            if (message.isDeleted || message.isRecalled() || message.isNotificationMessage()) continue
            val time = message.msgTime?.toLongOrNull()?.let { dateFormat.format(Date(if (it > 9_999_999_999_999L) it / 1000 else it)) } ?: ""
            val sender = if (message.isSender) "You" else ChatManager.getNameHelper().getDisplayName(message.getSenderJid())
            val detail = message.msgBody
            var content = detail?.message ?: ""
            val localPath = detail?.media?.localPath
            if (message.isMediaMessage() && !localPath.isNullOrEmpty() && File(localPath).exists()) {
                files.add(FileProvider.getUriForFile(ChatManager.applicationContext, ChatManager.getFileProviderAuthority(), File(localPath)))
                content = "<attached: ${File(localPath).name}> $content".trim()
            }
            chatText.append("$time - $sender: $content\n")
        }
    }

    /**
     * Writes the transcript to the export folder and attaches it first.
     */
    fun createTxtFile(participantName: String, text: String, files: ArrayList<Uri>) {
        val folder = File(MediaUtils.getExportPath())
        if (!folder.exists()) folder.mkdirs()
        val safeName = participantName.replace(Regex("[\\\\/\\u0000]"), "_")
        val file = File(folder, "${ChatManager.applicationContext.getString(R.string.fly_info_msg_conversation_with)} $safeName.txt")
        file.writeText(text)
        files.add(0, FileProvider.getUriForFile(ChatManager.applicationContext, ChatManager.getFileProviderAuthority(), file))
    }
    // endregion

    // region Web login
    /**
     * Once the signalling socket has an id, the scanned code is checked and the login is sent over the socket.
     */
    fun handleSocketConnectionSuccess(socket: Socket?, barcodeResult: String, flyCallback: FlyCallback) {
        try {
            val webLogin = WebLoginDataManager.getBarcodeResult(barcodeResult)
            webLoginSuccess = true
            WebLoginDataManager.webLoginProcess(socket, webLogin.qrUniqeToken)
        } catch (e: JSONException) {
            LogMessage.e(TAG, "#qrlogin invalid code: $e")
            com.norroria.runOnUiThread(InvalidQrCodeCallbackInvoker(flyCallback, HashMap()))
            removeSocketListeners(socket)
        }
    }

    fun removeSocketListeners(socket: Socket?) {
        socket?.off()
        socket?.disconnect()
    }

    /**
     * Logs out every web session known to this device, forgetting them once the server agrees.
     */
    @JvmStatic
    internal fun sessionLogout(flyCallback: FlyCallback) {
        val socketIds = ArrayList(WebLoginDataManager.getWebLoginDetails().map { it.qrUniqeToken })
        FlyNetwork.sessionLogout(socketIds) { isSuccess, throwable, data ->
            if (isSuccess) WebLoginDataManager.webLoginDetailsCleared()
            flyCallback.flyResponse(isSuccess, throwable, data)
        }
    }
    // endregion

    // region Session
    fun disconnectFromCall() {
        if (CallManager.isOnGoingCall()) CallManager.disconnectCall()
    }

    fun disconnectFromCallAndCloseServerConnection() {
        disconnectFromCall()
        CallManager.closeServerConnection()
    }

    /**
     * Forgets the logged-in user; the licence key, base url and folder settings stay.
     */
    fun clearUserPreferenceFromChatSDK() {
        SharedPreferenceManager.instance.clearAllPreference()
        CallManager.setCurrentUserId("")
    }

    fun clearAllLocalDataAndLogoutFromChatSDK() {
        FlyDatabaseManager.getDatabaseManager().deleteAll()
        clearUserPreferenceFromChatSDK()
    }

    fun redirectToStartActivity() {
        val startActivity = ChatManager.getStartActivity() ?: return
        val intent = Intent(ChatManager.applicationContext, startActivity)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        ChatManager.applicationContext.startActivity(intent)
    }

    fun createMeetLink(callback: FlyCallback) {
        FlyNetwork.createMeetLink(callback)
    }
    // endregion
}

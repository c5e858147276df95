/*
 * Handles Flutter method-channel calls for chat by reading each call's arguments, calling the chat
 * SDK, and answering the channel's Result either at once or from an SDK callback. Arguments come
 * through the private helpers text, texts, number and model, which turn absent values into an
 * empty string, an empty list, zero, or a Gson round trip into an SDK model. Replies go through
 * reply for calls the SDK answers at once, flyResponse for FlyCallback completions, send for
 * composed messages, and listener classes elsewhere, with JSON text built by ChatMessageMapper.
 * The state shared across calls is the coroutine scope and the two paging builders for recent and
 * topic chat lists, which a first-page request replaces and later pages reuse.
 */
package app.bridge

import com.google.gson.Gson
import com.norroria.ChatSDK
import com.norroria.GroupConfig
import com.norroria.api.BlockUserResponseListener
import com.norroria.api.ChatActionListener
import com.norroria.api.ChatConnectionManager
import com.norroria.api.ChatEventsManager
import com.norroria.api.ChatListBuilder
import com.norroria.api.ChatManager
import com.norroria.api.FlyCore
import com.norroria.api.FlyMessenger
import com.norroria.api.GroupManager
import com.norroria.api.MarkReadService
import com.norroria.api.ChatTag
import com.norroria.api.ChatTagLoader
import com.norroria.api.CreateOrUpdateChatTagCoroutine
import com.norroria.api.PrepareChatExportCoroutine
import com.norroria.api.broadcast.BroadcastManager
import com.norroria.api.reorderChatTags
import com.norroria.flynetwork.model.chatsummary.ChatSummaryRequestModel
import org.jivesoftware.smackx.chatstates.ChatState
import com.norroria.api.RecentChatListBuilder
import com.norroria.api.SendMessageCallback
import com.norroria.api.TopicChatListBuilder
import com.norroria.api.UnblockUserStanzaListener
import com.norroria.api.chat.EditMessage
import com.norroria.api.chat.MessageComposer
import com.norroria.api.contacts.ContactManager
import com.norroria.api.contacts.ProfileDetails
import com.norroria.api.models.ChatListParams
import com.norroria.api.models.ChatListType
import com.norroria.api.models.MessageComposeModel
import com.norroria.api.network.FlyNetwork
import com.norroria.api.notification.PushNotificationManager
import com.norroria.api.searchConversationCoroutine
import com.norroria.backup.BackupManager
import com.norroria.backup.RestoreManager
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.exception.FlyException
import com.norroria.flycommons.models.MetaData
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.Message
import com.norroria.flynetwork.model.messageChat.ChatMessageRequestModel
import com.norroria.flynetwork.model.register.RegisterRequestModel
import com.norroria.flynetwork.model.requestotp.RequestOtpResponse
import com.norroria.getData
import com.norroria.getMessage
import com.norroria.models.RecentChatListParams
import com.norroria.models.TopicChatListParams
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.StanzaResponseListener
import com.norroria.xmpp.chat.iqresponse.ResponseGetMessage
import com.norroria.service.ReceivedMessageHandler
import com.norroria.utils.Utils
import com.norroria.api.ArchivedSettingsResponseListener
import com.norroria.api.BlockedUsersFetchCoroutine
import com.norroria.api.BusyStatusResponseListener
import com.norroria.api.DeleteAccountLogoutCoroutine
import com.norroria.api.LogoutCallback
import com.norroria.api.MuteRecentChat
import com.norroria.api.MuteUserNotification
import com.norroria.api.UiRefreshCallback
import com.norroria.api.UsersIBlockedFetcher
import com.norroria.api.UsersIBlockedListener
import com.norroria.api.WebChatQrLoginTask
import com.norroria.api.WebLoginDataManager
import com.norroria.api.WhoBlockedMeListener
import com.norroria.api.notifyUsersWhoBlockedMe
import com.norroria.api.saveBusyStatus
import com.norroria.flycommons.models.MetaDataUserList
import com.norroria.flynetwork.model.licensedetails.LicenseDetailRequestModel
import com.norroria.flynetwork.model.moderation.ReportUser
import com.norroria.flynetwork.model.muteUser.MuteStatusRequestModel
import kotlin.jvm.internal.Ref
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File

/** The chat channel's methods, one a bridge job, each named after the SDK call it makes. */
internal object ChatMethods {

    /** The plugin's scope for the chat loaders; the plugin cancels its jobs when it detaches. */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Used only by model(), which turns a call's argument map into an SDK model by writing it to
     * JSON and reading it back.
     */
    private val gson = Gson()
    /**
     * Kept between calls so that a later page continues where the previous one stopped. It is null
     * until the first getRecentChatList call. If a later page is requested while it is still null,
     * takeUnless yields null and a fresh builder is made.
     */
    private var recentChatListBuilder: RecentChatListBuilder? = null
    /**
     * Not keyed by topic. A later page continues the builder made for the last first-page request,
     * whatever topicId that later call carries.
     */
    private var topicChatListBuilder: TopicChatListBuilder? = null

    /**
     * Builds the SDK from the call's arguments and replies true once build() returns. Absent text
     * becomes empty, the trial licence flag defaults to true, mobile-number login and profile
     * names default to false, and pinned recent chats default to 4. Only FlyException is caught
     * and turned into an error carrying the SDK's error code; any other exception is not caught
     * here.
     */
    @JvmStatic
    fun initializeSdk(call: MethodCall, result: Result) {
        try {
            val builder = ChatSDK.Builder()
                .setDomainBaseUrl(call.argument<String>("domainBaseUrl") ?: "")
                .setLicenseKey(call.argument<String>("licenseKey") ?: "")
                .setMediaFolderName(call.argument<String>("mediaFolderName") ?: "")
                .setIsTrialLicenceKey(call.argument<Boolean>("isTrialLicenceKey") ?: true)
                .enableMobileNumberLogin(call.argument<Boolean>("enableMobileNumberLogin") ?: false)
                .useProfileName(call.argument<Boolean>("useProfileName") ?: false)
                .setMaximumPinningForRecentChat(call.argument<Int>("maximumRecentChatPin") ?: 4)
            // setIVKey is called only when the call carries an ivKey.
            call.argument<String>("ivKey")?.let { builder.setIVKey(it) }
            // Group settings default to creation on, 300 members and admin-only membership
            // changes. Casting the count to Number lets a Dart int arrive as either Int or Long,
            // so 500 becomes 500 in both cases.
            call.argument<Map<String, Any>>("groupConfig")?.let {
                builder.setGroupConfiguration(
                    GroupConfig.Builder()
                        .enableGroupCreation(it["enableGroupCreation"] as? Boolean ?: true)
                        .setMaximumMembersInAGroup((it["maxMembersCount"] as? Number)?.toInt() ?: 300)
                        .onlyAdminCanAddOrRemoveMembers(it["onlyAdminCanAddOrRemoveMembers"] as? Boolean ?: true)
                        .build()
                )
            }
            // The SDK's FlyException can only come from the builder calls above. success(true)
            // runs only after build() has returned.
            builder.build()
            result.success(true)
        } catch (e: FlyException) {
            result.error(e.errorCode.toString(), e.message, null)
        }
    }

    /**
     * Registers as a trial or a full user according to the SDK's licence flag. On success it opens
     * the chat connection with the username, password, domain, host and port read from Prefs.
     * Those values are read inside the callback, after registration has finished. The channel is
     * then answered by RegisterConnectionListener, not by this callback. A failed registration
     * replies "500" with the throwable's message.
     */
    @JvmStatic
    fun registerUser(call: MethodCall, result: Result) {
        // The identifier and device token are empty strings when absent.
        val model = RegisterRequestModel(call.text("identifier"), call.text("deviceToken"))
        val registered = FlyCallback { isSuccess, throwable, _ ->
            if (isSuccess) ChatConnectionManager.initialize(Prefs.getString("username"), Prefs.getString("password"), Prefs.getString("xmppDomain"),
                Prefs.getString("xmppHost"), Prefs.getInt("xmppPort"), RegisterConnectionListener(result, Prefs.getString("username")))
            else result.error("500", throwable?.message, null)
        }
        // The same callback serves both endpoints, so the reply path does not depend on which one
        // is chosen.
        if (ChatManager.isTrailLicenceKey) FlyNetwork.registerTrialUser(model, registered) else FlyNetwork.registerUser(model, registered)
    }

    /**
     * Like every send* method below, composition runs inside the lambda given to send, so a
     * failure while composing reaches the callback as a failed outcome. Mentioned users default to
     * an empty list.
     */
    @JvmStatic
    fun sendTextMessage(call: MethodCall, result: Result) = send(SendTextMessageCallback(result)) {
        MessageComposer.composeTextMessage(call.text("toJid"), call.text("textMessage"), call.text("replyMessageId"),
            call.argument<List<String>>("mentionedUsersIds") ?: listOf(), call.text("topicId"))
    }

    /**
     * Coordinates go through number(), so a missing latitude is sent as 0.0, and an integer such
     * as 12 from Dart becomes 12.0.
     */
    @JvmStatic
    fun sendLocationMessage(call: MethodCall, result: Result) = send(SendMessageMapCallback(result)) {
        MessageComposer.composeLocationMessage(call.text("toJid"), call.number("latitude").toDouble(), call.number("longitude").toDouble(),
            call.text("replyMessageId"), topicId = call.text("topicId"))
    }

    /**
     * Contact numbers default to an empty list, so a contact with no numbers is still composed.
     */
    @JvmStatic
    fun sendContactMessage(call: MethodCall, result: Result) = send(SendMessageNullableCallback(result)) {
        MessageComposer.composeContactMessage(call.text("toJid"), call.text("contactName"), call.argument<List<String>>("contactNumbers") ?: listOf(),
            call.text("replyMessageId"), topicId = call.text("topicId"))
    }

    /**
     * Meeting title and link stay null when absent. scheduledDateTime is converted to Long only
     * when present, so an Int 5000 becomes 5000L and absence stays null.
     */
    @JvmStatic
    fun sendMeetMessage(call: MethodCall, result: Result) = send(SendMessageFallbackCallback(result)) {
        MessageComposer.composeMeetMessage(call.text("toJid"), call.text("replyMessageId"), call.argument<List<String>>("mentionedUsersIds") ?: listOf(),
            call.text("topicId"), meetingTitle = call.argument("meetingTitle"), scheduledDateTime = call.argument<Number>("scheduledDateTime")?.toLong(),
            meetingLink = call.argument("meetingLink"))
    }

    /**
     * The whole argument map is decoded into a MessageComposeModel, which supplies the target,
     * file path, caption, thumbnail and mentions. replyMessageId and isLargeFile are read from the
     * call directly. A null caption or thumbnail is passed as an empty string, and the model
     * itself is handed to the composer as well.
     */
    @JvmStatic
    fun sendImageMessage(call: MethodCall, result: Result) = send(SendMessageSuccessCallback(result)) {
        call.model<MessageComposeModel>().let { MessageComposer.composeImageMessage(it.toJid, File(it.mediaFileLocalPath), it.caption ?: "",
            it.base64Thumbnail ?: "", call.text("replyMessageId"), it.mentionedUsersIds ?: listOf(), it, call.argument<Boolean>("isLargeFile") ?: false) }
    }

    /**
     * Like the image case, most values come from the decoded model, including its metadata and
     * topic. Only replyMessageId and isLargeFile are taken from the call directly.
     */
    @JvmStatic
    fun sendVideoMessage(call: MethodCall, result: Result) = send(SendMessageResultCallback(result)) {
        call.model<MessageComposeModel>().let { MessageComposer.composeVideoMessage(it.toJid, File(it.mediaFileLocalPath), it.caption ?: "",
            call.text("replyMessageId"), it.mentionedUsersIds ?: listOf(), it.messageMetaData, it.topicId, call.argument<Boolean>("isLargeFile") ?: false) }
    }

    /**
     * The displayed file name is sent separately from the local path, so it can differ from the
     * file's name on disk.
     */
    @JvmStatic
    fun sendDocumentMessage(call: MethodCall, result: Result) = send(SendMessageFlagCallback(result)) {
        MessageComposer.composeDocumentsMessage(call.text("toJid"), File(call.text("localFilePath")), call.text("fileName"), call.text("replyMessageId"),
            topicId = call.text("topicId"), isLargeFile = call.argument<Boolean>("isLargeFile") ?: false)
    }

    /**
     * The duration goes through number().toLong(), so a missing duration is sent as 0 and 3.7
     * becomes 3. isAudioRecorded defaults to false.
     */
    @JvmStatic
    fun sendAudioMessage(call: MethodCall, result: Result) = send(SendMessageJsonCallback(result)) {
        MessageComposer.composeAudioMessage(call.text("toJid"), File(call.text("localFilePath")), call.number("duration").toLong(),
            call.argument<Boolean>("isAudioRecorded") ?: false, call.text("replyMessageId"), topicId = call.text("topicId"),
            isLargeFile = call.argument<Boolean>("isLargeFile") ?: false)
    }

    /**
     * The message being edited is loaded from the local database by messageId. For an unknown id,
     * the !! throws inside the compose lambda, so send reports that exception to the callback as a
     * failure.
     */
    @JvmStatic
    fun editTextMessage(call: MethodCall, result: Result) = send(EditMessageCallback(result)) {
        MessageComposer.composeEditTextMessage(call.model(), FlyDatabaseManager.MESSAGE.getMessage(call.text("messageId"))!!)
    }

    /**
     * Works the same way as editTextMessage, with the edit decoded as an EditMessage and the
     * stored message required to exist.
     */
    @JvmStatic
    fun editMediaCaption(call: MethodCall, result: Result) = send(EditCaptionCallback(result)) {
        MessageComposer.composeEditMediaCaptionMessage(call.model<EditMessage>(), FlyDatabaseManager.MESSAGE.getMessage(call.text("messageId"))!!)
    }

    /**
     * Replies true as soon as MarkReadService.start returns, without waiting for the read state to
     * reach the server.
     */
    @JvmStatic
    fun markAsRead(call: MethodCall, result: Result) = result.reply { MarkReadService.start(call.text("jid")); true }

    /**
     * Missing message ids or users become empty lists rather than failing.
     */
    @JvmStatic
    fun forwardMessagesToMultipleUsers(call: MethodCall, result: Result) =
        FlyMessenger.forwardMessagesToMultipleUsers(call.texts("messageIds"), call.texts("userList"), ChatActionForwardCallback(result))

    @JvmStatic
    fun deleteMessagesForMe(call: MethodCall, result: Result) = ChatManager.deleteMessagesForMe(call.text("jid"), call.texts("messageIds"), ChatActionCallback(result))

    @JvmStatic
    fun deleteMessagesForEveryone(call: MethodCall, result: Result) =
        ChatManager.deleteMessagesForEveryone(call.text("jid"), call.texts("messageIds"), ChatActionCallback(result))

    /**
     * clearExceptStarred defaults to false, which asks the SDK to clear every message in the chat.
     */
    @JvmStatic
    fun clearChat(call: MethodCall, result: Result) =
        ChatManager.clearChat(call.text("jid"), call.argument<Boolean>("clearExceptStarred") ?: false, ChatActionCallback(result))

    @JvmStatic
    fun deleteRecentChat(call: MethodCall, result: Result) = ChatManager.deleteRecentChat(call.text("jid"), DeleteChatCallback(result))

    /**
     * The call's arguments are unused. The favourite callback is wrapped in
     * GroupManager.UpdateGroupInfoListener so it can be passed to the XMPP controller.
     */
    @JvmStatic
    fun updateUnFavouriteAllMessage(call: MethodCall, result: Result) =
        FlyXMPP.getXMPPController().updateUnFavouriteAllMessage(GroupManager.UpdateGroupInfoListener(FavouriteFlagCallback(result)))

    /**
     * status must be the exact name of a Smack ChatState constant, such as "composing". Any other
     * text makes valueOf throw IllegalArgumentException, which reply turns into a "500" error.
     */
    @JvmStatic
    fun sendChatTypingStatus(call: MethodCall, result: Result) =
        result.reply { FlyXMPP.getXMPPController().sendChatTypingStatus(call.text("toJid"), ChatState.valueOf(call.text("status"))); true }

    /**
     * The chat list type must match a ChatListType constant name. lastMessageTime defaults to 0
     * and limit defaults to 40.
     */
    @JvmStatic
    fun fetchChatList(call: MethodCall, result: Result) {
        val params = ChatListParams(ChatListType.valueOf(call.text("chatListType")), call.number("lastMessageTime").toLong(), call.argument<Int>("limit") ?: 40)
        // Runs on the plugin scope, and therefore on Dispatchers.IO, so the fetch does not block
        // the channel's thread.
        scope.launch { ChatListBuilder().fetchChatList(params, result.flyResponse()) }
    }

    /**
     * Each metadata map entry becomes one MetaData pair, so {"a":"1"} becomes [MetaData("a","1")].
     */
    @JvmStatic
    fun createTopic(call: MethodCall, result: Result) = FlyNetwork.createTopic(call.text("topicName"),
        (call.argument<Map<String, String>>("metaData") ?: mapOf()).map { MetaData(it.key, it.value) }, result.flyResponse())

    /**
     * The ids are copied into an ArrayList because that is the type the SDK call takes.
     */
    @JvmStatic
    fun getTopics(call: MethodCall, result: Result) = FlyNetwork.getTopics(ArrayList(call.texts("topicIds")), result.flyResponse())

    /**
     * The conversation type is fixed to "chat", and the limit defaults to 100. Fetched messages
     * also go to the SDK's chat message listener, besides the reply.
     */
    @JvmStatic
    fun getChatMessageHistory(call: MethodCall, result: Result) = FlyNetwork.getChatMessageHistory(ChatMessageRequestModel("chat", call.text("participant"),
        call.text("messageId"), call.text("direction"), call.argument<Int>("limit") ?: 100, topicId = call.text("topicId")), ChatEventsManager.getChatMessageListener(), result.flyResponse())

    /**
     * Fetches one message from the server by id. It starts from the locally stored copy when there
     * is one, or otherwise from a new Message carrying only the id and an empty chat user. Server
     * fields are then laid over it, and the result is replied as ChatMessage JSON.
     */
    @JvmStatic
    fun getMessageBy(call: MethodCall, result: Result) = FlyXMPP.getXMPPController().getMessageBy(call.text("messageId"), "chat", object : StanzaResponseListener {
        /** Read as the SDK reads a fetched message (SetEditMessageDetailListener): the chat and sender as stored, the rest from the server, unsealed. */
        override fun onSuccess(data: Any?) {
            // Assumes the controller hands back a ResponseGetMessage on success.
            val fetched = (data as ResponseGetMessage).messageModel
            val message = (FlyDatabaseManager.MESSAGE.getMessage(fetched.messageId) ?: Message().apply { mid = fetched.messageId; chatUser = "" }).apply {
                // Only the status "1" marks the message deleted; any other value, including null,
                // leaves it not deleted.
                isDeleted = fetched.deletedStatus == "1"
                topicId = fetched.topicId ?: ""
                ReceivedMessageHandler.setMetaDataFromResponse(this, data)
                editMessageId = fetched.editMessageId
                isEdited = fetched.editMessageStatus == "1"
                // The server's message time is converted to epoch time before it is stored on the
                // model.
                msgTime = Utils.getEpochTime(fetched.messageTime)
                ReceivedMessageHandler.setMessageDetail(fetched.messageBody, this, isCarbon)
            }
            result.success(ChatMessageMapper.toMap(FlyMessenger.convertMessageToChatMessageModel(message)))
        }
        override fun onFailure(message: String) = result.error("500", message, null)
    })

    /**
     * The search coroutine fills found. Its completion lambda ignores its own arguments and
     * replies with whatever found holds, mapped to ChatMessage models. A search with no hits
     * therefore replies with an empty JSON list.
     */
    @JvmStatic
    fun searchConversation(call: MethodCall, result: Result) {
        val found = ArrayList<Message>()
        scope.launch {
            searchConversationCoroutine(call.text("searchKey"), call.argument<Boolean>("isSearchGlobal") ?: true, found, call.text("jid"),
                { _, _, _ -> result.success(ChatMessageMapper.toMap(found.map { FlyMessenger.convertMessageToChatMessageModel(it) })) }, HashMap())
        }
    }

    /**
     * firstPage defaults to true, so a call without the flag always starts over.
     */
    @JvmStatic
    fun getRecentChatList(call: MethodCall, result: Result) {
        val firstPage = call.argument<Boolean>("firstPage") ?: true
        // With firstPage true, takeUnless yields null and a new builder with the requested limit
        // (default 40) replaces the stored one. With firstPage false, the stored builder is reused
        // and its original limit applies.
        val builder = recentChatListBuilder.takeUnless { firstPage }
            ?: RecentChatListBuilder(RecentChatListParams().apply { limit = call.argument<Int>("limit") ?: 40 }).also { recentChatListBuilder = it }
        scope.loadRecentChats(firstPage, builder, result)
    }

    /**
     * Paging follows the same rules as getRecentChatList, under the key isFirstPage.
     */
    @JvmStatic
    fun getTopicChatList(call: MethodCall, result: Result) {
        val isFirstPage = call.argument<Boolean>("isFirstPage") ?: true
        // Params are built on every call. They configure a new builder only on a first page, but
        // they are always passed to the coroutine.
        val params = TopicChatListParams().apply { topicId = call.text("topicId"); limit = call.argument<Int>("limit") ?: 40 }
        val builder = topicChatListBuilder.takeUnless { isFirstPage } ?: TopicChatListBuilder(params).also { topicChatListBuilder = it }
        TopicChatRootCoroutine(isFirstPage, params, builder, result).invokeInScope(scope)
    }

    @JvmStatic
    fun getUserLastSeenTime(call: MethodCall, result: Result) = ContactManager.getUserLastSeenTime(call.text("jid"), LastSeenCallback(result))

    /**
     * isOnline and groupGet default to false. The jid is also given to the callback along with the
     * result.
     */
    @JvmStatic
    fun getUserProfile(call: MethodCall, result: Result) = ContactManager.getUserProfile(call.text("jid"), call.argument<Boolean>("isOnline") ?: false,
        call.argument<Boolean>("groupGet") ?: false, ProfileDetailsCallback(call.text("jid"), result))

    /**
     * fromServer defaults to false. Only ProfileDetails entries are kept from the reply, sorted
     * with ProfileNameComparator before they are serialised.
     */
    @JvmStatic
    fun getRegisteredUsers(call: MethodCall, result: Result) = FlyCore.getRegisteredUsers(call.argument<Boolean>("fromServer") ?: false) { isSuccess, throwable, data ->
        if (isSuccess) result.success(ChatMessageMapper.toMap((data.getData() as List<*>).filterIsInstance<ProfileDetails>().sortedWith(ProfileNameComparator())))
        else result.error("500", throwable?.message, null)
    }

    /** The app's lock screens (activity class names), and whether the PIN lock, and the biometric one in its place, are on. */
    @JvmStatic
    fun setPinActivity(call: MethodCall, result: Result) = result.reply {
        // Class.forName throws for an unknown or empty class name, and reply turns that into a
        // "500" error. Because this line runs first, such a failure leaves the stored preferences
        // below unchanged.
        ChatManager.pinActivity = Class.forName(call.text("pinActivity"))
        // A missing biometricActivity sets the field to null.
        ChatManager.biometricActivty = call.argument<String>("biometricActivity")?.let { Class.forName(it) }
        // showPin defaults to true and biometric defaults to false.
        SharedPreferenceManager.instance.storeBoolean(SharedPreferenceManager.SHOW_PIN, call.argument<Boolean>("showPin") ?: true)
        SharedPreferenceManager.instance.storeBoolean(SharedPreferenceManager.BIOMETRIC, call.argument<Boolean>("biometric") ?: false)
        true
    }

    @JvmStatic
    fun initializeSDKWithLicenseKey(call: MethodCall, result: Result) = FlyNetwork.initializeSDKWithLicenseKey(
        LicenseDetailRequestModel(call.text("licenseKey"), call.text("encryptKey"), call.text("encryptIv")), result.flyResponse())

    /**
     * The licence key comes from Prefs, not from the call.
     */
    @JvmStatic
    fun refreshAuthToken(call: MethodCall, result: Result) = FlyNetwork.refreshAuthToken(Prefs.getString("licenseKey"), result.flyResponse())

    /**
     * The same outcome is passed first to UiRefreshCallback and then to the channel.
     */
    @JvmStatic
    fun getConfigurationSettings(call: MethodCall, result: Result) = FlyNetwork.getConfigurationSettings(FlyCallback { isSuccess, throwable, data ->
        UiRefreshCallback.flyResponse(isSuccess, throwable, data)
        // flyResponse() builds a FlyCallback, and calling it here at once sends the reply after
        // the UI refresh handler has returned.
        result.flyResponse().flyResponse(isSuccess, throwable, data)
    })

    @JvmStatic
    fun logout(call: MethodCall, result: Result) = FlyNetwork.logout(LogoutCallback(result.flyResponse()))

    /**
     * Replies with the message of the SDK's reply rather than its data.
     */
    @JvmStatic
    fun sessionLogout(call: MethodCall, result: Result) = FlyCore.sessionLogout(result.flyResponse { it.getMessage() })

    /**
     * On success the connection is closed and local data is cleared before the logout coroutine
     * starts. The reply is sent whether or not the deletion succeeded, using the message of the
     * SDK's reply.
     */
    @JvmStatic
    fun deleteAccount(call: MethodCall, result: Result) = FlyNetwork.deleteAccount(call.text("reason"), call.text("feedback"), FlyCallback { isSuccess, throwable, data ->
        if (isSuccess) {
            ChatManager.disconnect()
            FlyCore.clearAllLocalDataAndLogoutFromChatSDK()
            // Launched on Dispatchers.Main, so the reply below can reach Dart before this
            // coroutine runs.
            scope.launch(Dispatchers.Main) { DeleteAccountLogoutCoroutine() }
        }
        result.flyResponse { it.getMessage() }.flyResponse(isSuccess, throwable, data)
    })

    /**
     * The report is decoded from the whole argument map by model().
     */
    @JvmStatic
    fun reportUserOrGroup(call: MethodCall, result: Result) = FlyNetwork.reportUserOrGroup(call.model<ReportUser>(), result.flyResponse { it.getMessage() })

    @JvmStatic
    fun getMetaData(call: MethodCall, result: Result) = FlyNetwork.`getMetaData$NorroRia_release`(result.flyResponse())

    /**
     * Each map yields MetaData(key, value), with a missing key or value read as an empty string,
     * so {"key":"a"} becomes MetaData("a","").
     */
    @JvmStatic
    fun updateMetaData(call: MethodCall, result: Result) = FlyNetwork.updateMetaData(
        (call.argument<List<Map<String, String>>>("metaData") ?: listOf()).map { MetaData(it["key"] ?: "", it["value"] ?: "") }, result.flyResponse())

    @JvmStatic
    fun sendContactUsInfo(call: MethodCall, result: Result) =
        ContactManager.sendContactUsInfo(call.text("title"), call.text("description"), result.flyResponse { it.getMessage() })

    @JvmStatic
    fun sendFeedback(call: MethodCall, result: Result) =
        FlyNetwork.sendFeedback(call.text("description"), call.text("fileToken"), call.text("appVersion"), result.flyResponse { it.getMessage() })

    /**
     * Replies with the fileToken entry of the SDK's reply. sendFeedback takes that same token as
     * its fileToken argument.
     */
    @JvmStatic
    fun uploadFeedBackFile(call: MethodCall, result: Result) = FlyNetwork.uploadFeedBackFile(call.text("filePath"), result.flyResponse { it["fileToken"] })

    /**
     * Replies with the data field of the RequestOtpResponse found in the reply's data.
     */
    @JvmStatic
    fun verifyOTP(call: MethodCall, result: Result) = FlyNetwork.verifyOTP(call.text("uniqueId"), result.flyResponse { (it.getData() as RequestOtpResponse).data })

    @JvmStatic
    fun verifyToken(call: MethodCall, result: Result) = FlyNetwork.verifyToken(call.text("uniqueId"), call.text("token"), result.flyResponse { it.getMessage() })

    @JvmStatic
    fun getMyProfileData(call: MethodCall, result: Result) = result.reply { ChatMessageMapper.toMap(ContactManager.getMyProfileData()) }

    /**
     * The model's type is inferred from updateMyProfile's parameter.
     */
    @JvmStatic
    fun updateMyProfile(call: MethodCall, result: Result) = ContactManager.updateMyProfile(call.model(), result.flyResponse())

    /**
     * After a successful upload, replies with the profile as read back from ContactManager rather
     * than with the server's reply.
     */
    @JvmStatic
    fun updateMyProfileImage(call: MethodCall, result: Result) =
        ContactManager.updateMyProfileImage(File(call.text("file")), result.flyResponse { ContactManager.getMyProfileData() })

    /**
     * Defaults are an empty search, page 1 and 20 results per page.
     */
    @JvmStatic
    fun getUserList(call: MethodCall, result: Result) = FlyNetwork.getUserList(call.text("search"), call.argument<Int>("page") ?: 1,
        call.argument<Int>("perPageResultSize") ?: 20, MetaDataUserList(), result.flyResponse())

    /**
     * .let { null } makes the reply null whatever syncContacts returns. The reply is sent once
     * that call returns.
     */
    @JvmStatic
    fun syncContacts(call: MethodCall, result: Result) = result.reply { FlyCore.syncContacts(call.argument<Boolean>("isFirstTime") ?: false).let { null } }

    /**
     * With fromServer true, the list is filled by the XMPP blocked-list listener; otherwise a
     * local fetcher fills it on the plugin scope. Either way the reply is the list as it stands
     * when the SDK reports completion, not the SDK's own data.
     */
    @JvmStatic
    fun getUsersIBlocked(call: MethodCall, result: Result) = ArrayList<ProfileDetails>().let { blocked ->
        if (call.argument<Boolean>("fromServer") == true) FlyXMPP.getXMPPController().blockedList(UsersIBlockedListener(blocked, result.flyResponse { blocked }, HashMap()))
        else scope.launch { UsersIBlockedFetcher(blocked, result.flyResponse { blocked }, HashMap()).load() }
    }

    @JvmStatic
    fun getUsersWhoBlockedMe(call: MethodCall, result: Result) = ArrayList<ProfileDetails>().let { blockedMe ->
        val reply = result.flyResponse { blockedMe }
        // On success, the data holds the jids that blocked this user, and notifyUsersWhoBlockedMe
        // resolves them and answers through reply. A failure is passed straight to reply.
        if (call.argument<Boolean>("fromServer") == true) FlyXMPP.getXMPPController().blockedMeList(WhoBlockedMeListener(blockedMe, FlyCallback { isSuccess, throwable, data ->
            @Suppress("UNCHECKED_CAST")
            if (isSuccess) notifyUsersWhoBlockedMe(reply, data, data.getData() as List<String>) else reply.flyResponse(false, throwable, data)
        }, HashMap()))
        else scope.launch { @Suppress("UNCHECKED_CAST") BlockedUsersFetchCoroutine(blockedMe as ArrayList<Any>, reply, HashMap()) }
    }

    /**
     * On success, replies with the requested flag rather than any value the server sends back.
     * enable defaults to false.
     */
    @JvmStatic
    fun setArchivedSettings(call: MethodCall, result: Result) = (call.argument<Boolean>("enable") ?: false).let {
        FlyXMPP.getXMPPController().setArchivedSettings(it, ArchivedSettingsResponseListener(it, result.flyResponse { _ -> it }, HashMap()))
    }

    @JvmStatic
    fun recentChatMuteStatusUpdateToServer(call: MethodCall, result: Result) = result.reply {
        // The mute flag becomes 1 when isMuted is true, and 0 when it is false or absent. The
        // reply is null and does not wait for the server.
        MuteRecentChat.recentChatMuteStatusUpdateToServer(MuteStatusRequestModel(false, if (call.argument<Boolean>("isMuted") == true) 1 else 0,
            (call.argument<List<String>>("jidList") ?: listOf()).toMutableList())).let { null }
    }

    @JvmStatic
    fun userNotificationMuteStatusUpdateToServer(call: MethodCall, result: Result) = result.reply {
        // Differs from the recent-chat call by the first argument of MuteStatusRequestModel and by
        // having no jid list.
        MuteUserNotification.userNotificationMuteStatusUpdateToServer(MuteStatusRequestModel(true, if (call.argument<Boolean>("isMuted") == true) 1 else 0)).let { null }
    }

    @JvmStatic
    fun setBusySettings(call: MethodCall, result: Result) = (call.argument<Boolean>("enable") ?: false).let {
        // Follows the same pattern as setArchivedSettings: the reply echoes the requested flag.
        // The busy message is empty when absent.
        FlyXMPP.getXMPPController().setBusySettings(it, call.text("busyMessage"), BusyStatusResponseListener(it, result.flyResponse { _ -> it }, HashMap()))
    }

    @JvmStatic
    fun busySettingsStatus(call: MethodCall, result: Result) = FlyXMPP.getXMPPController().busySettingsStatus(object : StanzaResponseListener {
        override fun onSuccess(response: Any?) {
            // The status is saved through the plugin scope before the reply is built.
            saveBusyStatus(scope, response)
            result.success(ChatMessageMapper.toMap(response!!))
        }

        override fun onFailure(message: String) = result.error("500", message, null)
    })

    @JvmStatic
    fun getAvailableFeatures(call: MethodCall, result: Result) = result.reply { ChatMessageMapper.toMap(ChatManager.getAvailableFeatures()) }

    @JvmStatic
    fun getWebLoginDetails(call: MethodCall, result: Result) = result.reply { ChatMessageMapper.toMap(WebLoginDataManager.getWebLoginDetails()) }

    /**
     * Each call gets fresh reference holders and a fresh map, so no state carries over between QR
     * logins.
     */
    @JvmStatic
    fun webChatQrLogin(call: MethodCall, result: Result) =
        WebChatQrLoginTask(Ref.ObjectRef(), call.text("barcode"), result.flyResponse { it.getMessage() }, HashMap(), Ref.ObjectRef()).run()

    @JvmStatic
    fun logoutWebUser(call: MethodCall, result: Result) = result.reply { FlyXMPP.getXMPPController().logoutWebUser(call.text("sessionId")).let { null } }

    /**
     * The notification payload defaults to an empty map. The reply comes from
     * NotificationListener.
     */
    @JvmStatic
    fun handleReceivedMessage(call: MethodCall, result: Result) =
        PushNotificationManager.handleReceivedMessage(call.argument<Map<String, String>>("notificationData") ?: mapOf(), NotificationListener(result))

    @JvmStatic
    fun updateFcmToken(call: MethodCall, result: Result) {
        // The reply is sent right after the update starts, without waiting for
        // TokenUpdateListener.
        PushNotificationManager.updateFcmToken(call.text("fcmToken"), TokenUpdateListener(PluginChatManager()))
        result.success(null)
    }

    @JvmStatic
    fun startBackup(call: MethodCall, result: Result) {
        // Replies null at once. Progress and results go to BackupEventListener. Encryption is off
        // unless requested.
        BackupManager.startBackup(BackupEventListener(), call.argument<Boolean>("backupEncryption") ?: false)
        result.success(null)
    }

    @JvmStatic
    fun restoreData(call: MethodCall, result: Result) {
        // Replies null at once. The restore's outcome goes to RestoreCallback.
        RestoreManager.restoreData(File(call.text("file")), RestoreCallback())
        result.success(null)
    }

    /**
     * On success, the whole reply map is serialised, not just its data entry.
     */
    @JvmStatic
    fun checkBackupAvailable(call: MethodCall, result: Result) = FlyNetwork.checkBackupAvailable { isSuccess, throwable, data ->
        if (isSuccess) result.success(ChatMessageMapper.toMap(data)) else result.error("500", throwable?.message, null)
    }

    @JvmStatic
    fun setMediaEncryption(call: MethodCall, result: Result) = result.reply { ChatManager.setMediaEncryption(call.argument<Boolean>("isEnabled") ?: false); true }

    /**
     * Like uploadMedia and cancelMediaUploadOrDownload, this replies true once the request is
     * handed to FlyMessenger, not when the transfer ends.
     */
    @JvmStatic
    fun downloadMedia(call: MethodCall, result: Result) = result.reply { FlyMessenger.downloadMedia(call.text("messageId")); true }

    @JvmStatic
    fun uploadMedia(call: MethodCall, result: Result) = result.reply { FlyMessenger.uploadMedia(call.text("messageId")); true }

    @JvmStatic
    fun cancelMediaUploadOrDownload(call: MethodCall, result: Result) = result.reply { FlyMessenger.cancelMediaUploadOrDownload(call.text("messageId")); true }

    /**
     * Saves the options decoded from the arguments, then replies with the options read back, so
     * the caller sees what was stored.
     */
    @JvmStatic
    fun saveMediaAutoDownloadOptions(call: MethodCall, result: Result) = result.reply {
        FlyMessenger.saveMediaAutoDownloadOptions(call.model())
        ChatMessageMapper.toMap(FlyMessenger.getMediaAutoDownloadOptions())
    }

    /**
     * SDK calls that take a ChatActionListener get it directly. Those that take a FlyCallback,
     * from addUsersToGroup on, wrap the listener with asFlyCallback.
     */
    @JvmStatic
    fun makeAdmin(call: MethodCall, result: Result) = GroupManager.makeAdmin(call.text("groupJid"), call.text("userJid"), ChatActionCallback(result))

    @JvmStatic
    fun revokeAdmin(call: MethodCall, result: Result) = GroupManager.revokeAdmin(call.text("groupJid"), call.text("revokeAdminJid"), ChatActionAckCallback(result))

    @JvmStatic
    fun removeGroupProfileImage(call: MethodCall, result: Result) = GroupManager.removeGroupProfileImage(call.text("groupJid"), ChatActionBoolCallback(result))

    @JvmStatic
    fun updateGroupName(call: MethodCall, result: Result) = GroupManager.updateGroupName(call.text("groupJid"), call.text("groupName"), ChatActionBooleanCallback(result))

    @JvmStatic
    fun updateGroupProfileImage(call: MethodCall, result: Result) =
        GroupManager.updateGroupProfileImage(call.text("groupJid"), File(call.text("groupProfileImageFile")), ChatActionEchoCallback(result))

    @JvmStatic
    fun addUsersToGroup(call: MethodCall, result: Result) = GroupManager.addUsersToGroup(call.text("groupJid"),
        call.argument<List<String>>("newGroupMembersJidList") ?: listOf(), ChatActionStatusCallback(result).asFlyCallback())

    @JvmStatic
    fun removeMemberFromGroup(call: MethodCall, result: Result) = GroupManager.removeMemberFromGroup(call.text("groupJid"),
        call.text("removingGroupMemberJid"), ChatActionStatusBoolCallback(result).asFlyCallback())

    @JvmStatic
    fun leaveFromGroup(call: MethodCall, result: Result) =
        GroupManager.leaveFromGroup(call.text("groupJid"), call.text("userJid"), ChatActionStatusAltCallback(result).asFlyCallback())

    @JvmStatic
    fun deleteGroup(call: MethodCall, result: Result) = GroupManager.deleteGroup(call.text("groupJid"), DeleteChatCallback(result).asFlyCallback())

    /**
     * A groupImageFile path selects the File overload. Otherwise the image id overload is used,
     * with an empty id when none is given. The member list defaults to empty, and groupId stays
     * null when absent.
     */
    @JvmStatic
    fun createGroup(call: MethodCall, result: Result) = call.argument<List<String>>("groupMembersJidList").orEmpty().let { members ->
        call.argument<String>("groupImageFile")?.let { GroupManager.createGroup(call.text("groupName"), members, File(it), result.flyResponse(), call.argument("groupId")) }
            ?: GroupManager.createGroup(call.text("groupName"), members, call.text("groupImageId"), result.flyResponse(), call.argument("groupId"))
    }

    @JvmStatic
    fun createOfflineGroupInOnline(call: MethodCall, result: Result) = GroupManager.createOfflineGroupInOnline(call.text("groupJid"), result.flyResponse())

    @JvmStatic
    fun getGroupProfile(call: MethodCall, result: Result) =
        GroupManager.getGroupProfile(call.text("groupJid"), call.argument<Boolean>("fetchFromServer") ?: false, result.flyResponse())

    @JvmStatic
    fun getGroupMembersList(call: MethodCall, result: Result) =
        GroupManager.getGroupMembersList(call.argument<Boolean>("fetchFromServer") ?: false, call.text("groupJid"), result.flyResponse())

    @JvmStatic
    fun getAllGroups(call: MethodCall, result: Result) = GroupManager.getAllGroups(call.argument<Boolean>("fetchFromServer") ?: false, result.flyResponse())

    @JvmStatic
    fun getGroupMessageDeliveredToList(call: MethodCall, result: Result) =
        GroupManager.getGroupMessageDeliveredToList(call.text("messageId"), result.flyResponse())

    @JvmStatic
    fun getGroupMessageReadByList(call: MethodCall, result: Result) = GroupManager.getGroupMessageReadByList(call.text("messageId"), result.flyResponse())

    /**
     * Like sendChatTypingStatus, an unknown status name ends in a "500" error through reply.
     */
    @JvmStatic
    fun sendGroupTypingStatus(call: MethodCall, result: Result) = result.reply {
        FlyXMPP.getXMPPController().sendGroupTypingStatus(call.text("groupJid"), ChatState.valueOf(call.text("status")))
        true
    }

    /**
     * The licence key comes from Prefs. The reply carries only the CHAT_SUMMARY entry of the SDK's
     * reply.
     */
    @JvmStatic
    fun getChatSummaryForGroupChat(call: MethodCall, result: Result) = FlyNetwork.getChatSummaryForGroupChat(
        ChatSummaryRequestModel(Prefs.getString("licenseKey"), call.argument<List<String>>("jids") ?: listOf()), result.flyResponse { it["CHAT_SUMMARY"] })

    /**
     * Like the other broadcast methods, this replies null once the call returns; outcomes are not
     * carried in this reply.
     */
    @JvmStatic
    fun createBroadcast(call: MethodCall, result: Result) = result.reply {
        BroadcastManager.createBroadcast(call.text("name"), call.text("description"), call.argument<List<String>>("usersList") ?: listOf())
        null
    }

    @JvmStatic
    fun addUsersToBroadCast(call: MethodCall, result: Result) = result.reply {
        BroadcastManager.addUsersToBroadCast(call.text("broadcastJid"), call.argument<List<String>>("usersList") ?: listOf())
        null
    }

    @JvmStatic
    fun removeParticipantFromBroadcast(call: MethodCall, result: Result) = result.reply {
        BroadcastManager.removeParticipantFromBroadcast(call.text("broadcastJid"), call.argument<List<String>>("usersList") ?: listOf())
        null
    }

    @JvmStatic
    fun updateBroadcastName(call: MethodCall, result: Result) = result.reply {
        BroadcastManager.updateBroadcastName(call.text("broadcastJid"), call.text("broadcastName"))
        null
    }

    @JvmStatic
    fun deleteBroadcast(call: MethodCall, result: Result) = result.reply { BroadcastManager.deleteBroadcast(call.text("broadcastJid")); null }

    /**
     * The reply carries null, not the broadcasts.
     */
    @JvmStatic
    fun getBroadcasts(call: MethodCall, result: Result) = result.reply { BroadcastManager.getBroadcasts(); null }

    /**
     * showAll defaults to false.
     */
    @JvmStatic
    fun loadChatTags(call: MethodCall, result: Result) =
        ChatTagLoader(scope, call.argument<Boolean>("showAll") ?: false, result.flyResponse(), HashMap()).load()

    @JvmStatic
    fun createOrUpdateChatTag(call: MethodCall, result: Result) {
        // The tag is built with only its name set from the call.
        scope.launch { CreateOrUpdateChatTagCoroutine(ChatTag().apply { tagname = call.text("tagname") }, result.flyResponse()) }
    }

    @JvmStatic
    fun reorderChatTags(call: MethodCall, result: Result) {
        // Each name becomes a ChatTag with only its name set, and the list order gives the new
        // order.
        scope.launch { reorderChatTags((call.argument<List<String>>("tagnames") ?: listOf()).map { ChatTag().apply { tagname = it } }, result.flyResponse()) }
    }

    @JvmStatic
    fun prepareChatExport(call: MethodCall, result: Result) {
        scope.launch { PrepareChatExportCoroutine(call.text("jid"), result.flyResponse(), HashMap()) }
    }

    @JvmStatic
    fun disconnect(call: MethodCall, result: Result) = result.reply { ChatManager.disconnect(); true }

    /**
     * Reuses the registration listener with the stored username, so the reply comes when that
     * listener reports the connection.
     */
    @JvmStatic
    fun connect(call: MethodCall, result: Result) = ChatManager.connect(RegisterConnectionListener(result, Prefs.getString("username")))

    @JvmStatic
    fun updateGroupMuteStatus(call: MethodCall, result: Result) = result.reply {
        GroupManager.updateGroupMuteStatus(call.text("jid"), call.argument<Boolean>("isMuted") ?: false)
        true
    }

    /**
     * isArchived defaults to false, which unarchives the chat.
     */
    @JvmStatic
    fun updateArchiveUnArchiveChat(call: MethodCall, result: Result) =
        FlyCore.updateArchiveUnArchiveChat(call.text("jid"), call.argument<Boolean>("isArchived") ?: false, ChatActionNoopCallback(result).asFlyCallback())

    @JvmStatic
    fun removeProfileImage(call: MethodCall, result: Result) = ContactManager.removeProfileImage(ChatActionResultCallback(result).asFlyCallback())

    @JvmStatic
    fun clearAllConversation(call: MethodCall, result: Result) {
        // Fully qualified so that the SDK's top-level function is called rather than this method
        // of the same name.
        scope.launch { com.norroria.api.clearAllConversation(DeleteChatAltCallback(result)) }
    }

    @JvmStatic
    fun blockUser(call: MethodCall, result: Result) = call.text("jid").let {
        // The jid is read once and given to both the block request and its listener.
        FlyXMPP.getXMPPController().blockContact(it, BlockUserResponseListener(it, HashMap(), ChatActionSuccessCallback(result).asFlyCallback()))
    }

    @JvmStatic
    fun unblockUser(call: MethodCall, result: Result) = call.text("jid").let {
        FlyXMPP.getXMPPController().unBlockContact(it, UnblockUserStanzaListener(it, HashMap(), ChatActionFlagCallback(result).asFlyCallback()))
    }

    /**
     * true sets the favourite with FavouriteMessageCallback. false or an absent flag clears it
     * with FavouriteFlagCallback.
     */
    @JvmStatic
    fun updateFavouriteStatus(call: MethodCall, result: Result) = if (call.argument<Boolean>("isFavourite") == true)
        FlyXMPP.getXMPPController().setFavouriteMessage(call.text("messageId"), call.text("chatUserJid"), GroupManager.UpdateGroupInfoListener(FavouriteMessageCallback(result)))
    else
        FlyXMPP.getXMPPController().updateUnFavouriteMessage(call.text("messageId"), call.text("chatUserJid"), GroupManager.UpdateGroupInfoListener(FavouriteFlagCallback(result)))

    /** Sends the composed message as the SDK does and tells the callback the outcome with the sent message. */
    private fun send(callback: SendMessageCallback, compose: () -> Message) {
        // Composing and sending share one runCatching, so a failure while composing skips
        // sendMessage and its exception becomes the failed outcome.
        val sent = runCatching { compose().also { FlyMessenger.sendMessage(it) } }
        // On failure, the third argument is null. On success, it is the sent message converted to
        // a ChatMessage model.
        callback.onResponse(sent.isSuccess, sent.exceptionOrNull(), sent.getOrNull()?.let { FlyMessenger.convertMessageToChatMessageModel(it) })
    }

    /** A FlyCallback whose outcome and message answer this listener. */
    private fun ChatActionListener.asFlyCallback() = FlyCallback { isSuccess, throwable, data -> onResponse(isSuccess, throwable?.message ?: data.getMessage()) }

    /** Replies with the call's data, else its message (or what data picks from its reply) as JSON, or with the SDK's error code and message. */
    private fun Result.flyResponse(data: (HashMap<String, Any>) -> Any? = { it.getData() ?: it.getMessage().ifEmpty { null } }) = FlyCallback { isSuccess, throwable, map ->
        if (isSuccess) success(data(map)?.let { it as? String ?: ChatMessageMapper.toMap(it) })
        else error((throwable as? FlyException)?.errorCode?.toString() ?: "500", throwable?.message ?: map.getMessage(), null)
    }

    /** Replies with the value of a call the SDK answers at once, or with the error it throws. */
    private fun Result.reply(block: () -> Any?) = runCatching(block)
        .fold({ success(it) }, { error((it as? FlyException)?.errorCode?.toString() ?: "500", it.message, null) })

    /**
     * Absent or null arguments become "", so SDK calls receive an empty string rather than null.
     */
    private fun MethodCall.text(key: String) = argument<String>(key) ?: ""

    private fun MethodCall.texts(key: String) = argument<List<String>>(key) ?: listOf()

    private fun MethodCall.number(key: String) = argument<Number>(key) ?: 0

    /**
     * Writes the argument map to JSON and reads it back as T. For example,
     * {"toJid":"a","caption":"hi"} fills the model's toJid and caption fields.
     */
    private inline fun <reified T> MethodCall.model(): T = gson.fromJson(gson.toJson(arguments), T::class.java)
}

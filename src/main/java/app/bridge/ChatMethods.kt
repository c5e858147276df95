package app.bridge

import com.google.gson.Gson
import com.norroria.ChatSDK
import com.norroria.GroupConfig
import com.norroria.api.BlockUserResponseListener
import com.norroria.api.ChatActionListener
import com.norroria.api.ChatConnectionManager
import com.norroria.api.ChatManager
import com.norroria.api.FlyCore
import com.norroria.api.FlyMessenger
import com.norroria.api.GroupManager
import com.norroria.api.RecentChatListBuilder
import com.norroria.api.SendMessageCallback
import com.norroria.api.TopicChatListBuilder
import com.norroria.api.UnblockUserStanzaListener
import com.norroria.api.chat.EditMessage
import com.norroria.api.chat.MessageComposer
import com.norroria.api.contacts.ContactManager
import com.norroria.api.contacts.ProfileDetails
import com.norroria.api.models.MessageComposeModel
import com.norroria.api.network.FlyNetwork
import com.norroria.api.notification.PushNotificationManager
import com.norroria.backup.BackupManager
import com.norroria.backup.RestoreManager
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.exception.FlyException
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.Message
import com.norroria.flynetwork.model.register.RegisterRequestModel
import com.norroria.getData
import com.norroria.getMessage
import com.norroria.models.RecentChatListParams
import com.norroria.models.TopicChatListParams
import com.norroria.xmpp.FlyXMPP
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
    private val gson = Gson()
    private var recentChatListBuilder: RecentChatListBuilder? = null
    private var topicChatListBuilder: TopicChatListBuilder? = null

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
            call.argument<String>("ivKey")?.let { builder.setIVKey(it) }
            call.argument<Map<String, Any>>("groupConfig")?.let {
                builder.setGroupConfiguration(
                    GroupConfig.Builder()
                        .enableGroupCreation(it["enableGroupCreation"] as? Boolean ?: true)
                        .setMaximumMembersInAGroup((it["maxMembersCount"] as? Number)?.toInt() ?: 300)
                        .onlyAdminCanAddOrRemoveMembers(it["onlyAdminCanAddOrRemoveMembers"] as? Boolean ?: true)
                        .build()
                )
            }
            builder.build()
            result.success(true)
        } catch (e: FlyException) {
            result.error(e.errorCode.toString(), e.message, null)
        }
    }

    @JvmStatic
    fun registerUser(call: MethodCall, result: Result) {
        val model = RegisterRequestModel(call.text("identifier"), call.text("deviceToken"))
        val registered = FlyCallback { isSuccess, throwable, _ ->
            if (isSuccess) ChatConnectionManager.initialize(Prefs.getString("username"), Prefs.getString("password"), Prefs.getString("xmppDomain"),
                Prefs.getString("xmppHost"), Prefs.getInt("xmppPort"), RegisterConnectionListener(result, Prefs.getString("username")))
            else result.error("500", throwable?.message, null)
        }
        if (ChatManager.isTrailLicenceKey) FlyNetwork.registerTrialUser(model, registered) else FlyNetwork.registerUser(model, registered)
    }

    @JvmStatic
    fun sendTextMessage(call: MethodCall, result: Result) = send(SendTextMessageCallback(result)) {
        MessageComposer.composeTextMessage(call.text("toJid"), call.text("textMessage"), call.text("replyMessageId"),
            call.argument<List<String>>("mentionedUsersIds") ?: listOf(), call.text("topicId"))
    }

    @JvmStatic
    fun sendLocationMessage(call: MethodCall, result: Result) = send(SendMessageMapCallback(result)) {
        MessageComposer.composeLocationMessage(call.text("toJid"), call.number("latitude").toDouble(), call.number("longitude").toDouble(),
            call.text("replyMessageId"), topicId = call.text("topicId"))
    }

    @JvmStatic
    fun sendContactMessage(call: MethodCall, result: Result) = send(SendMessageNullableCallback(result)) {
        MessageComposer.composeContactMessage(call.text("toJid"), call.text("contactName"), call.argument<List<String>>("contactNumbers") ?: listOf(),
            call.text("replyMessageId"), topicId = call.text("topicId"))
    }

    @JvmStatic
    fun sendMeetMessage(call: MethodCall, result: Result) = send(SendMessageFallbackCallback(result)) {
        MessageComposer.composeMeetMessage(call.text("toJid"), call.text("replyMessageId"), call.argument<List<String>>("mentionedUsersIds") ?: listOf(),
            call.text("topicId"), meetingTitle = call.argument("meetingTitle"), scheduledDateTime = call.argument<Number>("scheduledDateTime")?.toLong(),
            meetingLink = call.argument("meetingLink"))
    }

    @JvmStatic
    fun sendImageMessage(call: MethodCall, result: Result) = send(SendMessageSuccessCallback(result)) {
        call.model<MessageComposeModel>().let { MessageComposer.composeImageMessage(it.toJid, File(it.mediaFileLocalPath), it.caption ?: "",
            it.base64Thumbnail ?: "", call.text("replyMessageId"), it.mentionedUsersIds ?: listOf(), it, call.argument<Boolean>("isLargeFile") ?: false) }
    }

    @JvmStatic
    fun sendVideoMessage(call: MethodCall, result: Result) = send(SendMessageResultCallback(result)) {
        call.model<MessageComposeModel>().let { MessageComposer.composeVideoMessage(it.toJid, File(it.mediaFileLocalPath), it.caption ?: "",
            call.text("replyMessageId"), it.mentionedUsersIds ?: listOf(), it.messageMetaData, it.topicId, call.argument<Boolean>("isLargeFile") ?: false) }
    }

    @JvmStatic
    fun sendDocumentMessage(call: MethodCall, result: Result) = send(SendMessageFlagCallback(result)) {
        MessageComposer.composeDocumentsMessage(call.text("toJid"), File(call.text("localFilePath")), call.text("fileName"), call.text("replyMessageId"),
            topicId = call.text("topicId"), isLargeFile = call.argument<Boolean>("isLargeFile") ?: false)
    }

    @JvmStatic
    fun sendAudioMessage(call: MethodCall, result: Result) = send(SendMessageJsonCallback(result)) {
        MessageComposer.composeAudioMessage(call.text("toJid"), File(call.text("localFilePath")), call.number("duration").toLong(),
            call.argument<Boolean>("isAudioRecorded") ?: false, call.text("replyMessageId"), topicId = call.text("topicId"),
            isLargeFile = call.argument<Boolean>("isLargeFile") ?: false)
    }

    @JvmStatic
    fun editTextMessage(call: MethodCall, result: Result) = send(EditMessageCallback(result)) {
        MessageComposer.composeEditTextMessage(call.model(), FlyDatabaseManager.MESSAGE.getMessage(call.text("messageId"))!!)
    }

    @JvmStatic
    fun editMediaCaption(call: MethodCall, result: Result) = send(EditCaptionCallback(result)) {
        MessageComposer.composeEditMediaCaptionMessage(call.model<EditMessage>(), FlyDatabaseManager.MESSAGE.getMessage(call.text("messageId"))!!)
    }

    @JvmStatic
    fun getRecentChatList(call: MethodCall, result: Result) {
        val firstPage = call.argument<Boolean>("firstPage") ?: true
        val builder = recentChatListBuilder.takeUnless { firstPage }
            ?: RecentChatListBuilder(RecentChatListParams().apply { limit = call.argument<Int>("limit") ?: 40 }).also { recentChatListBuilder = it }
        scope.loadRecentChats(firstPage, builder, result)
    }

    @JvmStatic
    fun getTopicChatList(call: MethodCall, result: Result) {
        val isFirstPage = call.argument<Boolean>("isFirstPage") ?: true
        val params = TopicChatListParams().apply { topicId = call.text("topicId"); limit = call.argument<Int>("limit") ?: 40 }
        val builder = topicChatListBuilder.takeUnless { isFirstPage } ?: TopicChatListBuilder(params).also { topicChatListBuilder = it }
        TopicChatRootCoroutine(isFirstPage, params, builder, result).invokeInScope(scope)
    }

    @JvmStatic
    fun getUserLastSeenTime(call: MethodCall, result: Result) = ContactManager.getUserLastSeenTime(call.text("jid"), LastSeenCallback(result))

    @JvmStatic
    fun getUserProfile(call: MethodCall, result: Result) = ContactManager.getUserProfile(call.text("jid"), call.argument<Boolean>("isOnline") ?: false,
        call.argument<Boolean>("groupGet") ?: false, ProfileDetailsCallback(call.text("jid"), result))

    @JvmStatic
    fun getRegisteredUsers(call: MethodCall, result: Result) = FlyCore.getRegisteredUsers(call.argument<Boolean>("fromServer") ?: false) { isSuccess, throwable, data ->
        if (isSuccess) result.success(ChatMessageMapper.toMap((data.getData() as List<*>).filterIsInstance<ProfileDetails>().sortedWith(ProfileNameComparator())))
        else result.error("500", throwable?.message, null)
    }

    @JvmStatic
    fun handleReceivedMessage(call: MethodCall, result: Result) =
        PushNotificationManager.handleReceivedMessage(call.argument<Map<String, String>>("notificationData") ?: mapOf(), NotificationListener(result))

    @JvmStatic
    fun updateFcmToken(call: MethodCall, result: Result) {
        PushNotificationManager.updateFcmToken(call.text("fcmToken"), TokenUpdateListener(ChatManager2()))
        result.success(null)
    }

    @JvmStatic
    fun startBackup(call: MethodCall, result: Result) {
        BackupManager.startBackup(BackupEventListener(), call.argument<Boolean>("backupEncryption") ?: false)
        result.success(null)
    }

    @JvmStatic
    fun restoreData(call: MethodCall, result: Result) {
        RestoreManager.restoreData(File(call.text("file")), RestoreCallback())
        result.success(null)
    }

    @JvmStatic
    fun checkBackupAvailable(call: MethodCall, result: Result) = FlyNetwork.checkBackupAvailable { isSuccess, throwable, data ->
        if (isSuccess) result.success(ChatMessageMapper.toMap(data)) else result.error("500", throwable?.message, null)
    }

    @JvmStatic
    fun setMediaEncryption(call: MethodCall, result: Result) = result.reply { ChatManager.setMediaEncryption(call.argument<Boolean>("isEnabled") ?: false); true }

    @JvmStatic
    fun downloadMedia(call: MethodCall, result: Result) = result.reply { FlyMessenger.downloadMedia(call.text("messageId")); true }

    @JvmStatic
    fun uploadMedia(call: MethodCall, result: Result) = result.reply { FlyMessenger.uploadMedia(call.text("messageId")); true }

    @JvmStatic
    fun cancelMediaUploadOrDownload(call: MethodCall, result: Result) = result.reply { FlyMessenger.cancelMediaUploadOrDownload(call.text("messageId")); true }

    @JvmStatic
    fun saveMediaAutoDownloadOptions(call: MethodCall, result: Result) = result.reply {
        FlyMessenger.saveMediaAutoDownloadOptions(call.model())
        ChatMessageMapper.toMap(FlyMessenger.getMediaAutoDownloadOptions())
    }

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

    @JvmStatic
    fun updateGroupMuteStatus(call: MethodCall, result: Result) = result.reply {
        GroupManager.updateGroupMuteStatus(call.text("jid"), call.argument<Boolean>("isMuted") ?: false)
        true
    }

    @JvmStatic
    fun updateArchiveUnArchiveChat(call: MethodCall, result: Result) =
        FlyCore.updateArchiveUnArchiveChat(call.text("jid"), call.argument<Boolean>("isArchived") ?: false, ChatActionNoopCallback(result).asFlyCallback())

    @JvmStatic
    fun removeProfileImage(call: MethodCall, result: Result) = ContactManager.removeProfileImage(ChatActionResultCallback(result).asFlyCallback())

    @JvmStatic
    fun clearAllConversation(call: MethodCall, result: Result) {
        scope.launch { com.norroria.api.clearAllConversation(DeleteChatAltCallback(result)) }
    }

    @JvmStatic
    fun blockUser(call: MethodCall, result: Result) = call.text("jid").let {
        FlyXMPP.getXMPPController().blockContact(it, BlockUserResponseListener(it, HashMap(), ChatActionSuccessCallback(result).asFlyCallback()))
    }

    @JvmStatic
    fun unblockUser(call: MethodCall, result: Result) = call.text("jid").let {
        FlyXMPP.getXMPPController().unBlockContact(it, UnblockUserStanzaListener(it, HashMap(), ChatActionFlagCallback(result).asFlyCallback()))
    }

    @JvmStatic
    fun updateFavouriteStatus(call: MethodCall, result: Result) = if (call.argument<Boolean>("isFavourite") == true)
        FlyXMPP.getXMPPController().setFavouriteMessage(call.text("messageId"), call.text("chatUserJid"), GroupManager.UpdateGroupInfoListener(FavouriteMessageCallback(result)))
    else
        FlyXMPP.getXMPPController().updateUnFavouriteMessage(call.text("messageId"), call.text("chatUserJid"), GroupManager.UpdateGroupInfoListener(FavouriteFlagCallback(result)))

    /** Sends the composed message as the SDK does and tells the callback the outcome with the sent message. */
    private fun send(callback: SendMessageCallback, compose: () -> Message) {
        val sent = runCatching { compose().also { FlyMessenger.sendMessage(it) } }
        callback.onResponse(sent.isSuccess, sent.exceptionOrNull(), sent.getOrNull()?.let { FlyMessenger.convertMessageToChatMessageModel(it) })
    }

    /** A FlyCallback whose outcome and message answer this listener. */
    private fun ChatActionListener.asFlyCallback() = FlyCallback { isSuccess, throwable, data -> onResponse(isSuccess, throwable?.message ?: data.getMessage()) }

    /** Replies with the value of a call the SDK answers at once, or with the error it throws. */
    private fun Result.reply(block: () -> Any?) = runCatching(block)
        .fold({ success(it) }, { error((it as? FlyException)?.errorCode?.toString() ?: "500", it.message, null) })

    private fun MethodCall.text(key: String) = argument<String>(key) ?: ""

    private fun MethodCall.number(key: String) = argument<Number>(key) ?: 0

    private inline fun <reified T> MethodCall.model(): T = gson.fromJson(gson.toJson(arguments), T::class.java)
}

/*
 * Takes push payloads, which are string maps, and processes them one at a time on a background
 * coroutine. Each payload is routed by its "type" value to call setup, admin-block handling,
 * group-creation handling, recall handling, or delivery and seen processing. For message payloads,
 * a delivery report goes to the server; the message data returned is then stored locally as either
 * a received message or a carbon (sender-side) message. Storing also updates recent chats, unread
 * separators, offline receipts and rosters, and then fires listener callbacks. The FCM token is
 * synced separately: the "is_fcm_token_sync_needed" flag stays true until the server answers
 * status "200", so checkAndUpdateFcmToken can retry.
 */
package com.norroria.api.notification

import android.content.Context
import android.text.TextUtils
import com.google.gson.JsonObject
import com.norroria.AppUtils
import com.norroria.FlyExtensions.getString
import com.norroria.FlyExtensions.getTAG
import com.norroria.FlyExtensions.returnEmptyIfNull
import com.norroria.R
import com.norroria.api.ChatActionListener
import com.norroria.api.ChatEventsManager
import com.norroria.api.ChatManager
import com.norroria.api.FlyCore
import com.norroria.api.FlyMessenger
import com.norroria.api.GroupManager
import com.norroria.api.MessageDeleteType
import com.norroria.api.isGroupMessage
import com.norroria.api.isNotificationMessage
import com.norroria.api.models.SendDeliveryStatusModel
import com.norroria.api.senderJid
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycall.webrtc.api.FcmCallNotificationHandler
import com.norroria.flycommons.Constants
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.exception.FlyException
import com.norroria.flycommons.models.ApiMessageData
import com.norroria.flycommons.models.Contact
import com.norroria.flydatabase.DatabaseUtils
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.BusyStatusModel
import com.norroria.flydatabase.model.ContactMessage
import com.norroria.flydatabase.model.LocationMessage
import com.norroria.flydatabase.model.MediaDetail
import com.norroria.flydatabase.model.MeetingMessage
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MessageDetail
import com.norroria.flydatabase.model.Vcard
import com.norroria.service.UserOperations
import com.norroria.utils.ChatUserUtils
import com.norroria.utils.ChatUtils
import com.norroria.utils.GroupOperations
import com.norroria.utils.MediaChecker
import com.norroria.utils.Utils.getIdFromJid
import com.norroria.utils.Utils.returnEmptyStringIfNull
import com.norroria.utils.Utils.returnOneIfStringEmpty
import com.norroria.utils.Utils.returnZeroIfStringEmpty
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.chat.models.Participant
import com.norroria.xmpp.chat.utils.XmppUtils
import java.util.HashMap
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException

/**
 * Singleton. Its init block runs on first access, so the first call into this object also starts
 * the single queue consumer that handleReceivedMessage feeds.
 */
object PushNotificationManager {

    /**
     * Unbounded queue. offer() in handleReceivedMessage never rejects for capacity, and take() in
     * the consumer blocks until a payload arrives.
     */
    private val messageQueue = LinkedBlockingQueue<NotificationModel>()

    /**
     * Scope on the Default dispatcher that hosts the queue consumer. No code here cancels it, so
     * the consumer lives as long as the process.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    init {
        // Must run during initialisation; otherwise queued payloads would never be taken.
        startProcessingQueue()
    }

    private fun startProcessingQueue() {
        // The loop handles one payload fully before taking the next. Because
        // handleNotificationPayload is suspended while its delivery API call runs, payloads are
        // processed in arrival order. The blocking take() keeps one worker thread of the Default
        // pool occupied while waiting.
        scope.launch {
            while (true) {
                val notificationModel = messageQueue.take()
                // The try is inside the loop, so one bad payload is only logged and the loop goes
                // on. A bad payload here means an empty type raising FlyException 803, a failed
                // !!, or a malformed image tag.
                try {
                    handleNotificationPayload(
                        notificationModel.notificationData,
                        notificationModel.notificationListener
                    )
                } catch (e: Exception) {
                    LogMessage.e(getTAG(this@PushNotificationManager), "#fcm handleNotificationPayload Exception $e")
                }
            }
        }
    }

    @JvmStatic
    fun checkAndUpdateFcmToken() {
        LogMessage.d(getTAG(this), "#fcm checkAndUpdateFcmToken()")
        val sharedPreferenceManager = SharedPreferenceManager.instance
        // The flag is set to true by updateFcmToken and set back to false only when postToken sees
        // status "200". A token that never got confirmed is therefore resent on each call until
        // the server accepts it.
        val isFcmTokenSyncNeeded = sharedPreferenceManager.getBoolean("is_fcm_token_sync_needed")
        if(isFcmTokenSyncNeeded){
            val storedToken = sharedPreferenceManager.getString("firebase_token")
            // Re-sends the stored token through the normal path. That path stores the token and
            // flag again and then checks connectivity and the user jid before posting.
            updateFcmToken(storedToken, object : ChatActionListener {
                override fun onResponse(isSuccess: Boolean, message: String) {
                    LogMessage.d(getTAG(this), "#fcm checkAndUpdateFcmToken: isSuccess :$isSuccess")
                }
            })
        }else{
            LogMessage.i(getTAG(this),"#fcm checkAndUpdateFcmToken: token update not needed")
        }
    }

    @JvmStatic
    fun handleReceivedMessage(
        notificationData: Map<String, String>,
        listener: NotificationEventListener?
    ) {
        LogMessage.v(getTAG(this), " #messagedelivery  handleReceivedMessage--->" + notificationData["message_id"])
        // A null listener fails here with NullPointerException, on the caller's thread and before
        // anything is queued. A non-null payload is only queued, so this returns before any
        // processing happens.
        val notificationModel = NotificationModel(notificationData, listener!!)
        messageQueue.offer(notificationModel)
    }

    /**
     * Attached only to the GlobalScope launch in updateFcmToken. If postToken throws, for example
     * from the network call or a null body, the failure is only logged and the ChatActionListener
     * receives no response.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        LogMessage.v(getTAG(this), "#fcm Delivery API Call Error---+$exception")
        LogMessage.e(exception)
    }

    @JvmStatic
    fun updateFcmToken(
        fcmToken: String,
        chatActionListener: ChatActionListener
    ) {
        LogMessage.d(getTAG(this), "#fcm updateFcmToken()")
        // An empty token is rejected before it is stored, so it can never replace a previously
        // stored token or set the sync flag.
        if (fcmToken.isEmpty()) {
            chatActionListener.onResponse(
                false,
                getString(R.string.fly_error_empty_fcm_token)
            )
            return
        }
        val preferenceManager = SharedPreferenceManager.instance
        // The token and sync flag are written before the connectivity and user checks. So even
        // when offline or logged out, the token stays pending and checkAndUpdateFcmToken will
        // retry it later.
        preferenceManager.storeString("firebase_token", fcmToken)
        preferenceManager.storeBoolean("is_fcm_token_sync_needed",true)
        val isNetConnected = AppUtils.isNetConnected(ChatManager.getApplicationContext())
        if (isNetConnected) {
            val userName = preferenceManager.getString("sender_user_jid")
            // A stored sender jid is required. Without it the server call is skipped, but the
            // token stays marked as needing sync.
            if (userName.isNotEmpty()) {
                val deviceType = FlyUtils.getDeviceType()
                val deviceId = preferenceManager.getString("common_api_device_Id")
                // The request body holds the token, the device type and the stored device id. Its
                // keys are the field names the updateFirebaseToken call sends.
                val contentType: MutableMap<String?, String> = HashMap()
                contentType["deviceToken"] = fcmToken
                contentType["deviceType"] = deviceType
                contentType["deviceId"] = deviceId
                // Launched on GlobalScope, so this method returns before the request finishes. The
                // listener is then called from the coroutine's thread, not the caller's.
                GlobalScope.launch(exceptionHandler) {
                    postToken(contentType,chatActionListener)
                }
            } else {
                chatActionListener.onResponse(
                    false,
                    getString(R.string.fly_error_user_name_not_found)
                )
            }
        } else {
            chatActionListener.onResponse(
                false,
                getString(R.string.fly_no_internet_toast_message)
            )
        }
    }

    private suspend fun postToken(
        contentType: MutableMap<String?, String>,
        actionListener: ChatActionListener
    ) {
        LogMessage.d(getTAG(this), "#fcm postToken()")
        val apiCalls = ChatManager.getSdkComponent().exposeApiCalls()
        // The unchecked cast holds because contentType was built as a HashMap in updateFcmToken.
        val defaultResponseResponse = apiCalls.updateFirebaseToken(contentType as HashMap<String, String>)
        if (defaultResponseResponse.isSuccessful) {
            try {
                // A null body throws NullPointerException. That is not a JSONException, so it
                // escapes this try and reaches exceptionHandler.
                val defaultResponse = defaultResponseResponse.body()!!
                // The status is compared as text. Only "200" counts as success and clears the sync
                // flag; "401" and every other value report the same generic failure.
                val statusCode = defaultResponse.status.toString()
                when (statusCode) {
                    "200" -> {
                        LogMessage.i(getTAG(this),"Token updated successfully")
                        SharedPreferenceManager.instance.storeBoolean("is_fcm_token_sync_needed",false)
                        actionListener.onResponse(true, "success")
                    }
                    "401" -> {
                        actionListener.onResponse(false, "Server error, kindly try again later")
                        LogMessage.e(getTAG(this),"Token refresh error")
                    }
                    else -> {
                        actionListener.onResponse(false, "Server error, kindly try again later")
                        LogMessage.d(getTAG(this),"Server error, kindly try again later")
                    }
                }
            } catch (e: JSONException) {
                actionListener.onResponse(false, e.toString())
                LogMessage.e(getTAG(this),e.toString())
            }

        } else {
            actionListener.onResponse(false, "Server error, kindly try again later")
            LogMessage.e(getTAG(this),"Server error, kindly try again later")
        }
    }

    @Throws(FlyException::class)
    internal suspend fun handleNotificationPayload(
        notificationData: Map<String, String>,
        notificationListener: NotificationEventListener?
    ) {
        // A missing or empty "type" is rejected with code 803. The queue consumer catches and logs
        // this, and the payload is dropped.
        val notificationType = notificationData["type"]
        if (notificationType.isNullOrEmpty()){
            throw FlyException(getString(R.string.fly_error_empty_type_value_in_notification_payload),803)
        }
        when {
            "mediacall" == notificationType -> {
                processCallNotification(notificationData)
                return
            }
            "adminblock" == notificationType ->{
                processAdminBlock(notificationData)
                return
            }

            "normal" == notificationType && !AppUtils.isApplicationVisible() ->{
                handleGroupCreateNotification(ChatManager.getApplicationContext(),notificationData,notificationListener)
            }else ->{
                // A missing title or sent_from becomes "". An empty title later stops delivery
                // processing in routeNotification.
                val title =returnEmptyStringIfNull (notificationData["title"])
                val sentFrom: String = returnEmptyStringIfNull(notificationData["sent_from"])
                routeNotification(title, sentFrom, notificationData, notificationListener)
            }
        }
    }

    private suspend fun routeNotification(
        title: String,
        sentFrom: String,
        notificationData: Map<String, String>,
        notificationListener: NotificationEventListener?
    ) {
        // The !! cannot fail here, because handleNotificationPayload already rejected a null or
        // empty type.
        val notifyType = notificationData["type"]!!
        val chatType = notificationData["chat_type"]
        val userFromJid: String = returnEmptyStringIfNull(notificationData["user_jid"])
        // messageFrom is read from "to_jid". handleDeliveryStatusModel uses it as the sender only
        // when the current user sent the message.
        val messageFrom: String = returnEmptyStringIfNull(notificationData["to_jid"])
        val senderJid = SharedPreferenceManager.instance.getCurrentUserJid()

        // Recall payloads are processed whatever their title. Any other type with an empty title
        // is dropped here without a delivery report.
        if (notifyType == "recall") {
            processRecallMessages(sentFrom, notificationData, notificationListener)
        } else if (title.isNotEmpty()) {
            handleDeliveryStatusModel(sentFrom, senderJid, notificationData, chatType, userFromJid, messageFrom, notificationListener)
        }
    }

    private fun processRecallMessages(
        senderJid: String?,
        notificationData: Map<String, String>,
        notificationListener: NotificationEventListener?
    ) {
        try {
            val messageId = notificationData["message_id"]
            val chatType = notificationData["chat_type"]
            val userFromJid: String = returnEmptyStringIfNull(notificationData["user_jid"])
            var toJid: String? = returnEmptyStringIfNull(notificationData["to_jid"])
            val jid = SharedPreferenceManager.instance.getCurrentUserJid()

            // message_id may list several ids separated by commas, with quotes around each. For
            // example, "'m1','m2'" splits into "'m1'" and "'m2'", and the replace below turns them
            // into "m1" and "m2".
            val messageIdArray = TextUtils.split(messageId, ",")
            for (newMsgId in messageIdArray) {
                val filteredId = newMsgId.replace("'", "")
                val message = FlyDatabaseManager.MESSAGE.getMessage(filteredId)
                // Messages already recalled are skipped, so a repeated recall payload does not
                // notify twice. Ids with no local message are skipped by the let.
                if (message?.recall != true) {
                    message?.let {
                        // The recall flag is saved before the listener is notified. Callbacks
                        // therefore see the recalled state.
                        it.recall = true
                        it.update()
                        val msgChatType: String? =
                            if (it.isGroupMessage) "groupchat" else it.chatType
                        if (toJid.isNullOrEmpty()) {
                            toJid = jid
                        }
                        val msgFrom: String? = it.senderJid
                        val sentFrom = returnEmptyStringIfNull(notificationData["sent_from"])
                        // sent_from is passed as the group sender. notifyMessageDeleted compares
                        // it with the current user to suppress notifying the user about their own
                        // recall.
                        notifyMessageDeleted(it, sentFrom, notificationListener)
                    }
                }
            }
        } catch (e: Exception) {
            LogMessage.e(getTAG(this), "#fcm #recall message Exception $e")
        }
    }

    /**
     * Builds the delivery report: it decides which jid is the sender and which the recipient, and
     * whether the report is a carbon (deliveryStatus true). For chat_type "seen", it marks the
     * message seen locally instead of calling the server.
     */
    private suspend fun handleDeliveryStatusModel(
        groupChatUser: String,
        senderJid: String?,
        notificationData: Map<String, String>,
        chatType: String?,
        userFromJid: String,
        messageFrom: String,
        notificationListener: NotificationEventListener?
    ) {
        val notifyType = notificationData["type"]!!
        val newMessageId = notificationData["message_id"]
        val sendDeliveryStatusModel = SendDeliveryStatusModel()
        sendDeliveryStatusModel.type = notifyType
        sendDeliveryStatusModel.messageId = newMessageId
        sendDeliveryStatusModel.groupChatUser = groupChatUser
        sendDeliveryStatusModel.chatType = chatType

        // For "normal", the sender is taken from sent_from (groupChatUser). For example, with
        // sent_from equal to the current user and user_jid "bob", the report is from "bob" to the
        // current user with carbon true. With sent_from set to anyone else, it is from the current
        // user to "bob" with carbon false.
        if ("normal" == chatType) {
            if (groupChatUser == senderJid) {
                sendDeliveryStatusModel.messageFrom = userFromJid
                sendDeliveryStatusModel.messageTo = senderJid
                sendDeliveryStatusModel.deliveryStatus = true
                sendDeliveryStatus(sendDeliveryStatusModel, notificationListener)
            } else {
                sendDeliveryStatusModel.messageFrom = senderJid
                sendDeliveryStatusModel.messageTo = userFromJid
                sendDeliveryStatusModel.deliveryStatus = false
                sendDeliveryStatus(sendDeliveryStatusModel, notificationListener)
            }
        } else if ("seen" == chatType) {
            updateCarbonSeenStatus(newMessageId, notificationListener)
        } else {
            // Covers every other chat_type. If user_jid is the current user, the report is from
            // to_jid to the current user as a carbon. Otherwise it is from user_jid to the current
            // user without carbon.
            if (userFromJid == senderJid) {
                sendDeliveryStatusModel.messageFrom = messageFrom
                sendDeliveryStatusModel.messageTo = senderJid
                sendDeliveryStatusModel.deliveryStatus = true
                sendDeliveryStatus(sendDeliveryStatusModel, notificationListener)
            } else {
                sendDeliveryStatusModel.messageFrom = userFromJid
                sendDeliveryStatusModel.messageTo = senderJid
                sendDeliveryStatusModel.deliveryStatus = false
                sendDeliveryStatus(sendDeliveryStatusModel, notificationListener)
            }
        }
    }

    /**
     * Handles an admin block or unblock for either the current user or another user. It does
     * nothing unless a login is recorded.
     */
    private fun processAdminBlock(notificationData: Map<String, String?>) {
        if (!SharedPreferenceManager.instance.getBoolean("is_logged_in")) {
            LogMessage.e(getTAG(this), "#fcm #processAdminBlock: SharedPreferenceManager.IS_LOGGED_IN is false")
            return
        }
        val userJid: String = returnEmptyStringIfNull(notificationData["user_jid"])
        val status: String = returnEmptyStringIfNull(notificationData["block_status"])
        LogMessage.v(getTAG(this), "#fcm #processAdminBlock Jid => $userJid Status => $status")
        if (userJid.isNotEmpty()) {
            // Only the exact value "1" means blocked. An empty or any other block_status is
            // treated as an unblock.
            val isAdminBlocked = status == "1"
            if (Prefs.getUserJID() == userJid) {
                // For the current user, an unblock only fires the helper callback; the connection
                // and stored data are left as they are.
                if (!isAdminBlocked) {
                    val adminBlockHelper = ChatManager.getAdminBlockHelper()
                    adminBlockHelper?.onAdminBlockedUser(
                        userJid,
                        isAdminBlocked
                    )
                } else {
                    val userName = Prefs.getString("profile_name")
                    // A block of the current user is acted on only when a profile name is stored.
                    // With a blank name nothing happens, not even the callback.
                    if (!userName.isNullOrBlank()) {
                        // Calls, the chat connection and the call server connection are all
                        // closed, and stored preferences are cleared, before the helper is told.
                        // Listeners therefore observe a disconnected state.
                        FlyCore.disconnectFromCall()
                        CallLogger.callLog("Xmpp", "XMPPConnection pushnotification to disconnect ", false)
                        ChatManager.disconnect()
                        CallManager.closeServerConnection()
                        FlyCore.clearUserPreferenceFromChatSDK()

                        val adminBlockHelper = ChatManager.getAdminBlockHelper()
                        adminBlockHelper?.onAdminBlockedUser(
                            userJid,
                            isAdminBlocked
                        )
                    }
                }
            } else {
                // For another user, the recent chat row and the roster row are updated separately,
                // each only if it exists. The helper callback fires only when a roster row was
                // found, because it needs the roster type.
                val recent = FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(userJid)
                if (recent != null) {
                    recent.setAdminBlocked(isAdminBlocked)
                    recent.update()
                }

                val roster = FlyDatabaseManager.ROSTER.getRoster(userJid)
                if (roster != null) {
                    roster.setIsAdminBlocked(isAdminBlocked)
                    roster.update()
                    val adminBlockHelper = ChatManager.getAdminBlockHelper()
                    adminBlockHelper?.onAdminBlockedOtherUser(
                        userJid,
                        roster.rosterType,
                        isAdminBlocked
                    )
                }
            }
        }
    }

    /**
     * Posts the delivery report. On status "200" it passes the returned message data on for local
     * storage. Any other status, or an unsuccessful response, is only logged.
     */
    private suspend fun callDeliveryStatusAPI(
        notifyType: String?,
        toJid: String?,
        headerMap: HashMap<String, String?>,
        notificationListener: NotificationEventListener?
    ) {
        LogMessage.v(getTAG(this), "#fcm Delivery API initiated")
        val apiCalls = ChatManager.getSdkComponent().exposeApiCalls()
        // The unchecked cast holds because sendDeliveryStatus builds headerMap as a HashMap.
        // Values in it may still be null, for example when groupChatUser or messageFrom is null.
        val response = apiCalls.messageDelivery(headerMap as HashMap<String, String>)
        if (response.isSuccessful) {
            val statusCode =
                response.body()!!.status
            if ("200" == statusCode) {
                LogMessage.v(" #messagedelivery ", "#fcm Delivery API Success")
                // A null body or null data throws here. The exception climbs through the suspend
                // callers to the queue consumer's catch, and nothing is stored.
                val DeliveryResponseData = response.body()!!.data!!
                // sendDeliveryStatus passes a non-blank toJid only for non-"chat" reports, namely
                // the model's messageTo. So only those reports overwrite the sentFrom field of the
                // returned data.
                if (!toJid.isNullOrBlank()) {
                    DeliveryResponseData.setSentFrom(toJid)
                }
                handleDeliveryResponse(
                    notifyType,
                    DeliveryResponseData,
                    notificationListener
                )
            }else if ("401" == statusCode) {
                LogMessage.e(getTAG(this),"#fcm Token refresh error")
            } else {
                LogMessage.v(getTAG(this), "#fcm Delivery API Error")
            }
        } else {
            LogMessage.v(getTAG(this), "#fcm Delivery API Error")
        }
    }

    private fun handleDeliveryResponse(
        notifyType: String?,
        data: ApiMessageData,
        notificationListener: NotificationEventListener?
    ) {
        // Only content that parses into a MessageDetail is stored. If the content is empty or the
        // parse yields null, storage is skipped, but the recall check below still runs.
        if (!TextUtils.isEmpty(data.getMessageContent())) {
            val mediaMessage = DatabaseUtils.getMessageDetail(data.getMessageId(), data.getMessageContent())
            if (mediaMessage != null) {
                LogMessage.d(getTAG(this), "#fcm deliveryResponse status: " + data.getStatus())
                // A message whose from and to are the same goes down the carbon path only when the
                // local part of that jid equals the stored "username". In every other case it is
                // dropped.
                if (data.getMessageFrom() == data.getMessageTo()) {
                    if (getIdFromJid(returnEmptyStringIfNull(data.getMessageTo())) == SharedPreferenceManager.instance
                            .getString("username")
                    ) {
                        handleCarbonMessage(data)
                    }
                } else {
                    handleNonCarbonMessage(data, mediaMessage, notificationListener)
                }
            }
        }

        // For recall payloads, the listener is notified only if a message with id "M" plus the
        // recalled message's chat user exists. For example, a chat user "alice@x" requires a
        // message "Malice@x". The chat must also be unarchived and the profile not blocked by an
        // admin.
        if ("recall" == notifyType) {
            val recalledMsg = FlyDatabaseManager.MESSAGE.getMessage(data.messageId)
            val recalledMessage = FlyDatabaseManager.MESSAGE
                .getMessage("M" + recalledMsg?.chatUser)
            if (recalledMessage != null && FlyCore.isUserUnArchived(data.sentFrom) && !FlyCore.getIsProfileBlockedByAdmin()) {
                val message = FlyDatabaseManager.MESSAGE.getMessage(data.messageId)
                message?.let {
                    // The flag is set on the freshly loaded object before it is converted for the
                    // listener.
                    it.recall = true
                    notificationListener?.onMessageReceived(FlyMessenger.convertMessageToChatMessageModel(it))
                }
            }
        }
    }

    private fun handleNonCarbonMessage(
        data: ApiMessageData,
        mediaMessage: MessageDetail?,
        notificationListener: NotificationEventListener?
    ) {
        // With the carbon flag set, seen state is processed first and then the message is stored
        // as sent. For group data the arguments are (messageFrom, sentFrom); for "chat" they are
        // (messageTo, messageFrom).
        if (data.getCarbon()) {
            if (data.getChatType() != "chat") {
                processCarbonSeenReceipt(
                    data.getMessageFrom(),
                    data.getSentFrom(),
                    data.getMessageId(),
                    notificationListener
                )
            } else {
                processCarbonSeenReceipt(
                    data.getMessageTo(),
                    data.getMessageFrom(),
                    data.getMessageId(),
                    notificationListener
                )
            }
            handleCarbonMessage(data)
        } else {
            val rosterDbManager = FlyDatabaseManager.ROSTER
            val roster = rosterDbManager.getRoster(data.getMessageFrom())
            // A missing roster row, or one marked "unknown_contact", is filled from the payload's
            // vCard. This happens only when that vCard has a non-empty nickname.
            if (roster == null ||
                roster.isActiveType == "unknown_contact"
            ) {
                if (data.getVcardDetails().nickName != null && data.getVcardDetails().nickName!!.isNotEmpty()) {
                    rosterDbManager.insertOrUpdateRoster(data.getVcardDetails())
                }
            }
            // The message is inserted only if no row exists, deleted rows included. This stops
            // repeated pushes, or a message deleted locally, from being inserted again.
            if (FlyDatabaseManager.MESSAGE.getMessageIncludingDeleted(data.messageId) == null) {
                // For group data, sentFrom is the member and messageFrom the group. For "chat",
                // only messageFrom is passed and the group name is null, which makes
                // insertOfflineMessage store a one-to-one message.
                if (data.getChatType() != "chat") {
                    insertOfflineMessage(
                        data,
                        data.getSentFrom(),
                        data.getMessageFrom(),
                        mediaMessage!!,
                        notificationListener
                    )
                } else {
                    insertOfflineMessage(
                        data,
                        data.getMessageFrom(),
                        null,
                        mediaMessage!!,
                        notificationListener
                    )
                }
            }
        }
    }

    /**
     * Stores a message the current user sent (isSender true, isCarbon true, status "A"). The
     * content is parsed again from data, independent of the caller's copy.
     */
    private fun handleCarbonMessage(data: ApiMessageData) {
        val mediaMessage = DatabaseUtils.getMessageDetail(data.messageId, data.messageContent)
        if (mediaMessage != null) {
            val messageDbInstance = FlyDatabaseManager.MESSAGE
            // An existing row, deleted or not, is never inserted again. Only its time is
            // refreshed, and only when the stored row has a non-empty time; the method returns
            // either way.
            if (messageDbInstance.isMessageExistWithDeleteIncluded(data.messageId)) {
                val message = messageDbInstance.getMessage(data.messageId)
                if (hasMsgTime(message)){
                    LogMessage.i(getTAG(this),
                        " update the message from push and return")
                    message!!.msgTime = data.messageTime
                    messageDbInstance.updateMessage(message)
                }
                return
            }
            // An edit of another message (editMessageId differs from messageId) is not stored from
            // a push.
            if (isEditInBackground(data)) {
                LogMessage.i(
                    getTAG(this),
                    "#insertCarbonMessage avoid edit message in background .so return "
                )
                return
            }
            val message = Message()
            setChatTypeAndUser(data, message)
            message.mid = data.messageId
            // For an original message the edit id equals its own id, which is the case
            // isEditInBackground treats as not being an edit.
            message.editMessageId = data.messageId
            mediaMessage.mid = data.messageId
            message.msgType = mediaMessage.messageType
            message.msgTime = data.messageTime
            message.recall = false
            message.setFavourite(false)
            message.setTranslated(false)
            message.status = "A"
            message.isSender = true
            message.setIsCarbon(true)
            message.setIsDeleted(false)
            message.replyTo = returnEmptyStringIfNull(mediaMessage.getReplyTo())
            message.topicId = data.topicId ?: ""
            val metaDataString = getMetaDataString(data)
            message.metaData = metaDataString
            // Each type gets its own sub-record keyed by the message id. Media, contact, location
            // and meet are filled from the parsed JSON; other types keep only the body.
            if (MediaChecker.isMediaType(mediaMessage.messageType)) {
                val detail = MediaDetail(data.messageId)
                fillMediaDetail(detail, mediaMessage)
                mediaMessage.media = detail
            } else if (mediaMessage.getMessageType() == "contact") {
                val contactMessage = ContactMessage(data.messageId)
                contactMessage.name = mediaMessage.getContactFromJson().getName()
                contactMessage.phoneNumber = mediaMessage.getContactFromJson().getPhoneNumber()
                contactMessage.activeStatus = mediaMessage.getContactFromJson().getActiveStatus()
                mediaMessage.contact = contactMessage
            } else if (mediaMessage.getMessageType() == "location") {
                val locationMessage = LocationMessage(data.messageId)
                locationMessage.latitude = mediaMessage.getLocationFromJson().getLatitude()
                locationMessage.longitude = mediaMessage.getLocationFromJson().getLongitude()
                mediaMessage.location = locationMessage
            } else if (mediaMessage.getMessageType() == "meet") {
                val meetMessage = MeetingMessage(data.messageId)
                meetMessage.setMeetTitle(mediaMessage.getMeetingFromJson().getMeetTitle())
                meetMessage.setMeetScheduledDateTime(mediaMessage.getMeetingFromJson().getMeetScheduledDateTime())
                meetMessage.setMeetLink(mediaMessage.getMeetingFromJson().getMeetLink())
                mediaMessage.meet = meetMessage
                // For meet messages, the meeting link is also used as the text body.
                mediaMessage.message = mediaMessage.getMeetingFromJson().getMeetLink()
            }
            message.msgBody = mediaMessage
            LogMessage.i(getTAG(this), "insert carbon message from push-->")
            // Written to the database first, then handed to FlyMessenger with the chat type
            // already set by setChatTypeAndUser.
            messageDbInstance.insertMessage(message)
            FlyMessenger.insertMessage(message,message.chatType)
            // The recent chat row is keyed by the group (messageFrom) for group data and by the
            // peer (messageTo) for "chat", with unread count 0. The !! holds because
            // getMetaDataString returns "{}" when metadata is absent.
            if (data.getChatType() != "chat") {
                FlyDatabaseManager.RECENT_CHAT
                    .updateRecentChat(data.messageId, data.messageTime, data.messageFrom, 0)
            } else {
                FlyDatabaseManager.RECENT_CHAT
                    .updateRecentChat(data.messageId, data.messageTime, data.messageTo, 0, metaDataString!!, data.topicId)
            }
            // These steps run only after the insert, because auto-download and the listener
            // callback both work from the stored message.
            autoDownloadMedia(message, mediaMessage)
            updateBusyStatus(data)
            notifyRecallSafely(message)
        }
    }

    /**
     * Every chat type other than "chat" is stored as "groupchat", with the group as chat user and
     * sentFrom as group sender. For "chat", the peer is messageTo, because the current user is the
     * sender.
     */
    private fun setChatTypeAndUser(data: ApiMessageData, message: Message) {
        if (data.getChatType() != "chat") {
            message.setChatType("groupchat")
            message.setChatUser(data.getMessageFrom())
            message.setGroupChatSender(data.getSentFrom())
        } else {
            message.setChatType("chat")
            message.setChatUser(data.getMessageTo())
        }
    }

    /**
     * Runs only when busy status is enabled and the message is one-to-one. It records that the
     * recipient was sent a message on the current date.
     */
    private fun updateBusyStatus(data: ApiMessageData) {
        if (SharedPreferenceManager.instance.getBoolean("com.norroria.is_busy_status_enabled")
            && data.getChatType() == "chat") {
            val busyManager = FlyDatabaseManager.BUSY_STATUS
            // Entries are deleted by the current date before the new one is checked.
            busyManager.deleteAll(ChatUtils.getCurrentDate())
            val busyStatusModel = BusyStatusModel()
            busyStatusModel.busyStatusSentDate = ChatUtils.getCurrentDate()
            busyStatusModel.busyStatusSentUsers = listOf(data.getMessageTo())
            // A recipient already recorded for the current date is not added again. If no list
            // exists yet, a new one is inserted.
            if (busyManager.busyStatusListAvailable()) {
                if (!busyManager.userBusyStatusAlreadyAvailable(data.getMessageTo(),
                        ChatUtils.getCurrentDate())) {
                    // Update the Existing busy status
                    LogMessage.e(getTAG(this), "#busy #fcm update busy message sent user in table--->")
                    busyManager.updateBusyStatusSentDetails(busyStatusModel)
                } else {
                    LogMessage.e(getTAG(this), "#busy #fcm already busy message sent user in table--->")
                }
            } else {
                // Insert new busy status
                LogMessage.e(getTAG(this), "#busy #fcm insert busy message sent user in table--->")
                busyManager.insertBusyStatusSentDetails(busyStatusModel)
            }
        }
    }

    private fun autoDownloadMedia(message: Message, mediaMessage: MessageDetail) {
        // Always true when called from handleCarbonMessage, its only caller. Sent image, video,
        // audio and file messages are then downloaded without checking the auto-download setting.
        if (message.isSender) {
            if (("image" == message.msgBody.messageType) || ("video" == message.msgBody.messageType) ||
                ("audio" == message.msgBody.messageType) || ("file" == message.msgBody.messageType)
            ) {
                ChatUserUtils.mediaAutoDownload(message)
            }
        } else {
            if (SharedPreferenceManager.instance.getBoolean("com.norroria.media_auto_download") &&
                MediaChecker.isMediaType(mediaMessage.messageType)) {
                ChatUserUtils.mediaAutoDownload(message)
            }
        }
    }

    private fun autoDownloadReceivedMedia(messageDetail: MessageDetail, message: Message) {
        // Received media is downloaded only when the auto-download setting is on and the type is
        // one of the four media types.
        if (SharedPreferenceManager.instance.getBoolean("com.norroria.media_auto_download") &&
            ("image" == messageDetail.messageType || "video" == messageDetail.messageType ||
                    "file" == messageDetail.messageType || "audio" == messageDetail.messageType)
        ) {
            ChatUserUtils.mediaAutoDownload(message)
        }
    }

    private fun fillMediaDetail(detail: MediaDetail, messageDetail: MessageDetail) {
        // A fresh media record starts with fixed transfer statuses and all transfer counters at
        // zero. Everything else is copied from the parsed media JSON.
        detail.setMediaDownloadStatus(5)
        detail.setMediaUploadStatus(0)
        val zero: Long = 0L
        detail.setDataTransferred(zero)
        detail.setProgressStatus(zero)
        detail.setDownloadedDataTransferred(zero)
        detail.setDuration(messageDetail.getMediaFromJson().getDuration())
        detail.setAudioType(messageDetail.getMediaFromJson().getAudioType())
        detail.setWebWidth(messageDetail.getMediaFromJson().getWebWidth())
        detail.setWebHeight(messageDetail.getMediaFromJson().getWebHeight())
        // Fall back to default dimensions when none are given
        var height = if (messageDetail.getMediaFromJson().getHeight() == 0) 320 else messageDetail.getMediaFromJson().getHeight()
        var width = if (messageDetail.getMediaFromJson().getWidth() == 0) 250 else messageDetail.getMediaFromJson().getWidth()
        if (messageDetail.getMediaFromJson().getAndroidWidth() != 0) {
            width = messageDetail.getMediaFromJson().getAndroidWidth()
        }
        detail.setAndroidWidth(width)
        if (messageDetail.getMediaFromJson().getAndroidHeight() != 0) {
            height = messageDetail.getMediaFromJson().getAndroidHeight()
        }
        detail.setAndroidHeight(height)
        // Null text fields are stored as "" so the record never holds null for them.
        detail.setCaption(returnEmptyStringIfNull(messageDetail.getMediaFromJson().getCaption()))
        detail.setFileName(returnEmptyStringIfNull(messageDetail.getMediaFromJson().getFileName()))
        detail.setFileSize(messageDetail.getMediaFromJson().getFileSize())
        detail.setFileType(returnEmptyStringIfNull(messageDetail.getMediaFromJson().getFileType()))
        detail.setFileKey(returnEmptyStringIfNull(messageDetail.getMediaFromJson().getFileKey()))
        detail.setFileUrl(returnEmptyStringIfNull(messageDetail.getMediaFromJson().getFileUrl()))
        detail.setThumbImage(returnEmptyStringIfNull(messageDetail.getMediaFromJson().getThumbImage()))
        detail.setIsLargeFile(messageDetail.getMediaFromJson().getIsLargeFile())
    }

    private fun insertOfflineMessage(
        data: ApiMessageData,
        userName: String,
        groupUserName: String?,
        messageDetail: MessageDetail,
        notificationListener: NotificationEventListener?
    ) {
        // An edit of another message is not stored from a push. It is the same rule as
        // isEditInBackground, applied to received messages.
        if (!data.editMessageId.isNullOrEmpty() && data.messageId != data.editMessageId) {
            LogMessage.i(getTAG(this),
                "#updateOfflineMessage avoid edit message in background .so return ")
            return
        }
        val message = Message()
        message.isSender = false
        message.mid = data.getMessageId()
        LogMessage.i(getTAG(this), "update offline message")
        message.editMessageId = data.editMessageId
        messageDetail.setMid(data.getMessageId())
        // A non-empty group name means a group message. The group becomes the chat user and
        // userName the group sender. Otherwise userName is the one-to-one peer.
        val chatType =
            if (returnEmptyStringIfNull(groupUserName).isNotEmpty()) "groupchat" else "chat"
        val chatUser =
            if (returnEmptyStringIfNull(groupUserName).isNotEmpty()) groupUserName
            else userName
        message.setChatType(chatType)
        if (returnEmptyStringIfNull(groupUserName).isNotEmpty()) {
            message.setChatUser(returnEmptyStringIfNull(groupUserName))
            message.setGroupChatSender(userName)
        } else {
            message.setChatUser(userName)
        }
        message.msgTime = data.getMessageTime()
        message.setReplyTo(returnEmptyStringIfNull(messageDetail.replyTo))
        message.setMsgType(messageDetail.messageType)
        message.topicId = data.topicId ?: ""
        message.metaData = getMetaDataString(data)
        if (MediaChecker.isMediaType(messageDetail.messageType)) {
            val detail = MediaDetail(data.getMessageId())
            fillMediaDetail(detail, messageDetail)
            messageDetail.setMedia(detail)
        } else if (messageDetail.messageType == "contact") {
            val contactMessage = ContactMessage(data.getMessageId())
            contactMessage.setName(messageDetail.contactFromJson.name)
            contactMessage.setPhoneNumber(messageDetail.contactFromJson.phoneNumber)
            contactMessage.activeStatus = messageDetail.contactFromJson.activeStatus
            messageDetail.contact = contactMessage
        } else if (messageDetail.messageType == "location") {
            val locationMessage = LocationMessage(data.getMessageId())
            locationMessage.latitude = messageDetail.locationFromJson.latitude
            locationMessage.longitude = messageDetail.locationFromJson.longitude
            messageDetail.location = locationMessage
        } else if (messageDetail.messageType == "meet") {
            val meetMessage = MeetingMessage(data.getMessageId())
            meetMessage.setMeetTitle(messageDetail.meetingFromJson.meetTitle)
            meetMessage.setMeetScheduledDateTime(messageDetail.meetingFromJson.meetScheduledDateTime)
            meetMessage.setMeetLink(messageDetail.meetingFromJson.meetLink)
            messageDetail.meet = meetMessage
            messageDetail.message = messageDetail.meetingFromJson.meetLink
        }
        message.msgBody = messageDetail
        // Server status "2" stores the message as already seen ("S"); any other value stores it as
        // delivered ("D"). processIncomingMessage branches on this.
        message.status =
            if (data.getStatus() == "2") "S" else "D"
        message.setIsDeleted(false)
        message.setTranslated(false)
        LogMessage.i(getTAG(this), "insert message from push-->" + message.getMid())
        FlyDatabaseManager.MESSAGE.insertMessage(message)

        // Unknown chat users get a temporary roster entry. The payload nickname is decrypted with
        // the user's jid for one-to-one chats and used as is for groups. A non-empty server user
        // name from a stored vCard takes precedence over both.
        if (!FlyDatabaseManager.ROSTER.isRosterAvailable(message.getChatUser())) {
            LogMessage.i(getTAG(this), "#fcm Temp Roster inserted for unknown user: " + message.getChatUser())
            var nickName: String? = ""
            nickName = if (chatType == "chat") FlyUtils.decryptProfileString(
                messageDetail.nickName,
                message.getChatUser()
            ) else messageDetail.nickName
            val vcard: Vcard? = FlyDatabaseManager.VCARD.getVcard(message.getChatUser())
            if (vcard != null && !vcard.getServerUserName().isNullOrEmpty()) {
                nickName = vcard.getServerUserName()
            }
            UserOperations.insertTempRoster(message.getChatUser(), nickName, chatType)
        }

        // chatUser is the group for group messages and the peer for one-to-one.
        // processIncomingMessage receives it as the receipt's group user name.
        processIncomingMessage(message, chatUser, notificationListener)
    }

    /**
     * Returns the metadata as JSON text, or "{}" when the data has none. That is why callers may
     * treat the result as non-null.
     */
    private fun getMetaDataString(data: ApiMessageData): String?{
        val metaData = (if (data.getMetaData() != null) {
            data.getMetaData()
        } else {
           JsonObject()
        }) ?: return null

        return metaData.toString()
    }

    private fun processIncomingMessage(message: Message, groupUserName: String?, notificationListener: NotificationEventListener?) {
        // An offline receipt is inserted for every incoming message before any branching. The
        // open-chat branch below relies on finding it again by message id.
        val offlineReceipt =
            ChatUserUtils.getOfflineReceipt(message.getMid(), true, false, groupUserName)
        FlyDatabaseManager.OFFLINE_RECEIPTS
            .insertOfflineReceipts(offlineReceipt)
        val recentChat = FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(message.getChatUser())
        // The chat user is compared with the open conversation case-insensitively. A message for a
        // conversation that is not open updates the unread state; one for the open conversation is
        // read at once.
        if (!ChatManager.getOnGoingChatUser()
                .equals(message.getChatUser(), ignoreCase = true)
        ) {
            // An unseen message adds an unread separator and counts 1 on the recent chat. The
            // listener is notified only if the profile is not blocked by an admin and the chat is
            // unarchived or the message is a reply to the sender.
            if (message.getStatus() != "S") {
                FlyDatabaseManager.MESSAGE.insertUnreadMessageSeparator(
                    ChatManager.getApplicationContext(),
                    message.getChatUser(),
                    message.msgTime,
                    1
                )
                FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
                    message.getMid(),
                    message.msgTime,
                    message.getChatUser(),
                    1,
                    message.metaData,
                    message.topicId
                )
                if (!FlyCore.getIsProfileBlockedByAdmin() &&
                    ((FlyCore.isUserUnArchived(message.getChatUser())) || FlyCore.isReplyMessageOfSender(message)
                )) {
                    notificationListener?.onMessageReceived(FlyMessenger.convertMessageToChatMessageModel(message))
                }
            } else {
                // An already-seen message ("S") counts 0, removes the separator and raises no
                // notification.
                FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
                    message.getMid(),
                    message.msgTime,
                    message.getChatUser(),
                    0,
                    message.metaData,
                    message.topicId
                )
                FlyDatabaseManager.MESSAGE.deleteUnreadMessageSeparator(message.getChatUser())
            }
        } else {
            FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
                message.getMid(),
                message.msgTime,
                message.getChatUser(),
                0,
                message.metaData,
                message.topicId
            )
            // In the open conversation a separator is added only if a message with id "M" plus the
            // chat user exists.
            notifyRecallAndInsertSeparator(ChatManager.getApplicationContext(),message)
            val offlineReceipt1 =
                FlyDatabaseManager.OFFLINE_RECEIPTS
                    .getOfflineReceipt(message.getMid())
            if (offlineReceipt1 != null) {
                // The seen acknowledgement is reset to false before the read receipt is sent. The
                // receipt is expected to exist from the insert at the top of this method; a null
                // here throws.
                offlineReceipt1.setDoesSeenReceiptAcknowledged(false)
            }
            FlyDatabaseManager.OFFLINE_RECEIPTS
                .insertOfflineReceipts(offlineReceipt1!!)
            // The read receipt is sent before the in-app listener is told. Failures in either are
            // logged inside those methods and do not stop this one.
            sendReadReceipt(message)
            notifyMessageReceived(message)
        }
        // recentChat was read before this message updated it. An archived chat gets a queued
        // offline unarchive action when the archive setting is disabled.
        if (recentChat != null) {
            if (recentChat.isArchive &&
                !FlyCore.isArchivedSettingsEnabled()
            ) {
                FlyDatabaseManager.OFFLINE_ACTION.insertOfflineUnArchiveChats(recentChat.getJid(), "com.contus.unarchive.chats")
            }
        }
        val mediaMessage: MessageDetail = message.msgBody
        autoDownloadReceivedMedia(mediaMessage, message)
    }

    /**
     * Acts only when sentFrom is the current user, meaning the seen state comes from the user's
     * own action. It then marks the message seen, clears the conversation's unread state and may
     * cancel the notification.
     */
    private fun processCarbonSeenReceipt(messageFrom: String, sentFrom: String, messageId: String?, notificationListener: NotificationEventListener?) {
        if (sentFrom == SharedPreferenceManager.instance.getCurrentUserJid()) {
            val message = FlyDatabaseManager.MESSAGE.getMessage(messageId)
            if (message != null){
                markMessageSeen(message)
                // Unseen counts are cleared before updateRecentUnreadId reads unReadCount, so that
                // method sees the count after clearing.
                FlyDatabaseManager.RECENT_CHAT.clearUnseenMsgByUnreadMessageId(messageFrom)
                updateRecentUnreadId(messageFrom, messageId!!)
                FlyMessenger.deleteUnreadMessageSeparatorOfAConversation(messageFrom)
                notifyIfNoUnseen(notificationListener)
            }
        }
    }

    private fun updateCarbonSeenStatus(messageId: String?, notificationListener: NotificationEventListener?) {
        LogMessage.d(getTAG(this), "#fcm updateCarbonSeenStatus messageId: $messageId")
        // A null id is ignored, and so are messages the current user sent. Only received messages
        // are marked seen by a "seen" payload.
        messageId?.let { id ->
            val message = FlyDatabaseManager.MESSAGE.getMessage(id)
            if (message != null){
                if (message.isSender) return
                // One-to-one messages are set to "S". Group messages update their per-member
                // status. Because isSender is false here, markMessageSeen then also sets the
                // message itself to "S".
                if (message.chatType == "chat") {
                    FlyDatabaseManager.MESSAGE.updateMessageStatus(id, "S")
                } else {
                    FlyDatabaseManager.MESSAGE_STATUS.updateGroupMessage(message)
                }
                markMessageSeen(message)
                FlyDatabaseManager.RECENT_CHAT.clearUnseenMsgByUnreadMessageId(message.chatUser)
                updateRecentUnreadId(message.chatUser, id)
                FlyMessenger.deleteUnreadMessageSeparatorOfAConversation(message.chatUser)
                notifyIfNoUnseen(notificationListener)
            }
        }
    }

    /**
     * The offline receipt is recorded before any status change. Only sent group messages use the
     * per-member status table; every other message is set to "S" directly.
     */
    private fun markMessageSeen(message: Message) {
        FlyDatabaseManager.OFFLINE_RECEIPTS.insertOfflineReceipt(message)
        if (message.isSender && message.chatType != "chat") {
            FlyDatabaseManager.MESSAGE_STATUS.updateGroupMessage(message)
        } else {
            FlyDatabaseManager.MESSAGE.updateMessageStatus(message.mid, "S")
        }
    }

    /**
     * The notification is cancelled only when the unseen-message query returns an empty list, so
     * unread messages elsewhere keep it showing.
     */
    private fun notifyIfNoUnseen(notificationListener: NotificationEventListener?) {
        val messages = FlyDatabaseManager.MESSAGE.allUnseenMessagesOfUser
        LogMessage.d(getTAG(this), "#fcm allUnseenMessagesOfUser size: " + messages.size)
        if (messages.isEmpty()) notificationListener?.onCancelNotification()
    }

    /**
     * With unread messages left, the given id becomes the recent chat's unread marker; otherwise
     * the marker is cleared to null. Nothing happens when the recent chat row does not exist.
     */
    private fun updateRecentUnreadId(jid: String, newMessageId: String) {
        val mainRecentChat = FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(jid)
        if (mainRecentChat != null) {
            if (mainRecentChat.unReadCount > 0) {
                mainRecentChat.unreadMessageId = newMessageId
            } else {
                mainRecentChat.unreadMessageId = null
            }
            FlyDatabaseManager.RECENT_CHAT.updateRecentChat(mainRecentChat)
        }
    }

    private fun sendReadReceipt(message: Message) {
        try {
            // Group receipts carry the group id derived from the chat user, and notification
            // messages also send an add-participant seen message. One-to-one receipts pass "" as
            // the group id.
            if ("groupchat" == message.chatType) {
                FlyXMPP.getXMPPController().sendMessageReadReceipt(
                    message.mid, message.senderJid,
                    Constants.getGroupId(message.chatUser), null
                )
                if (message.isNotificationMessage) {
                    FlyXMPP.getXMPPController().sendAddParticipantSeenMessage(message.chatUser, null)
                }
            } else {
                FlyXMPP.getXMPPController().sendMessageReadReceipt(
                    message.getMid(), message.senderJid,
                    "", null
                )
            }
        } catch (e: Exception) {
            LogMessage.e(getTAG(this), "#fcm Seen receipt exception $e")
        }
    }

    /**
     * Sends the message to the global message event listener, not to the notification listener
     * passed through the queue. Failures are logged.
     */
    private fun notifyMessageReceived(message: Message) {
        try {
            if (ChatEventsManager.getMessageEventListener() != null) {
                ChatEventsManager.getMessageEventListener()!!.onMessageReceived(
                    FlyMessenger.convertMessageToChatMessageModel(
                        message
                    )
                )
            }
        } catch (e: Exception) {
            LogMessage.e(getTAG(this), "#fcm Callback Exception $e")
        }
    }

    /**
     * Adds an unread separator with count 1 to the chat, but only when a message with id "M" plus
     * the chat user exists.
     */
    private fun notifyRecallAndInsertSeparator(
        applicationContext: Context,
        message: Message
    ) {
        val AIMessageId: String = "M" + message.getChatUser()
        val recentChat: Message? = FlyDatabaseManager.MESSAGE.getMessage(AIMessageId)
        if (recentChat != null) {
            FlyDatabaseManager.MESSAGE.insertUnreadMessageSeparator(
                applicationContext,
                message.getChatUser(),
                message.msgTime,
                1
            )
        }
    }

    private fun insertGroupParticipantIfMissing(
        notifyMsgId: String?,
        addParticipantJid: String?,
        groupJid: String?,
        groupUserJid: String?,
        applicationContext: Context,
        messageTimeStamp: String?
    ) {
        val messageDatabaseManager = FlyDatabaseManager.MESSAGE
        // Runs only when the participant-added message is not yet stored and a participant jid is
        // given. A repeated push for the same event therefore adds nothing.
        if (!messageDatabaseManager.isMessageExist(notifyMsgId) &&
            !addParticipantJid.isNullOrEmpty()) {
            LogMessage.i(getTAG(this), "#groupCreated insert other user-->$addParticipantJid")
            val groupOperations = GroupOperations()
            val participantList = groupOperations.getParticipant(addParticipantJid)
            groupOperations.addGroupParticipants(participantList, groupJid)
            val lastMessage = messageDatabaseManager.getLastMessage(groupJid)
            if (lastMessage != null) {
                FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
                    lastMessage.mid,
                    lastMessage.msgTime,
                    groupJid,
                    0
                )
            }
            // Uses the first participant of the resolved list. The list must be non-empty, or
            // indexing it throws.
            groupOperations.processParticipantAddedAction(
                applicationContext,
                notifyMsgId,
                groupJid,
                participantList[0],
                messageTimeStamp,
                groupUserJid
            )
        }
    }

    private fun isParticipantInGroup(participantJid: String, groupJid: String): Boolean {
        // An empty jid returns false without a group lookup.
        return participantJid.isNotEmpty() && GroupManager.isMemberOfGroup(groupJid, participantJid)
    }

    /**
     * True only for an existing message with a non-empty time. handleCarbonMessage uses it before
     * overwriting the time.
     */
    private fun hasMsgTime(message: Message?): Boolean {
        return message != null && !message.msgTime.isNullOrEmpty()
    }

    /**
     * Raises a group notification only for the current user's own entry in the participant list,
     * and only when someone else sent the event. For example, if "bob" adds the current user, the
     * listener fires with the stored notify message, provided bob has a roster row.
     */
    private fun notifyGroupListener(
        participantList: List<Participant>,
        groupUserJid: String,
        groupJid: String,
        eventInfo: Map<String, String>,
        notificationListener: NotificationEventListener?
    ) {
        val userJid = Prefs.getUserJID()
        val groupName = returnEmptyStringIfNull(eventInfo["title"])
        val notifyMsgId = returnEmptyStringIfNull(eventInfo["notify_id"])
        for (participant in participantList) {
            // Only the current user's entry counts, and only when someone else sent the event
            if (groupUserJid == userJid || participant.jid != userJid) {
                continue
            }
            if (FlyDatabaseManager.ROSTER.getRoster(groupUserJid) != null) {
                val message = FlyDatabaseManager.MESSAGE.getMessage(notifyMsgId)
                if (message != null && notificationListener != null) {
                    notificationListener.onGroupNotification(
                        groupJid,
                        groupName,
                        FlyMessenger.convertMessageToChatMessageModel(message)
                    )
                }
            }
            // The loop stops at the current user's entry whether or not the listener fired, so
            // later entries are never examined.
            break
        }
    }

    /**
     * Handles participant data from a group event. The outcome depends on whether the current user
     * is already stored as a member of the group.
     */
    private fun processAddedGroupParticipant(
        applicationContext: Context,
        groupJid: String,
        eventInfo: Map<String, String>,
        groupNotExist: Boolean,
        notificationListener: NotificationEventListener?
    ) {
        val notifyMsgId: String = returnEmptyStringIfNull(eventInfo["notify_id"])
        val messageTimeStamp: String = returnEmptyStringIfNull(eventInfo["message_time"])
        val groupUserJid: String = XmppUtils.getJidWithoutResource(
            returnEmptyStringIfNull(
                eventInfo["sent_from"]
            )
        )
        val addParticipantJid: String = returnEmptyStringIfNull(eventInfo["participant"])
        val groupOperations = GroupOperations()
        val fromJid = Prefs.getUserJID()
        val userOfGroup = FlyDatabaseManager.GROUP_USER.isUserOfGroup(groupJid, fromJid)
        LogMessage.d(
            getTAG(this),
            "#groupCreate add participant jid->$addParticipantJid -> add participant msg id-->$notifyMsgId"
        )
        // If the current user is not a member and the event adds someone else, the event is
        // ignored. For example, "carol" being added to a group the user is not in is skipped.
        if (!userOfGroup) {
            if (addParticipantJid.isNotEmpty() && addParticipantJid != fromJid) {
                LogMessage.d(
                    getTAG(this),
                    "skipped add participant jid--->$addParticipantJid::skipped user msgid-->$notifyMsgId"
                )
                return
            }
        }
        // A participant already in the group is not added again, so repeated pushes stop here.
        if (isParticipantInGroup(addParticipantJid, groupJid)) {
            LogMessage.d(getTAG(this), "Participant is already in the group--->$addParticipantJid")
            return
        }
        if (!userOfGroup) {
            val participantList = groupOperations.getParticipants(groupUserJid)
            groupOperations.addGroupParticipants(participantList, groupJid)
            var messageTimeStamp: String = messageTimeStamp
            // When the sender has a roster row (the groupNotExist flag), the recent chat's time,
            // if any, replaces the payload time for the created message.
            if (groupNotExist) {
                val recentChat = FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(groupJid)
                if(recentChat != null){
                    val recentMsgTime = recentChat.getMsgTime()
                    if (recentMsgTime != null) {
                        messageTimeStamp = recentMsgTime
                    }
                }
            }

            val lastMessage = FlyDatabaseManager.MESSAGE.getLastMessage(groupJid)
            if (lastMessage != null) {
                FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
                    lastMessage.mid, lastMessage.msgTime, groupJid,
                    0
                )
            }
            // The group-created message and participant action are written only when the notify
            // message is not yet stored.
            if (!FlyDatabaseManager.MESSAGE.isMessageExist(notifyMsgId)) {
                // If the sender is not the first resolved participant, a group-created message
                // (flag false) is stored and the participant-added action is processed. If the
                // sender is that participant, the flag is true and only that participant's group
                // user row is stored, with role "o".
                if (!TextUtils.equals(
                        groupUserJid,
                        participantList[0].jid
                    )
                ) {
                    com.norroria.service.GroupOperations.insertGroupCreatedMessage(groupJid, messageTimeStamp, false, groupUserJid)
                    groupOperations.processParticipantAddedAction(
                        applicationContext,
                        notifyMsgId,
                        groupJid,
                        participantList[0],
                        messageTimeStamp,
                        groupUserJid
                    )
                } else {
                    com.norroria.service.GroupOperations.insertGroupCreatedMessage(groupJid, messageTimeStamp, true, groupUserJid)
                    FlyDatabaseManager.GROUP_USER.insertOrUpdateGroupUsers(
                        groupJid,
                        participantList[0].jid,
                        "o",
                        participantList[0].id
                    )
                }
                notifyGroupListener(
                    participantList,
                    groupUserJid,
                    groupJid,
                    eventInfo,
                    notificationListener
                )
            }
        } else {
            // When the user is already a member, only a participant missing from this event is
            // added.
            insertGroupParticipantIfMissing(
                notifyMsgId,
                addParticipantJid,
                groupJid,
                groupUserJid,
                applicationContext,
                messageTimeStamp
            )
        }
    }

    /**
     * Builds or refreshes the group's roster entry from the payload and then hands over to
     * participant processing. The group jid and the image URL are normalised first.
     */
    private fun handleGroupCreateNotification(
        applicationContext: Context,
        eventInfo: Map<String, String>,
        notificationListener: NotificationEventListener?
    ) {
        val nickName = returnEmptyStringIfNull(eventInfo["title"])
        var groupJid: String = returnEmptyStringIfNull(
            eventInfo["group_id"]
        )
        val image = returnEmptyStringIfNull(eventInfo["group_vcard"])
        val nickNameEncrypted = returnEmptyStringIfNull(eventInfo["publisher_profile"])
        val messageFrom: String = returnEmptyStringIfNull(
            eventInfo["sent_from"]
        )
        val accessmode = returnZeroIfStringEmpty(eventInfo["accessmode"])
        val messagemode = returnZeroIfStringEmpty(eventInfo["messagemode"])
        val history = returnZeroIfStringEmpty(eventInfo["history"])
        val description = returnEmptyStringIfNull(eventInfo["description"])
        val customFeatures = returnEmptyStringIfNull(eventInfo["customfeatures"])
        val channelStatus = returnOneIfStringEmpty(eventInfo["channel_status"])
        val inviteUri = returnEmptyStringIfNull(eventInfo["invite_uri"])
        val groupUserJid = XmppUtils.getJidWithoutResource(messageFrom)
        LogMessage.e(
            getTAG(this),
            "#groupCreate adding participant--> ${
                FlyUtils.decryptProfileString(eventInfo["participant"], groupUserJid)
            }")
        val notificationText = returnEmptyStringIfNull(eventInfo["message_content"])
        // Any message content containing the substring "removed" stops processing, so such group
        // events are ignored here.
        if (notificationText.contains("removed")) {
            LogMessage.e(getTAG(this), "#groupCreate skip process for removed user")
            return
        }
        // True when the sender already has a roster row. Despite its name, a false value is what
        // triggers inserting a temporary roster row for the sender.
        val groupNotExist: Boolean =
            FlyDatabaseManager.ROSTER.isRosterAvailable(groupUserJid)
        if (!groupNotExist) {
            LogMessage.i(
                getTAG(this),
                "#fcm#group Temp Roster inserted for unknown group user: $groupUserJid"
            )
            UserOperations.insertGroupUserRoster(
                groupUserJid, nickNameEncrypted,
                "chat"
            )
        }
        // A bare group id gets the mix domain appended. For example, "g1" becomes "g1@mix."
        // followed by the configured domain.
        if (!groupJid.contains("@")) {
            groupJid =
                groupJid + "@mix." + java.lang.String.valueOf(Constants.getDomain())
        }
        var profileImage: String?
        profileImage = ""
        // Takes the text between the "<image>" and "</image>" tags; 7 is the length of "<image>".
        // For example, "<image>a.png</image>" yields "a.png". With no opening tag the image stays
        // "". An opening tag without a closing tag makes substring throw, which the queue consumer
        // logs.
        val startIndex = image.indexOf("<image>")
        if (startIndex != -1) {
            val endIndex = image.indexOf("</image>")
            profileImage = image.substring(startIndex + 7, endIndex)
        }
        val newContact = Contact()
        newContact.jid = groupJid
        newContact.name = nickName
        newContact.nickName = nickName
        newContact.image = profileImage
        newContact.status = ChatManager.getApplicationContext().getString(R.string.fly_live)
        newContact.accessMode = accessmode
        newContact.messageMode = messagemode
        newContact.history = history
        newContact.description = description
        newContact.customFeatures = customFeatures
        newContact.channelStatus = channelStatus
        newContact.inviteUri = inviteUri
        // The group is written as a "groupchat" roster row before the participant-sync flag is set
        // and participants are processed, because those steps look the group up by this jid.
        FlyDatabaseManager.ROSTER.insertOrUpdateRoster(
            newContact,
            "groupchat", true
        )
        com.norroria.service.GroupOperations.enableParticipantsSyncedNeeded(groupJid)
        processAddedGroupParticipant(
            applicationContext,
            groupJid,
            eventInfo,
            groupNotExist,
            notificationListener
        )
    }

    /**
     * True only when an edit id is present and differs from the message id. For example, ids
     * "a"/"b" give true, while "a"/"a" or an empty edit id give false.
     */
    private fun isEditInBackground(data: ApiMessageData): Boolean {
        var toRespond = false
        if (!data.editMessageId.isNullOrEmpty() &&
            data.messageId != data.editMessageId) {
            toRespond = true
        }
        return toRespond
    }

    private fun processCallNotification(notificationData: Map<String, String?>) {
        // Call payloads are ignored entirely while the profile is blocked by an admin.
        if (FlyCore.getIsProfileBlockedByAdmin()) {
            return
        }
        val users = returnEmptyIfNull(notificationData["users"])
        LogMessage.d(getTAG(this), "#fcm RemoteMessage users:$users")
        // Both comma lists are merged. Splitting an empty string yields one empty entry, which the
        // loop below skips.
        val userList: MutableList<String> =
            users.split(",".toRegex())
                .toMutableList()
        val inviteUsers = returnEmptyIfNull(notificationData["inviteusers"])
        LogMessage.d(getTAG(this), "#fcm RemoteMessage inviteUsers:$inviteUsers")
        val inviteUserList: List<String> =
            inviteUsers.split(",".toRegex())
        userList.addAll(inviteUserList)
        val callerId = returnEmptyIfNull(notificationData["caller_id"])
        // An unknown caller gets a temporary roster row, named when caller_name is given. Its
        // profile is requested only while XMPP is connected.
        if (!FlyDatabaseManager.ROSTER.isRosterAvailable(callerId)) {
            LogMessage.d(getTAG(this), "#fcm processCallNotification: roster not available $callerId")
            val callerName = notificationData["caller_name"]
            if (!callerName.isNullOrEmpty()) {
                UserOperations.insertTempRoster(callerId, callerName,"chat")
            } else {
                UserOperations.insertTempRoster(callerId,"chat")
            }
            LogMessage.d(getTAG(this), "#fcm processCallNotification: callerName ::$callerName")
            if (FlyXMPP.isConnected()) {
                FlyXMPP.getXMPPController().getProfile(callerId, false, null)
            }
        }
        // Each listed user without a roster row gets a temporary one, plus a profile request when
        // connected, before the call handler runs. Roster lookups therefore find every
        // participant.
        for (forUsers in userList) {
            if (!FlyDatabaseManager.ROSTER.isRosterAvailable(forUsers)) {
                if (forUsers.isNotEmpty()) {
                    LogMessage.d(getTAG(this), "#fcm processCallNotification: roster not available$forUsers")
                    UserOperations.insertTempRoster(forUsers,"chat")
                    if (FlyXMPP.isConnected()) {
                        FlyXMPP.getXMPPController().getProfile(forUsers, false, null)
                    }
                }
            }
        }
        // The unchecked cast passes the raw payload on, so any null values it contains are passed
        // through as they are.
        FcmCallNotificationHandler.processCallNotification(
            ChatManager.getApplicationContext(),
            notificationData as Map<String, String>
        )
    }

        private fun notifyMessageDeleted(
            recalledMessage: Message,
            groupMsgFrom: String?,
            notificationListener: NotificationEventListener?
        ) {
            try {
                // In the open conversation, the global message listener gets a status update and
                // then a delete-for-everyone event for this message. No notification is raised.
                if (ChatManager.getOnGoingChatUser()
                        .equals(recalledMessage.chatUser, ignoreCase = true)
                ) {
                    val messageEventListener = ChatEventsManager.getMessageEventListener()
                    messageEventListener?.onMessageStatusUpdated(recalledMessage.mid)
                    val messageDeleteListener = ChatEventsManager.getMessageEventListener()
                    messageDeleteListener?.onMessageDeleted(
                        recalledMessage.chatUser,
                        arrayListOf(recalledMessage.mid),
                        MessageDeleteType.DeleteForEveryone
                    )
                } else {
                    // Outside the open conversation, the notification listener hears of the recall
                    // only if the profile is not blocked by an admin, the recall was not sent by
                    // the current user, and the chat is unarchived or the message is a reply to
                    // the sender.
                    if (!FlyCore.getIsProfileBlockedByAdmin() &&
                        groupMsgFrom != Prefs.getUserJID() &&
                        (FlyCore.isUserUnArchived(recalledMessage.chatUser) ||
                                FlyCore.isReplyMessageOfSender(recalledMessage))
                    ) {
                        notificationListener?.onMessageReceived(
                            FlyMessenger.convertMessageToChatMessageModel(
                                recalledMessage))
                    }
                }
            } catch (e: Exception) {
                LogMessage.e(getTAG(this), "#fcm #recall callback exception $e")
            }
        }

        /**
         * Used after a carbon insert to pass the stored message to the global listener. Any
         * exception is logged.
         */
        private fun notifyRecallSafely(recalledMessage: Message) {
            try {
                notifyMessageReceived(recalledMessage)
            } catch (e: Exception) {
                LogMessage.e(getTAG(this), "#fcm #recall callback exception $e")
            }
        }

        private suspend fun sendDeliveryStatus(
            model: SendDeliveryStatusModel,
            notificationListener: NotificationEventListener?
        ) {
            LogMessage.d(getTAG(this),
                "#fcm sendingDeliveryStatus: messageId" + model.messageId + "messageFrom" + model.messageFrom + "messageTo" + model.messageTo + "groupChatUser" + model.groupChatUser)
            // A null chat type sends nothing. A null message id fails on the !! below, which the
            // queue consumer catches.
            if (model.chatType != null) {
                val headerMap: HashMap<String, String?> =
                    HashMap<String, String?>()
                headerMap["messageId"] = model.messageId!!
                headerMap["chatType"] = model.chatType!!
                headerMap["offline"] = "false"
                // deliveryStatus is sent as the "carbon" header with the text "true" or "false".
                headerMap["carbon"] = java.lang.String.valueOf(model.deliveryStatus)
                var toJid: String? = ""
                // For "chat", the model's from and to are swapped in the headers and toJid stays
                // "". For example, a model from "bob" to the current user is sent as messageTo
                // "bob" and messageFrom the current user.
                if ("chat" == model.chatType) {
                    headerMap["messageTo"] = model.messageFrom
                    headerMap["messageFrom"] = model.messageTo
                } else {
                    // For every other chat type, groupChatUser is the recipient, the group id
                    // comes from the model's messageTo, and that same value becomes toJid.
                    // callDeliveryStatusAPI then stores it as the response's sentFrom.
                    headerMap["messageTo"] = model.groupChatUser
                    headerMap["messageFrom"] = model.messageFrom
                    headerMap["groupId"] = Constants.getGroupId(model.messageTo)
                    toJid = model.messageTo
                }
                callDeliveryStatusAPI(model.type, toJid, headerMap, notificationListener)
            }
        }
    }

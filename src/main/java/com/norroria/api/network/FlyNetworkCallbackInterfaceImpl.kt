/*
 * Handles successful network responses for call logs, mute settings, chat and recent-chat pages,
 * contact sync, delivery status, feedback uploads, feature lists and user lists. Each handler
 * either saves the result to the local database or shared preferences and then answers through the
 * FlyCallback carried in CommonDTO, or passes the parsed data on to a listener. initialize()
 * registers this object with FlyNetwork. The object is also a coroutine scope on the IO
 * dispatcher. Its suspend handlers switch to the main thread before they call back. Contact sync
 * runs several steps in order: it applies the requested deletes and adds to the roster, then marks
 * live contacts, then updates the sync state, and finally may refresh registered users before it
 * responds.
 */
package com.norroria.api.network

import android.Manifest.permission.READ_CONTACTS
import logging.ErrorLogger
import com.norroria.FlyExtensions
import com.norroria.SdkLifecycleListener
import com.norroria.api.ChatEventsManager
import com.norroria.api.ChatManager
import com.norroria.api.ChatManager.applicationContext
import com.norroria.api.ChatManager.isEmailLoginEnabled
import com.norroria.api.FlyCore
import com.norroria.api.MuteRecentChat
import com.norroria.api.contacts.ContactManager
import com.norroria.api.contacts.ProfileDetails
import com.norroria.api.models.ChatListParams
import com.norroria.api.models.ChatListType
import com.norroria.flycall.webrtc.api.CallLogManager
import com.norroria.flycommons.Features
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.FlyConstants
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.Result
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.exception.FlyException
import com.norroria.flycommons.models.ApiMessageData
import com.norroria.flycommons.models.CommonDTO
import com.norroria.flycommons.models.FileUploadResponse
import com.norroria.flydatabase.DatabaseUtils
import com.norroria.flydatabase.FlyDatabase
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.FlyDatabaseManager.Companion.ROSTER
import com.norroria.flydatabase.model.CallLogs
import com.norroria.flydatabase.model.MuteStatusModel
import com.norroria.flynetwork.FlyNetworkCallbackInterface
import com.norroria.flynetwork.listener.ChatMessageListener
import com.norroria.flynetwork.listener.RecentChatListener
import com.norroria.flynetwork.model.calllog.CallLogResponse
import com.norroria.flynetwork.model.contactsync.ContactSyncRequest
import com.norroria.flynetwork.model.contactsync.ContactSyncResponse
import com.norroria.flynetwork.model.contactsync.DeleteContactsItem
import com.norroria.flynetwork.model.messageChat.ChatMessageRequestModel
import com.norroria.flynetwork.model.messageChat.MessageChatListResponse
import com.norroria.flynetwork.model.muteUser.MuteUsersData
import com.norroria.flynetwork.model.recentChat.RecentChatListResponse
import com.norroria.getPermissionStatus
import com.norroria.getProfileDetail
import com.norroria.utils.Utils
import com.norroria.utils.Utils.getJidFromPhoneNumber
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FlyNetworkCallbackInterfaceImpl : FlyNetworkCallbackInterface, CoroutineScope {

    private val exceptionHandler = CoroutineExceptionHandler { _, e ->
        LogMessage.e(TAG, e)
    }

    private val supervisorJob = SupervisorJob() // * ChildJob failure doesn't impact the parent scope
    /**
     * The getter builds a new context on every access but always reuses the same supervisorJob.
     * Coroutines launched with Dispatchers.Main.immediate replace only the dispatcher, so they
     * stay children of that job.
     */
    override val coroutineContext: CoroutineContext
        get() = (Dispatchers.IO + supervisorJob)

    /**
     * Suspends the caller until the block has run on the main thread. getUserListSuccess uses it
     * so that both its success and failure callbacks reach the caller on the main thread.
     */
    private suspend fun executeCodeInMainThread(block: () -> Unit) = withContext(Dispatchers.Main) {
        block.invoke()
    }

    const val TAG = "FlyNetworkCallbackInterfaceImpl"

    /**
     * Registers this object with FlyNetwork as its network interceptor. Call it before the
     * responses handled here are expected.
     */
    fun initialize() {
        FlyNetwork.setNetworkInterceptor(this)
    }

    /**
     * Opens the chat connection first and the call server connection second. Neither commonDTO nor
     * its callback is used, so the caller gets no response from this handler.
     */
    override fun registerSuccess(commonDTO: CommonDTO) {
        LogMessage.d("REGIS_CONFIG", "registerSuccess")
        ChatManager.connect()
        ChatManager.initCallServerConnection()
    }

    /**
     * Returns the config data as a success as it arrived, without storing anything.
     */
    override fun configSuccess(commonDTO: CommonDTO) {
        LogMessage.d("REGIS_CONFIG", "configSuccess")
        commonDTO.flyCallback.flyResponse(true, null, commonDTO.data)
    }

    override fun getCallLogSuccess(commonDTO: CommonDTO) {
        // The cast to HashMap happens before the try block. If data is not a map, the exception
        // goes to whoever called this method and the callback is never invoked.
        val map = commonDTO.data as HashMap<String, Any>
        val flyCallback = commonDTO.flyCallback
        try {
            val callLogResponse = FlyExtensions.getData(map) as CallLogResponse
            // If the response has no data, nothing is written to the database, but the handler
            // still reports success.
            callLogResponse.data?.let { DatabaseUtils.processCallLogs(it.callLogs) }
            // The message is added to the same map that holds the response, so the caller receives
            // both the response and the message.
            FlyExtensions.addMessage(map, "Call logs inserted to DB")
            flyCallback.flyResponse(true, null, map)
        } catch (e: Exception) {
            LogMessage.e(e)
            FlyExtensions.addMessage(map, e.localizedMessage)
            flyCallback.flyResponse(false, e, map)
        }

    }

    override fun createCallLogSuccess(commonDTO: CommonDTO) {
        val map = commonDTO.data as HashMap<String, Any>
        val flyCallback = commonDTO.flyCallback
        flyCallback.flyResponse(true, null, map)
    }

    override fun deleteCallLog(commonDTO: CommonDTO) {
        val map = commonDTO.data as HashMap<String, Any>
        val flyCallback = commonDTO.flyCallback
        try {
            // Both keys are read on every call, even when delete_all is true, so both must be
            // present with the right types. A missing key makes its cast fail, and the catch block
            // reports that as a failure. Example: delete_all=false with call_ids ["a","b"] deletes
            // only those two entries. delete_all=true ignores the list and deletes every entry.
            val deleteAll = map["delete_all"] as Boolean
            val callIds = map["call_ids"] as List<String>
            if (deleteAll) FlyDatabaseManager.CALL_LOGS.deleteAllCallLog() else FlyDatabaseManager.CALL_LOGS.deleteCallLogEntry(
                callIds
            )
            FlyExtensions.addMessage(map, "Call Log deleted Successfully")
            flyCallback.flyResponse(true, null, map)
        } catch (e: Exception) {
            LogMessage.e(e)
            FlyExtensions.addMessage(map, e.localizedMessage)
            flyCallback.flyResponse(false, e, map)
        }

    }

    /**
     * Turns the server's mute list into MuteStatusModel rows, inserts them all in one batch after
     * the loop, and records whether processing succeeded. isArray goes to ChatManager before any
     * item is processed.
     */
    override fun getMuteChatUserListSuccess(
        muteChatUserList: MutableList<MuteUsersData>,
        isArray: Boolean
    ) {
        LogMessage.d("TAG", "#chat #getMuteChatUserListSuccess")
        try {
            ChatManager.updateMuteNotification(isArray)
            val muteChatUserArray = muteChatUserList
            val muteStatusList = ArrayList<MuteStatusModel>()
            val muteRecentChatJidList = ArrayList<String>()
            for (i in muteChatUserArray.indices) {
                val muteStatusModel = MuteStatusModel()
                val muteUsersData = muteChatUserArray[i]
                // A chatType of exactly "singlechat" gets a user JID. Every other value gets a
                // group JID, yet isGroupChat is true only for exactly "groupchat". A null chatId
                // throws, and the catch block below handles it.
                muteStatusModel.userJId =
                    if (muteUsersData.chatType == "singlechat") FlyUtils.getJid(muteUsersData.chatId!!) else FlyUtils.getGroupJid(
                        muteUsersData.chatId!!
                    )
                muteStatusModel.isGroupChat = muteUsersData.chatType == "groupchat"
                muteStatusModel.muteUpdateTime = muteUsersData.mutedOn
                muteStatusList.add(muteStatusModel)
                muteRecentChatJidList.add(muteStatusModel.userJId!!)
            }

            // The insert runs once, after the loop. If an item fails during the loop, no rows from
            // this list are inserted.
            FlyDatabaseManager.MUTE_STATUS.insertMuteStatusList(muteStatusList)

            // This flag records whether the last mute-list processing finished. The catch block
            // sets it to false.
            SharedPreferenceManager.instance.storeBoolean("mute_status_api_success", true)

            // The collected JIDs are passed on only after the database insert, so the stored mute
            // rows already exist when this call runs.
            MuteRecentChat.checkingIsAlredayFetchedRecentChatData(muteRecentChatJidList)

        } catch (e: Exception) {
            ErrorLogger.log(
                "#Mute UsersList process Exception ",
                e,
                FlyNetworkCallbackInterfaceImpl::class.java.simpleName
            )
            SharedPreferenceManager.instance.storeBoolean("mute_status_api_success", false)
        }

    }


    override fun getChatMessageListSuccess(
        listener: ChatMessageListener,
        data: HashMap<String, Any>,
        chatMessageRequestModel: ChatMessageRequestModel,
        flyCallback: FlyCallback
    ) {
        LogMessage.d("TAG", "#chat #fetchmsg getChatMessageListSuccess")
        // This cast is not inside a try block. If data is null, the listener is not called, and
        // the flyCallback is not invoked by this method either.
        val chatResponse = FlyExtensions.getData(data) as MessageChatListResponse

        chatResponse.data?.let {
            val chatList = it.chatList
            val totalRecords = it.totalRecords
            listener.onChatMessageListFetched(chatList, totalRecords, chatMessageRequestModel, flyCallback)
        }
    }

    override fun getRecentChatListSuccess(
        listener: RecentChatListener,
        data: HashMap<String, Any>,
        isRecentChatAvailable: Boolean,
        flyCallback: FlyCallback
    ) {
        val response = FlyExtensions.getData(data) as RecentChatListResponse

        response.data?.let {

            val chatList = it.chatList
            // More pages are flagged only when this page is non-empty and its size differs from
            // totalRecords. Example: 20 of 57 gives true, 57 of 57 gives false, and an empty page
            // gives false whatever the total.
            val next = it.chatList.isNotEmpty() && it.chatList.size != it.totalRecords
            SharedPreferenceManager.instance.storeBoolean("nextRecentDataAvailable", next)
            listener.onRecentChatListFetched(chatList, isRecentChatAvailable, flyCallback)
        }
    }

    override fun getRecentChatFilterSuccess(
        chatListParams: ChatListParams,
        listener: RecentChatListener,
        data: HashMap<String, Any>,
        flyCallback: FlyCallback
    ) {
        // Only the recent-chat Data type is processed. Any other result, including null, is
        // reported as a success with a "no records found" message.
        when(val response = FlyExtensions.getData(data)){
            is com.norroria.flynetwork.model.recentChat.Data -> {
                response.chatList.let { chatList ->
                    val next = chatList.size != response.totalRecords
                    // Each list type keeps its own flag. Unlike getRecentChatListSuccess, an empty
                    // page counts as having more data when the total is not zero: 0 items of 5
                    // gives true. Other list types store no flag.
                    when(chatListParams.chatListType){
                        ChatListType.SingleChat -> {
                            SharedPreferenceManager.instance.storeBoolean("nextSingleRecentDataAvailable", next)
                        }
                        ChatListType.GroupChat -> {
                            SharedPreferenceManager.instance.storeBoolean("nextGroupRecentDataAvailable", next)
                        }
                        ChatListType.Archived -> {
                            SharedPreferenceManager.instance.storeBoolean("nextArchivedRecentDataAvailable", next)
                        }
                        else -> {

                        }
                    }
                    // The listener is called for every list type, including types that stored no
                    // flag.
                    listener.onRecentChatListFetched(chatList, false, flyCallback,true,chatListParams)
                }
            }
            else -> {
                FlyExtensions.addMessage(data, "no records found!!")
                flyCallback.flyResponse(true, null, data)
            }
        }
    }

    override suspend fun contactSyncSuccess(dto: CommonDTO) {
        val (map, flyCallback) = Pair(dto.data, dto.flyCallback)
        LogMessage.d("FLyNetwork", "#apicall #contact contactSyncSuccess ")
        try {
            val response = FlyExtensions.getData(map) as ContactSyncResponse
            val params = FlyExtensions.getParams(map) as ContactSyncRequest

            // The roster is first updated from the request parameters, meaning what was sent, and
            // only then from the response's live contacts. A number that is both added and live
            // therefore ends up as a live contact.
            updateRosterFromContactSync(params)
            updateLiveContacts(response)


            // The first-time key must hold a Boolean. If it is missing, the cast fails, and the
            // catch block sets the Error state and reports failure.
            val isNotifyAllRosters = map[FlyConstants.getIS_FIRST_TIME()] as Boolean
            if (isNotifyAllRosters) {
                ContactManager.sendNotifyAllRosters()
            }

            // The sync state is set to success on the main thread before the caller's callback
            // runs. Observers may therefore see success before the friends-list refresh below
            // finishes. Using immediate skips a re-dispatch when the code is already on the main
            // thread.
            withContext(Dispatchers.Main.immediate) {
                FlyCore.contactSyncState.value = Result.Success(true)
            }

            // A full registered-users refresh runs only when all three conditions hold: the app is
            // in the foreground, XMPP is connected, and READ_CONTACTS is granted. Otherwise the
            // map is returned at once as a success.
            if (SdkLifecycleListener.isForeground() && ChatManager.checkXmppConnectivity() && getPermissionStatus(
                    READ_CONTACTS
                )
            ) {
                updateFriendsListSuccessData(params, map, flyCallback)
            } else {
                withContext(Dispatchers.Main.immediate) {
                    flyCallback.flyResponse(true, null, map)
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogMessage.e(exception)
            withContext(Dispatchers.Main.immediate) {
                FlyCore.contactSyncState.value = Result.Error(exception)
                flyCallback.flyResponse(false, exception, map)
            }
        }
    }

    /**
     * isEmailLoginEnabled is checked for each contact. Without email login, the JID is built from
     * the trimmed mobile number and the stored country code. A null mobile number or a null JID
     * throws, which fails the whole sync. With email login, the JID from the server is used, and a
     * local roster entry is inserted before the live-user fetch and the live change for that JID.
     */
    private fun updateLiveContacts(response: ContactSyncResponse) {
        LogMessage.d("FLyNetwork", "#apicall #contact contactSyncSuccess liveContacts: ${response.data?.liveContacts?.size}")
        response.data?.liveContacts?.forEach {
            if (!isEmailLoginEnabled()) {
                ContactManager.getProfileAsLiveUser(
                    getJidFromPhoneNumber(
                        applicationContext,
                        it.mobileNumber!!.trim(),
                        SharedPreferenceManager.instance.getString(SharedPreferenceManager.COUNTRY_CODE)
                    )!!
                )
                ROSTER.changeRosterToLiveContact(
                    getJidFromPhoneNumber(
                        applicationContext,
                        it.mobileNumber!!.trim(),
                        SharedPreferenceManager.instance.getString(SharedPreferenceManager.COUNTRY_CODE)
                    )
                )
            } else {
                val profileDetails = ProfileDetails()
                profileDetails.jid = it.jid.toString()
                profileDetails.mobileNumber = it.mobileNumber
                profileDetails.nickName = it.name
                profileDetails.name = it.name
                ROSTER.insertLocalContactAfterServerSyncup(it.jid, profileDetails)
                ContactManager.getProfileAsLiveUser(it.jid!!)
                ROSTER.changeRosterToLiveContact(it.jid, profileDetails)
            }
        }
    }

    /**
     * Deletes are applied before adds. Without email login, a number found in both lists therefore
     * ends up as a local contact. With email login, only deletes are applied. A number with no
     * roster row passes an empty JID.
     */
    private fun updateRosterFromContactSync(params: ContactSyncRequest) {
        LogMessage.d("FLyNetwork", "#apicall #contact contactSyncSuccess deleteContacts: ${params.deleteContacts.size}")
        params.deleteContacts.forEach {
            if (!isEmailLoginEnabled()) {
                ROSTER.changeRosterToUnknownContact(
                    getJidFromPhoneNumber(
                        applicationContext,
                        it.mobileNumber!!.trim(),
                        SharedPreferenceManager.instance.getString(SharedPreferenceManager.COUNTRY_CODE)
                    )
                )
            } else {
                val roster = ROSTER.getRosterFromMobileNumber(it.mobileNumber!!.trim())
                ROSTER.changeRosterToUnknownContact(roster?.jid ?: "")
            }
        }

        LogMessage.d("FLyNetwork", "#apicall #contact contactSyncSuccess addContacts: ${params.addContacts.size}")
        if (!isEmailLoginEnabled()) {
            params.addContacts.forEach {
                ROSTER.changeRosterToLocalContact(
                    getJidFromPhoneNumber(
                        applicationContext,
                        it.mobileNumber!!.trim(),
                        SharedPreferenceManager.instance.getString(SharedPreferenceManager.COUNTRY_CODE)
                    )
                )
            }
        }
    }

    /**
     * The result of getRegisteredUsers is ignored: isSuccess and throwable are never read, and the
     * caller always gets success. If getRegisteredUsers throws straight away, the catch block
     * still reports success, on the main thread.
     */
    private fun updateFriendsListSuccessData(
        params: ContactSyncRequest,
        map: HashMap<String, Any>,
        flyCallback: FlyCallback
    ) {
        try {
            LogMessage.d("FLyNetwork", "#apicall #contact contactSyncSuccess updateFriendsListSuccessData")

            FlyCore.getRegisteredUsers(true, object : FlyCallback {
                override fun flyResponse(
                    isSuccess: Boolean,
                    throwable: Throwable?,
                    response: HashMap<String, Any>
                ) {
                    launch(Dispatchers.Main.immediate) {
                            LogMessage.d("FLyNetwork", "#apicall #contact contactSyncSuccess getRegisteredUsers")
                            // Notify profile updates for removed contacts whose number was not re-added
                            for (deleteItem in params.deleteContacts) {
                                deleteItem.getJidFromMobileNumber()
                                val jid = deleteItem.getJidFromMobileNumber()
                                // A profile-update event is sent only for deleted numbers that do
                                // not appear in addContacts. Example: deleting 555 and adding it
                                // back sends no event for 555.
                                val isMobileNumberUpdated =
                                    params.addContacts.any { addItem -> addItem.mobileNumber == deleteItem.mobileNumber }
                                if (!isMobileNumberUpdated && jid != null) {
                                    ChatEventsManager.profileEventsListener?.userUpdatedHisProfile(jid)
                                }
                            }
                        flyCallback.flyResponse(true, null, map)
                        LogMessage.d("FLyNetwork", "#apicall #contact contactSyncSuccess flyCallback send")
                        }

                }
            })
        } catch (exception: Exception) {
            LogMessage.d("FLyNetwork", "#apicall #contact contactSyncSuccess updateFriendsListSuccessData exception")
            launch(Dispatchers.Main.immediate) {
                flyCallback.flyResponse(true, null, map)
            }
        }


    }

    /**
     * Without email login, this builds the JID from the trimmed number and the stored country
     * code, and the result can be null. With email login, it looks up the roster by the formatted
     * number and returns an empty string when no row is found. A null mobileNumber throws in both
     * cases.
     */
    private fun DeleteContactsItem.getJidFromMobileNumber(): String? {
        return if (!isEmailLoginEnabled()) {
            getJidFromPhoneNumber(
                applicationContext,
                mobileNumber!!.trim(),
                SharedPreferenceManager.instance.getString(SharedPreferenceManager.COUNTRY_CODE)
            )
        } else {
            ROSTER.getRosterFromMobileNumber(Utils.getFormattedPhoneNumber(mobileNumber!!.trim()))?.jid
                ?: ""
        }
    }

    /**
     * Clears the stored login, profile and sync values and wipes the database. This happens when
     * the data has no "username" key or when its value differs from the stored username. Example:
     * stored "u1" and response "u2" clears everything, while a match does nothing. The callback is
     * never invoked.
     */
    override fun checkAndClearLocalData(commonDTO: CommonDTO) {
        val pair = Pair(commonDTO.data, commonDTO.flyCallback)
        val map = pair.first as HashMap<String, Any>
        if (!map.containsKey("username")
            || (map["username"] != SharedPreferenceManager.instance.getString("username"))
        ) {
            Prefs.save("username", "")
            Prefs.save("password", "")
            Prefs.save("xmppDomain", "")
            Prefs.save("xmppHost", "")
            Prefs.save("xmppPort", 0)
            Prefs.save("sender_user_jid", "")
            Prefs.save("is_profile_logged", false)
            Prefs.save("is_logout", true)
            Prefs.save("is_logged_in", false)
            Prefs.save("profileSyncedDate", "")
            Prefs.save("profile_name", "")
            Prefs.save("mobile_number", "")
            Prefs.save("profile_image", "")
            Prefs.save("profile_thumb_image", "")
            Prefs.save("user_status", "")
            Prefs.save("email", "")
            Prefs.save("authToken", "")
            Prefs.save("countryCode", "")
            Prefs.save("auto_backup", false)
            Prefs.save("recentChatLastFetchedTimeStamp", "")
            Prefs.save("sdkVersion", "")
            Prefs.save("com.norroria.is_busy_status_enabled", false)
            FlyDatabaseManager.getDatabaseManager()?.deleteAll()

            // Call logs are cleared only when the call SDK was recorded as initialized. The
            // database wipe above runs in either case, and is skipped only when no database
            // manager exists.
            if (SharedPreferenceManager.instance.getBoolean("call_sdk_initialized")) {
                CallLogManager.clearCallLogs()
            }
        }

    }


    override fun deliveryStatusApiSuccess(commonDTO: CommonDTO) {
        try {
            val pair = Pair(commonDTO.data, commonDTO.flyCallback)
            val map = pair.first as HashMap<String, Any>
            val `object` = pair.second as FlyCallback
            val apiMessageData = FlyExtensions.getData(commonDTO.data) as ApiMessageData

            // A null or empty message content, or a null or empty message ID, is answered with a
            // failure with code 799. The handler then returns without touching the database.
            if (apiMessageData.messageContent == null || apiMessageData.messageContent.length == 0 || apiMessageData.messageId == null || apiMessageData.messageId.length == 0) {
                FlyExtensions.addMessage(
                    map,
                    "Message ID or MessageContent is Null or Empty"
                )
                `object`.flyResponse(
                    false,
                    FlyException("Invalid Data", 799),
                    map
                )
                return
            }

            // A message counts as a carbon when its sender equals its recipient and that JID is
            // the current user's own.
            if (apiMessageData.messageFrom == apiMessageData.messageTo && FlyUtils.isItMyJID(
                    apiMessageData.messageTo
                )
            ) {//Carbon Receive
                DatabaseUtils.insertCarbonMessage(apiMessageData)
                FlyExtensions.addMessage(map, "Message Inserted to DB as carbon")
            } else {
                // Only a carbon is stored here.
                FlyExtensions.addMessage(map, "Delivery status sent")
            }
            `object`.flyResponse(true, null, map)
        } catch (e: Exception) {
            LogMessage.e(e)
            commonDTO.flyCallback.flyResponse(false, e, commonDTO.data)
        }
    }

    /**
     * None of the steps here is in a try block. The file token from the upload response is added
     * to the same map under the name "fileToken" before the map is returned.
     */
    override fun feedBackMediaUploadSuccess(commonDTO: CommonDTO) {
        val (map, flyCallback) = Pair(commonDTO.data, commonDTO.flyCallback)
        val fileResponse = FlyExtensions.getData(map) as FileUploadResponse
        val thumbToken = fileResponse.data.fileToken
        FlyExtensions.addParams(map, thumbToken, "fileToken")
        flyCallback.flyResponse(true, null, map)
    }

    override fun callLogSyncSuccess(commonDTO: CommonDTO) {
        val (map, flyCallback) = Pair(commonDTO.data, commonDTO.flyCallback)
        try {
            // The map must hold a List of CallLogs under "unSyncedCallLogs". updateInTx writes
            // them in a single transaction, so a failure leaves none of them updated and is
            // reported through the catch block.
            val unSyncedLogs = map["unSyncedCallLogs"] as List<CallLogs>
            FlyDatabase.getDaoSession().callLogsDao.updateInTx(unSyncedLogs)
            FlyExtensions.addMessage(map, "Call logs synced successfully")
            flyCallback.flyResponse(true, null, map)

        } catch (e: Exception) {
            LogMessage.e(e)
            FlyExtensions.addMessage(map, e.localizedMessage)
            flyCallback.flyResponse(false, e, map)
        }

    }

    override fun updateAvailableFeatureList(featureData: Features) {
        // The feature set is serialized with GSON and prefixed with a fixed label and a colon. The
        // string is then encrypted before it is stored, so the database never holds the plain
        // JSON.
        val featureDataString = "featureContent" + "featureContent" + "featureContent" + "featureContent" + ":" +
                Utils.getGSONInstance().toJson(featureData)

        val licenseKey = Prefs.getString("licenseKey")
        // The licence key must have at least three characters, otherwise substring throws. Nothing
        // in this method catches that, so the exception goes to the caller.
        val licenseKeyFirstVal = licenseKey.trim().substring(0,3)
        // Encryption key is built from the licence key prefix around a fixed separator
        val secretString = licenseKeyFirstVal + "SECRET_PLACEHOLDER" + licenseKey.substring(0,3)

        val encryptedData = FlyUtils.encryptString(featureDataString, secretString)

        // The encrypted string is what gets stored, replacing any earlier feature list.
        FlyDatabaseManager.AVAILABLE_FEATURE.insertOrUpdateAvailableFeatureList(encryptedData)
    }

    override suspend fun getUserListSuccess(dto: CommonDTO) {
        val (map, flyCallback) = Pair(dto.data, dto.flyCallback)
        try {
            LogMessage.d(TAG, "#apicall getUserList getUserListSuccess")

            // Success replies use a new map holding the message, the converted profile list and
            // "total_pages". The failure reply reuses the incoming map instead.
            val responseMap = hashMapOf<String, Any>()
            val response = FlyExtensions.getData(map) as com.norroria.flynetwork.model.userlist.Data
            val profileDetailsList = arrayListOf<ProfileDetails>()
            response.userList.forEach {
                // Each server user record is converted to a ProfileDetails, keeping the server's
                // order. If any conversion fails, the whole call is reported as a failure.
                profileDetailsList.add(it.getProfileDetail())
            }
            LogMessage.d(TAG, "#apicall getUserList User List fetched successfully")
            FlyExtensions.addMessage(responseMap, "User List fetched successfully")
            FlyExtensions.addData(responseMap, profileDetailsList)
            FlyExtensions.addParams(responseMap, response.totalPages, "total_pages")
            executeCodeInMainThread {
                flyCallback.flyResponse(true, null, responseMap)
            }
        } catch (exception: Exception) {
            LogMessage.d(TAG, "#apicall getUserList getUserListSuccess: $exception")
            LogMessage.e(exception)
            FlyExtensions.addMessage(map, exception.localizedMessage)
            executeCodeInMainThread {
                flyCallback.flyResponse(false, exception, map)
            }
        }
    }
}

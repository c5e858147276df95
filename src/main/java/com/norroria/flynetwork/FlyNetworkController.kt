/*
 * Runs the SDK's REST calls and turns every reply into a FlyCallback answer that carries a result
 * map. Most public calls go through call, which launches the block on the controller's IO scope
 * with a fresh map and sends anything thrown to handleException. Replies with status and message
 * fields pass through handleStatusResponse, and raw JSON replies pass through rawBodyResult. Both
 * write the status code and message into the map before the success step or the failure callback
 * runs. Registration stores the decrypted credentials in Prefs and then chains into the
 * configuration call, which reports the register success. On success, data is often handed to
 * FlyNetworkCallbackInterface rather than straight to the callback.
 */
package com.norroria.flynetwork

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norroria.FlyExtensions
import com.norroria.R
import com.norroria.flycommons.Features
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.FlyConstants
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.Result
import com.norroria.flycommons.SingleLiveEvent
import com.norroria.flycommons.exception.FlyException
import com.norroria.flycommons.models.CommonDTO
import com.norroria.flycommons.models.MetaData
import com.norroria.flycommons.models.MetaDataUserList
import com.norroria.api.models.ChatListParams
import com.norroria.flynetwork.listener.ChatMessageListener
import com.norroria.flynetwork.listener.RecentChatListener
import com.norroria.flynetwork.model.ConfigDecodedData
import com.norroria.flynetwork.model.RefreshAuthTokenRequest
import com.norroria.flynetwork.model.contactsync.ContactSyncRequest
import com.norroria.flynetwork.model.messageChat.ChatMessageRequestModel
import com.norroria.flynetwork.model.muteUser.MuteStatusRequestModel
import com.norroria.flynetwork.model.recentChat.Data
import com.norroria.flynetwork.model.register.RegisterConfigResponse
import com.norroria.flynetwork.model.register.RegisterRequest
import com.norroria.flynetwork.model.register.RegisterRequestModel
import com.norroria.flynetwork.model.topicid.RequestTopicCreationModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext

/**
 * Base of FlyNetworkSdk: the REST calls of the SDK and the shared result and error handling.
 * Every public call runs on the IO dispatcher and answers through its FlyCallback.
 */
abstract class FlyNetworkController(
    val context: Context,
    val openApiCalls: ApiCalls,
    val apiCalls: ApiCalls,
    val backupApiCalls: BackupApiCalls
) : CoroutineScope {

    /**
     * Every launch in this scope starts on the IO dispatcher. The SupervisorJob keeps one failing
     * child from cancelling the scope and the other calls.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    /**
     * Read from resources on each access, so it follows the current locale.
     */
    val apiExceptionMessage: String
        get() = context.getString(R.string.fly_error_api_exception)

    /**
     * Suspends until action has run on the IO dispatcher. The calls below deliver their callbacks
     * and success steps through it.
     */
    suspend fun runOnBackground(action: () -> Unit) = withContext(Dispatchers.IO) { action() }

    /**
     * Suspends until action has run on the main thread.
     */
    suspend fun executeCodeInMainThread(action: () -> Unit) = withContext(Dispatchers.Main) { action() }

    /**
     * Writes the status code and message into the map, then fails the callback with a FlyException
     * carrying the same code and message.
     */
    @Suppress("UNCHECKED_CAST")
    fun handleErrorResponse(map: MutableMap<String, in Any>, code: Int, message: String, callback: FlyCallback) {
        FlyExtensions.addHttpStatusCode(map, code)
        FlyExtensions.addMessage(map, message)
        // The cast works because callers pass a HashMap. Generics are erased, so the nullable
        // values are not checked.
        callback.flyResponse(false, FlyException(message, code), map as HashMap<String, Any>)
    }

    /** No network gives 805 with the network error text, a FlyException keeps its own code, anything else is 500. */
    @Suppress("UNCHECKED_CAST")
    fun handleException(exception: Exception, map: MutableMap<String, in Any>, callback: FlyCallback) {
        // Every exception is logged before it is sorted by type.
        LogMessage.e("FLyNetwork", exception)
        when (exception) {
            is IOException -> {
                FlyExtensions.addMessage(map, FlyExtensions.getString(R.string.fly_network_error))
                // This branch adds only the message to the map, not a status code; the 805 travels
                // in the exception.
                callback.flyResponse(false, FlyException(FlyExtensions.getString(R.string.fly_network_error), 805), map as HashMap<String, Any>)
            }
            is FlyException -> {
                // A FlyException without a message puts an empty string into the map.
                FlyExtensions.addMessage(map, exception.message ?: "")
                callback.flyResponse(false, exception, map as HashMap<String, Any>)
            }
            else -> handleErrorResponse(map, 500, apiExceptionMessage, callback)
        }
    }

    /**
     * Same handling as handleException, under a second name.
     */
    fun handleApiException(exception: Exception, map: MutableMap<String, in Any>, callback: FlyCallback) =
        handleException(exception, map, callback)

    /**
     * Builds a form with a type field of profile and the file under the name file. OkHttp reads
     * the file while the request is written, not here.
     */
    fun createProfileUploadBody(file: File): RequestBody = MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("type", "profile")
        .addFormDataPart("file", file.name, file.asRequestBody("image/*".toMediaTypeOrNull()))
        .build()

    /** Runs a call whose body carries status and message: 200 goes to onSuccess, any other status fails. */
    private suspend fun <T> handleStatusResponse(
        response: Response<T>, status: (T) -> Int?, message: (T) -> String?,
        map: HashMap<String, Any?>, callback: FlyCallback, onSuccess: suspend (T) -> Unit
    ) {
        // Retrofit gives a body only for 2xx replies; other replies go to the else branch.
        val body = response.body()
        if (response.isSuccessful && body != null) {
            // The status field in the body wins over the HTTP code. For example, HTTP 200 with
            // status 401 records 401 and fails with FlyException(message, 401). A null status
            // falls back to 200 and onSuccess runs.
            val code = status(body) ?: response.code()
            FlyExtensions.addHttpStatusCode(map, code)
            // Without a body message, the HTTP reason phrase is used instead.
            FlyExtensions.addMessage(map, message(body) ?: response.message())
            if (code == 200) onSuccess(body)
            else runOnBackground { callback.flyResponse(false, FlyException(message(body) ?: response.message(), code), map) }
        } else {
            // An unsuccessful or empty reply fails with the HTTP code and reason phrase.
            handleErrorResponse(map, response.code(), response.message(), callback)
        }
    }

    /**
     * Wraps a request so that any exception thrown in the block, including a FlyException thrown
     * on purpose, reaches the callback through handleException.
     */
    private fun call(callback: FlyCallback, block: suspend (HashMap<String, Any?>) -> Unit) {
        launch {
            // Each call gets its own map, so results from concurrent calls never share state.
            val map = HashMap<String, Any?>()
            try {
                block(map)
            } catch (e: Exception) {
                handleException(e, map, callback)
            }
        }
    }

    /**
     * The licence key comes from Prefs, not from the model. The metadata entry is added only when
     * the model has metadata.
     */
    private fun registerData(model: RegisterRequestModel): HashMap<String, Any> = hashMapOf<String, Any>(
        "licenseKey" to Prefs.getString("licenseKey"),
        "identifier" to model.identifier,
        "deviceToken" to model.deviceToken,
        "voipDeviceToken" to model.voipDeviceToken,
        "forceRegister" to model.forceRegister,
        "userType" to model.userType,
        "deviceType" to FlyUtils.getDeviceType()
    ).apply { model.metaData?.let { put("metadata", it) } }

    /** The decoded register reply holds username, password and token, which are stored for login. */
    private suspend fun onRegistered(response: Response<RegisterConfigResponse>, map: HashMap<String, Any?>, callback: FlyCallback, fnci: FlyNetworkCallbackInterface) {
        // The data field is decrypted with a key built from the stored licence key and parsed as a
        // JSON object. A missing username throws, and call reports that as a 500 failure. A
        // missing password or token is stored as an empty string.
        handleStatusResponse(response, { it.status }, { it.message }, map, callback) { body ->
            val decoded = FlyUtils.decryptAPIString(body.data, FlyUtils.keyText(Prefs.getString("licenseKey"), 3))
            val user = JsonParser.parseString(decoded).asJsonObject
            val username = user.get("username").asString
            map["username"] = username
            // This runs before the new credentials are saved, so Prefs still hold the earlier
            // values while it runs.
            fnci.checkAndClearLocalData(CommonDTO(map as HashMap<String, Any>, callback))
            Prefs.save("username", username)
            Prefs.save("password", user.get("password")?.asString ?: "")
            // The token is stored encrypted with a key built from the username. refreshAuthToken
            // writes the new token with the same kind of key.
            Prefs.save("authToken", FlyUtils.encryptString(user.get("token")?.asString ?: "", FlyUtils.keyText(username, 3)))
            Prefs.save("is_logged_in", true)
            Prefs.save("is_logout", false)
            FlyExtensions.addData(map, user.toString())
            // The callback is not answered here. The chained configuration call answers it, so a
            // failed configuration fails the registration as well.
            getConfigurationSettings(callback, fnci, true)
        }
    }

    /**
     * The JSON of registerData is encrypted with the licence-key based key and sent inside
     * RegisterRequest.
     */
    fun registerUser(model: RegisterRequestModel, callback: FlyCallback, fnci: FlyNetworkCallbackInterface) = call(callback) { map ->
        FlyExtensions.addParams(map, model)
        val data = FlyUtils.encryptAPIString(FlyUtils.getGSONInstance().toJson(registerData(model)), FlyUtils.keyText(Prefs.getString("licenseKey"), 3))
        onRegistered(openApiCalls.register(RegisterRequest(data)), map, callback, fnci)
    }

    fun registerTrialUser(model: RegisterRequestModel, callback: FlyCallback, fnci: FlyNetworkCallbackInterface) = call(callback) { map ->
        FlyExtensions.addParams(map, model)
        // The trial path sends the plain map with no encryption, but its reply goes through the
        // same onRegistered steps.
        onRegistered(openApiCalls.registerTrialUser(registerData(model)), map, callback, fnci)
    }

    /**
     * The public form always reports through configSuccess and never through registerSuccess.
     */
    fun getConfigurationSettings(callback: FlyCallback, fnci: FlyNetworkCallbackInterface) = getConfigurationSettings(callback, fnci, false)

    /** Stores the decoded chat, call and feature settings; after a register the register success follows. */
    private fun getConfigurationSettings(callback: FlyCallback, fnci: FlyNetworkCallbackInterface, afterRegister: Boolean) = call(callback) { map ->
        handleStatusResponse(apiCalls.config(), { it.status }, { it.message }, map, callback) { body ->
            val decoded = FlyUtils.decryptAPIString(body.data, FlyUtils.keyText(Prefs.getString("licenseKey"), 3))
            // The decrypted text is mapped onto ConfigDecodedData. Each setting below is saved
            // only when present, so a missing field keeps the value stored before.
            val config = FlyUtils.getGSONInstance().fromJson(decoded, ConfigDecodedData::class.java)
            config.xmppDomain?.let { Prefs.save("xmppDomain", it) }
            config.xmppHost?.let { Prefs.save("xmppHost", it) }
            config.xmppPort?.let { Prefs.save("xmppPort", it) }
            config.signalServerDomain?.let { Prefs.save("signalServerDomain", it) }
            config.callRoutingServer?.let { Prefs.save("callRoutingServer", it) }
            // STUN and TURN entries are saved as JSON text; recallTime is saved as a string.
            config.stuns?.let { Prefs.save("stuns", FlyUtils.getGSONInstance().toJson(it)) }
            config.turns?.let { Prefs.save("turns", FlyUtils.getGSONInstance().toJson(it)) }
            config.adminUser?.let { Prefs.save("adminUser", it) }
            config.recallTime?.let { Prefs.save("recallTime", it.toString()) }
            config.pinTimeOut?.let { Prefs.save("pinTimeOut", it) }
            config.callReconnectionTimeOut?.let { Prefs.save("callReconnectionTimeOut", it) }
            // A feature counts as available only when its flag is exactly true; null counts as
            // false.
            fnci.updateAvailableFeatureList(Features(config.chatHistory == true, config.groupCall == true,
                config.groupChat == true, config.one2oneCall == true))
            FlyExtensions.addData(map, config)
            val dto = CommonDTO(map as HashMap<String, Any>, callback)
            // After a register, registerSuccess runs and then the callback gets success. Otherwise
            // only configSuccess is told, and the callback is not answered here.
            runOnBackground { if (afterRegister) { fnci.registerSuccess(dto); callback.flyResponse(true, null, map) } else fnci.configSuccess(dto) }
        }
    }

    /**
     * The username and token are also recorded in the map as the request parameters.
     */
    fun verifyToken(uniqueId: String, token: String, callback: FlyCallback) = call(callback) { map ->
        val request = hashMapOf<String, Any>("userName" to uniqueId, "token" to token)
        FlyExtensions.addParams(map, request)
        handleStatusResponse(apiCalls.verifyToken(request), { it.status }, { it.message }, map, callback) {
            runOnBackground { callback.flyResponse(true, null, map) }
        }
    }

    /** Logs in again with the stored credentials and stores the new token. */
    fun refreshAuthToken(licenseKey: String, callback: FlyCallback) = call(callback) { map ->
        val username = Prefs.getString("username")
        // Uses the username and password that onRegistered saved. The licenseKey argument is not
        // sent and only goes into the result map.
        val request = RefreshAuthTokenRequest(username, Prefs.getString("password"), FlyUtils.getDeviceType())
        handleStatusResponse(openApiCalls.refreshAuthToken(request), { it.status }, { it.message }, map, callback) { body ->
            Prefs.save("authToken", FlyUtils.encryptString(body.data?.token ?: "", FlyUtils.keyText(username, 3)))
            // Recorded as a parameter under the key licenseKey.
            FlyExtensions.addParams(map, licenseKey, "licenseKey")
            runOnBackground { callback.flyResponse(true, null, map) }
        }
    }

    /**
     * Launches directly instead of using call, so every answer can pass through the wrapper below
     * first.
     */
    fun contactSync(request: ContactSyncRequest, syncFlag: Boolean, syncState: SingleLiveEvent<Result<Boolean>>, callback: FlyCallback, fnci: FlyNetworkCallbackInterface) = launch {
        val map = HashMap<String, Any?>()
        val result = object : FlyCallback {
            override fun flyResponse(isSuccess: Boolean, throwable: Throwable?, data: HashMap<String, Any>) {
                // Each answer also posts to syncState. A failure whose throwable is not an
                // Exception, or is null, is posted as FlyException 801.
                syncState.postValue(if (isSuccess) Result.Success(true) else Result.Error(throwable as? Exception ?: FlyException("Contact sync failed", 801)))
                callback.flyResponse(isSuccess, throwable, data)
            }
        }
        try {
            LogMessage.d("FLyNetwork", "#apicall #contact contactSync first sync: $syncFlag")
            FlyExtensions.addParams(map, request)
            FlyExtensions.addParams(map, syncFlag, FlyConstants.getIS_FIRST_TIME())
            // Chooses the endpoint from the stored mobile-number-login flag; the email-login
            // endpoint is used otherwise.
            val response = if (Prefs.getBoolean("enable_mobile_number_login")) apiCalls.contanctSync(request) else apiCalls.contactSyncForEmailLogIn(request)
            handleStatusResponse(response, { it.status }, { it.message }, map, result) { body ->
                FlyExtensions.addData(map, body)
                // On success the wrapper is handed to contactSyncSuccess, so syncState is set only
                // when that path calls it.
                fnci.contactSyncSuccess(CommonDTO(map as HashMap<String, Any>, result))
            }
        } catch (e: Exception) {
            // Failures go through the wrapper, so syncState gets the error too.
            handleException(e, map, result)
        }
    }

    fun createTopic(topicName: String, metaData: List<MetaData>, callback: FlyCallback) = call(callback) { map ->
        val metaJson = JsonObject().apply { metaData.forEach { addProperty(it.key, it.value) } }
        val response = apiCalls.createTopic(RequestTopicCreationModel(topicName, metaJson))
        // The reply is read as raw JSON, not as a typed model.
        rawBodyResult(response, map, callback)
    }

    /**
     * The topic ids are passed unchanged to the API.
     */
    fun getTopics(topicIds: ArrayList<String>, callback: FlyCallback) = call(callback) { map ->
        rawBodyResult(apiCalls.getTopics(topicIds), map, callback)
    }

    fun getMetaData(callback: FlyCallback) = call(callback) { map ->
        rawBodyResult(apiCalls.getMetaData(), map, callback)
    }

    /**
     * The list is sent as a JSON array under metaData.
     */
    fun updateMetaData(metaData: List<MetaData>, callback: FlyCallback) = call(callback) { map ->
        val request = JsonObject().apply { add("metaData", FlyUtils.getGSONInstance().toJsonTree(metaData)) }
        rawBodyResult(apiCalls.updateMetaData(request), map, callback)
    }

    /** Replies read as text: the data element of the JSON body becomes the result data. */
    private suspend fun rawBodyResult(response: Response<okhttp3.ResponseBody>, map: HashMap<String, Any?>, callback: FlyCallback) {
        // The body stream is read here once, so the text must be kept rather than read again.
        val text = response.body()?.string()
        if (!response.isSuccessful || text == null) return handleErrorResponse(map, response.code(), response.message(), callback)
        val json = JsonParser.parseString(text).asJsonObject
        // A status field in the JSON wins over the HTTP code. A status that is not a number
        // throws, and call reports that as 500.
        val status = json.get("status")?.asInt ?: response.code()
        FlyExtensions.addHttpStatusCode(map, status)
        FlyExtensions.addMessage(map, json.get("message")?.asString ?: "")
        // Only a present data element is added, as its JSON text.
        json.get("data")?.let { FlyExtensions.addData(map, it.toString()) }
        // Success only when the status is 200. Any other status fails with the JSON message, which
        // may be null.
        runOnBackground { callback.flyResponse(status == 200, if (status == 200) null else FlyException(json.get("message")?.asString, status), map) }
    }

    /**
     * An empty list asks the server to delete every call log; a non-empty list sends those room
     * ids with status delete.
     */
    fun deleteACallLog(callIds: List<String>, callback: FlyCallback, fnci: FlyNetworkCallbackInterface) = call(callback) { map ->
        val request = hashMapOf<String, Any>("roomIds" to callIds)
        // For example, ["a","b"] sends roomIds [a,b] with status delete, and the map gets
        // delete_all false.
        if (callIds.isNotEmpty()) request["status"] = "delete"
        map["delete_all"] = callIds.isEmpty()
        map["call_ids"] = callIds
        handleStatusResponse(apiCalls.deleteCalls(request), { it.status }, { it.message }, map, callback) {
            runOnBackground { fnci.deleteCallLog(CommonDTO(map as HashMap<String, Any>, callback)) }
        }
    }

    /**
     * An empty topicId uses the plain history endpoint; otherwise every filter is sent as a string
     * query map.
     */
    fun getChatMessageHistory(model: ChatMessageRequestModel, listener: ChatMessageListener, callback: FlyCallback, fnci: FlyNetworkCallbackInterface) = call(callback) { map ->
        val response = if (model.topicId.isEmpty()) {
            apiCalls.getChatMessageList(model.chatType, model.participant, model.messageId, model.direction, model.skipDeleted, model.limit)
        } else {
            val query = hashMapOf("chatType" to model.chatType, "participant" to model.participant, "messageId" to model.messageId,
                "direction" to model.direction, "skipDeleted" to model.skipDeleted.toString(), "size" to model.limit.toString(), "topicId" to model.topicId)
            // The metadata filter is added only when its key is not empty. Values are joined by
            // commas, so ["x","y"] sends x,y.
            model.messageMetaData?.takeIf { it.key.isNotEmpty() }?.let { query["metadataKey"] = it.key; query["metadataValues"] = it.value.joinToString(",") }
            apiCalls.getChatMessageListBasedOnTopicId(query)
        }
        handleStatusResponse(response, { it.status }, { it.message }, map, callback) { body ->
            FlyExtensions.addData(map, body)
            // The history body goes into the map, and fnci gets the listener, the map and the
            // model.
            runOnBackground { fnci.getChatMessageListSuccess(listener, map as HashMap<String, Any>, model, callback) }
        }
    }

    fun getRecentChat(listener: RecentChatListener, size: Int, refresh: Boolean, callback: FlyCallback, fnci: FlyNetworkCallbackInterface) = call(callback) { map ->
        val messageTime = if (refresh) 0L else Prefs.getString("recentChatLastFetchedTimeStamp").toLongOrNull() ?: 0L
        handleStatusResponse(apiCalls.getRecentChatList(messageTime, size), { it.status }, { it.message }, map, callback) { body ->
            FlyExtensions.addData(map, body)
            runOnBackground { fnci.getRecentChatListSuccess(listener, map as HashMap<String, Any>, refresh, callback) }
        }
    }

    /**
     * The filter type is sent as the enum constant's name in lower case.
     */
    fun getRecentChatFilterBased(params: ChatListParams, listener: RecentChatListener, callback: FlyCallback, fnci: FlyNetworkCallbackInterface) = call(callback) { map ->
        val response = apiCalls.getRecentChatFilterBased(params.chatListType.name.lowercase(), params.lastMessageTime, params.limit)
        val text = response.body()?.string()
        if (!response.isSuccessful || text == null) return@call handleErrorResponse(map, response.code(), response.message(), callback)
        val json = JsonParser.parseString(text).asJsonObject
        // Data is added only when the data element is a JSON object, parsed into Data; otherwise
        // the map has no data.
        json.get("data")?.takeIf { it.isJsonObject }?.let { FlyExtensions.addData(map, FlyUtils.getGSONInstance().fromJson(it, Data::class.java)) }
        // The success step runs for any successful HTTP reply; the status field in the JSON is not
        // read.
        runOnBackground { fnci.getRecentChatFilterSuccess(params, listener, map as HashMap<String, Any>, callback) }
    }

    fun getUserList(searchName: String, page: Int, pageSize: Int, metaData: MetaDataUserList?, callback: FlyCallback, fnci: FlyNetworkCallbackInterface) = call(callback) { map ->
        val response = apiCalls.getUserList(searchName, page, pageSize, metaData?.key, metaData?.value)
        handleStatusResponse(response, { it.status }, { it.message }, map, callback) { body ->
            FlyExtensions.addData(map, body.data!!)
            fnci.getUserListSuccess(CommonDTO(map as HashMap<String, Any>, callback))
        }
    }

    /**
     * Has no callback: failures are only logged and fnci is not told.
     */
    fun getMuteChatUserDetails(fnci: FlyNetworkCallbackInterface) = launch {
        try {
            val response = apiCalls.getMuteUserDetails()
            val data = response.body()?.data
            // Needs a successful HTTP reply, a body status of 200 and present data.
            if (response.isSuccessful && response.body()?.status == 200 && data != null) {
                // The muted chats are copied into a new mutable list. A setting status of 1 means
                // true; any other value means false.
                fnci.getMuteChatUserListSuccess(data.mutedChats.toMutableList(), data.muteSettingStatus == 1)
            } else LogMessage.e("FLyNetwork", "#apicall getMuteChatUserDetails failed ${response.code()}")
        } catch (e: Exception) {
            LogMessage.e("FLyNetwork", e)
        }
    }

    /** The request is the reply's data, as the callers read the mute they asked for from it on success and failure. */
    fun updateMuteStatusToServer(model: MuteStatusRequestModel, callback: FlyCallback) = call(callback) { map ->
        FlyExtensions.addData(map, model)
        // The reply body adds nothing to the map; only its status and message are used.
        handleStatusResponse(apiCalls.updateMuteStatus(model), { it.status }, { it.message }, map, callback) {
            runOnBackground { callback.flyResponse(true, null, map) }
        }
    }

    fun sendDeliveryStatus(request: HashMap<String, String>, callback: FlyCallback, fnci: FlyNetworkCallbackInterface) = call(callback) { map ->
        FlyExtensions.addParams(map, request)
        // The status arrives as text and is read as a number. A value that is not a number, such
        // as "ok", falls back to the HTTP code.
        handleStatusResponse(apiCalls.messageDelivery(request), { it.status?.toIntOrNull() }, { it.message }, map, callback) { body ->
            body.data?.let { FlyExtensions.addData(map, it) }
            runOnBackground { fnci.deliveryStatusApiSuccess(CommonDTO(map as HashMap<String, Any>, callback)) }
        }
    }

    fun updateFirebaseToken(token: String, callback: FlyCallback) = call(callback) { map ->
        val request = hashMapOf("deviceToken" to token, "deviceType" to FlyUtils.getDeviceType(),
            "deviceId" to Prefs.getString("common_api_device_Id"))
        handleStatusResponse(apiCalls.updateFirebaseToken(request), { it.status }, { it.message }, map, callback) {
            runOnBackground { callback.flyResponse(true, null, map) }
        }
    }

    fun uploadFeedBackFile(filePath: String, callback: FlyCallback, fnci: FlyNetworkCallbackInterface) = call(callback) { map ->
        val file = File(filePath)
        // A missing path or a directory fails before any upload with FlyException 803, which
        // handleException keeps as 803.
        if (!file.isFile) throw FlyException(FlyExtensions.getString(R.string.fly_error_file_not_available), 803)
        // Sent as a file part named file with a generic binary media type.
        val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("application/octet-stream".toMediaTypeOrNull()))
        handleStatusResponse(apiCalls.uploadFeedbackMedia(part), { it.status }, { it.message }, map, callback) { body ->
            FlyExtensions.addData(map, body)
            // FeedBackUploadSuccessAction is passed as the action itself and runs on the IO
            // dispatcher.
            runOnBackground(FeedBackUploadSuccessAction(fnci, map, callback))
        }
    }
}

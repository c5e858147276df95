/*
 * Declares the network layer's REST calls as a Retrofit service interface. On each method, the
 * annotations give the HTTP verb and the path, mostly an EndPoints constant resolved against the
 * base URL. They also say how each argument is sent: as a query parameter, header, path segment,
 * multipart part or body. Nearly every method suspends, so callers await it inside a coroutine. Methods
 * typed Response<T> return the status code and headers with the parsed body, and the caller checks
 * success itself; methods typed with a bare body type raise an exception on a non-2xx reply.
 */
package com.norroria.flynetwork

import kotlinx.coroutines.Deferred

import com.google.gson.JsonObject
import com.norroria.flycommons.models.ContusContactResponseData
import com.norroria.flycommons.models.ContusContactSyncTime
import com.norroria.flycommons.models.FeedBackResponse
import com.norroria.flycommons.models.FileUploadResponse
import com.norroria.flynetwork.model.DefaultResponse
import com.norroria.flynetwork.model.DeleteRequest
import com.norroria.flynetwork.model.GetRoomDetailsResponse
import com.norroria.flynetwork.model.MessageDeliveryResponse
import com.norroria.flynetwork.model.RefreshAuthTokenRequest
import com.norroria.flynetwork.model.RefreshAuthTokenResponse
import com.norroria.flynetwork.model.ValidateCallApiResponse
import com.norroria.flynetwork.model.ValidateCallRequest
import com.norroria.flynetwork.model.calllog.CallLogResponse
import com.norroria.flynetwork.model.calllog.CallLogsPostRequest
import com.norroria.flynetwork.model.calllogsync.CallLogSyncResponse
import com.norroria.flynetwork.model.callupdate.CallLogUpdateResponse
import com.norroria.flynetwork.model.chatsummary.ChatSummaryRequestModel
import com.norroria.flynetwork.model.chatsummary.ChatSummaryResponse
import com.norroria.flynetwork.model.contactsync.ContactSyncRequest
import com.norroria.flynetwork.model.contactsync.ContactSyncResponse
import com.norroria.flynetwork.model.contactus.ContactUsRequest
import com.norroria.flynetwork.model.contactus.ContactUsResponse
import com.norroria.flynetwork.model.createmeetlink.CreateMeetLinkResponse
import com.norroria.flynetwork.model.deleteaccount.DeleteAccountRequest
import com.norroria.flynetwork.model.deleteaccount.DeleteAccountResponse
import com.norroria.flynetwork.model.forward.ForwardRequestModel
import com.norroria.flynetwork.model.forward.ForwardResponse
import com.norroria.flynetwork.model.media.AwsFileCommitRequestModel
import com.norroria.flynetwork.model.media.MediaDownloadResponseModel
import com.norroria.flynetwork.model.media.MediaUploadRequestModel
import com.norroria.flynetwork.model.media.MediaUploadResponseModel
import com.norroria.flynetwork.model.messageChat.MessageChatListResponse
import com.norroria.flynetwork.model.moderation.ReportUser
import com.norroria.flynetwork.model.muteUser.MuteStatusRequestModel
import com.norroria.flynetwork.model.muteUser.MuteUsersDetailsResponse
import com.norroria.flynetwork.model.profile.ProfileUploadResponse
import com.norroria.flynetwork.model.recentChat.RecentChatListResponse
import com.norroria.flynetwork.model.register.RegisterConfigResponse
import com.norroria.flynetwork.model.register.RegisterRequest
import com.norroria.flynetwork.model.requestotp.RequestOtpResponse
import com.norroria.flynetwork.model.topicid.RequestTopicCreationModel
import com.norroria.flynetwork.model.userlist.UserListResponse
import com.norroria.flynetwork.model.verifyfcm.VerifyFcmResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

/**
 * Paths are shared across verbs: CALLS_ENDPOINT serves GET, POST, PUT and DELETE here, and
 * FILE_UPLOAD_ENDPOINT serves POST and DELETE, so editing one constant moves every call that uses
 * it.
 */
interface ApiCalls {

//     call

    @POST(EndPoints.CREATE_ROOM_FOR_MEET_ENDPOINT)
    suspend fun createMeetLink(): Response<CreateMeetLinkResponse>

    /**
     * linkName is sent as the roomLink query parameter; the result is not wrapped in Response, so
     * an error status arrives as an exception rather than a value to inspect.
     */
    @GET(EndPoints.GET_ROOM_DETAILS_ENDPOINT)
    suspend fun getRoomDetails(@Query("roomLink") linkName: String?): GetRoomDetailsResponse

    /**
     * The request object is serialised as the body by the instance's converter; like
     * getRoomDetails, this returns the bare body type.
     */
    @POST(EndPoints.VALIDATE_CALLS_ENDPOINT)
    suspend fun validateCall(@Body apiRequestModel: ValidateCallRequest?): ValidateCallApiResponse

    @Multipart
    @POST(EndPoints.FILE_UPLOAD_ENDPOINT)
    suspend fun uploadMediaCallForService(@Part mDirectedUserId: MultipartBody.Part?, @Part mAvailableUserId: MultipartBody.Part?, @Part mCallType: MultipartBody.Part?, @Part mCallId: MultipartBody.Part?, @Part mStatus: MultipartBody.Part?): Response<ResponseBody>


    /**
     * The map becomes the PUT body, so the keys and value types are fixed only by what the caller
     * puts in it.
     */
    @PUT(EndPoints.MEDIA_CALLS_ENDPOINT)
    suspend fun sendGroupCallLogAsync(@Body callStatus: HashMap<String,Any>?): Response<CallLogUpdateResponse>


//    Registration

    @POST(EndPoints.REGISTER_END_POINT)
    suspend fun register(@Body request: RegisterRequest?): Response<RegisterConfigResponse>

    /**
     * Also a free-form map body, so the field names the server reads are chosen entirely by the
     * caller.
     */
    @POST(EndPoints.VERIFY_TOKEN_END_POINT)
    suspend fun verifyToken(@Body request: HashMap<String, Any>?): Response<VerifyFcmResponse>

    /**
     * Posts to the login path; the refresh request object becomes the body.
     */
    @POST(EndPoints.REFRESH_TOKEN_ENDPOINT)
    suspend fun refreshAuthToken(@Body refreshAuthTokenRequest: RefreshAuthTokenRequest?): Response<RefreshAuthTokenResponse>

    /**
     * The only method here that does not suspend; how the request runs
     * depends on the declared return type and the call adapters of the Retrofit instance.
     */
    @GET(EndPoints.INFO_END_POINT)
    fun registerInfo(): Deferred<Any>

    /**
     * Sends no parameters or body of its own.
     */
    @GET(EndPoints.LOGOUT_ENDPOINT)
    suspend fun logout(): Response<DefaultResponse>

    /**
     * Parses the users/config reply into the same RegisterConfigResponse model that register
     * returns.
     */
    @GET(EndPoints.SETTINGS_END_POINT)
    suspend fun config(): Response<RegisterConfigResponse>

    @GET(EndPoints.FETCH_MUTE_USER_DETAILS)
    suspend fun getMuteUserDetails(): Response<MuteUsersDetailsResponse>

    /**
     * Returns the same muted-users model as getMuteUserDetails, so one parser handles both
     * replies.
     */
    @POST(EndPoints.UPDATE_MUTE_STATUS)
    suspend fun updateMuteStatus(@Body muteStatusRequestModel: MuteStatusRequestModel?): Response<MuteUsersDetailsResponse>

//    Chat

    @POST(EndPoints.CREATE_TOPIC)
    suspend fun createTopic(@Body requestTopicCreationModel: RequestTopicCreationModel?): Response<ResponseBody>

    /**
     * A collection query value is repeated per element, so ids a and b become
     * ?topicIds=a&topicIds=b; a null list adds nothing.
     */
    @GET(EndPoints.GET_TOPICS)
    suspend fun getTopics(@Query("topicIds") topicIds: ArrayList<String>?): Response<ResponseBody>

    /**
     * Returns the raw ResponseBody, which the caller must read and close, because the body holds
     * the connection until consumed.
     */
    @GET(EndPoints.GET_META_DATA)
    suspend fun getMetaData(): Response<ResponseBody>

    @PUT(EndPoints.UPDATE_META_DATA)
    suspend fun updateMetaData(@Body updateMetaDataRequest: JsonObject?): Response<ResponseBody>

    /**
     * Both values are primitives, so they are always sent; messageTime 0 and size 20 give
     * ?messageTime=0&size=20.
     */
    @GET(EndPoints.RECENT_CHAT_END_POINT)
    suspend fun getRecentChatList(@Query("messageTime") messageTime: Long, @Query("size") size: Int): Response<RecentChatListResponse>

    /**
     * Takes the same paging pair plus chatType, but the reply comes back unparsed; a null chatType
     * is left out of the URL.
     */
    @GET(EndPoints.FETCH_RECENT_CHAT_FILTER_BASED)
    suspend fun getRecentChatFilterBased(@Query("chatType") chatType: String?, @Query("messageTime") messageTime: Long, @Query("size") size: Int): Response<ResponseBody>

    @GET(EndPoints.CHAT_MESSAGE_HISTORY)
    suspend fun getChatMessageListBasedOnTopicId(@QueryMap queryParams: Map<String, String>?): Response<MessageChatListResponse>

    /**
     * Uses the same path with fixed parameters; null Strings are dropped from the URL, while
     * skipDeleted and size always appear, such as skipDeleted=true&size=50.
     */
    @GET(EndPoints.CHAT_MESSAGE_HISTORY)
    suspend fun getChatMessageList(@Query("chatType") chatType: String?, @Query("participant") participant: String?, @Query("messageId") messageId: String?, @Query("direction") direction: String?, @Query("skipDeleted") skipDeleted: Boolean, @Query("size") size: Int): Response<MessageChatListResponse>

    /**
     * The reply is parsed into RegisterConfigResponse, the model shared with register and config.
     */
    @POST(EndPoints.MODERATION_REPORT)
    suspend fun reportUserOrGroup(@Body reportRequest: ReportUser?): Response<RegisterConfigResponse>

//    deleteMsg

    @HTTP(method = "DELETE", path = EndPoints.FILE_UPLOAD_ENDPOINT, hasBody = true)
    suspend fun deleteMessages(@Body deleteRequest: DeleteRequest?): Response<DefaultResponse>

//    fileUpload

    @POST(EndPoints.FILE_UPLOAD_ENDPOINT)
    suspend fun profileImageUpload(@Body requestBody: RequestBody?): Response<ProfileUploadResponse>

    @GET(EndPoints.FILE_DOWNLOAD_GET_PREAUTHENTICATION_URL)
    suspend fun getMediaDownloadUrlRequest(@Query("fileToken") mediaRequestDownload: String?): Response<MediaDownloadResponseModel>

    /**
     * Sends a single part to media/ and parses the reply as FileUploadResponse; the part must
     * already hold its form name.
     */
    @Multipart
    @POST(EndPoints.FILE_UPLOAD_ENDPOINT)
    suspend fun uploadFeedbackMedia(@Part body: MultipartBody.Part?): Response<FileUploadResponse>

    /**
     * Requests one slice: the token is URL-encoded into the path, and startByte and endByte go out
     * as custom headers with those names, not as a standard Range header.
     */
    @GET("media/{filetoken}")
    suspend fun downloadChunkMediaCall(@Path("filetoken") fileToken: String?, @Header("startByte") startByte: Long, @Header("endByte") endByte: Long): Response<ResponseBody>

    @GET
    suspend fun downloadChunkFromPreAuthenticationUrl(@Url downloadUrl: String?, @Header("Range") byteRange: String?): Response<ResponseBody>

    @GET("media/{filetoken}")
    suspend fun downloadMediaCall(@Path("filetoken") fileToken: String?): Response<ResponseBody>

    /**
     * Posts the upload request model to media/upload and parses the reply into
     * MediaUploadResponseModel.
     */
    @POST(EndPoints.FILE_UPLOAD)
    suspend fun getMediaUploadRequestUrl(@Body mediaRequestModel: MediaUploadRequestModel?): Response<MediaUploadResponseModel>

    /**
     * PUTs raw bytes to a caller-supplied absolute URL, using the RequestBody's own content type
     * and length.
     */
    @PUT
    suspend fun uploadBinaryData(@Url putPreAuthenticationUrl: String?, @Body requestBody: RequestBody?): Response<ResponseBody>

    /**
     * Commits through the fixed media/upload/commit path and parses only a DefaultResponse.
     */
    @POST(EndPoints.FILE_UPLOAD_COMMIT_S3)
    suspend fun fileUploadFinalAWSCommitUrl(@Body awsFileRequestModel: AwsFileCommitRequestModel?): Response<DefaultResponse>

    /**
     * Both the target URL and the request come from the caller; with no body argument, Retrofit
     * posts an empty body.
     */
    @POST()
    suspend fun fileUploadFinalOracleCommitUrl(@Url() oracleCommitUrl: String?): Response<ResponseBody>

    @POST(EndPoints.FETCH_CHAT_SUMMARY_ENDPOINT)
    suspend fun fetchChatSummary(@Body chatSummaryRequestModel: ChatSummaryRequestModel?): Response<ChatSummaryResponse>


    /**
     * Uses an inline path literal rather than an EndPoints constant, so edits to the media
     * constants leave this call unchanged.
     */
    @POST("media/forward")
    suspend fun forwardMessages(@Body forwardRequestModel: ForwardRequestModel?): Response<ForwardResponse>



    /**
     * Shares its request and response models with contactSyncForEmailLogIn; the two differ only in
     * path, and the caller picks one.
     */
    @POST(EndPoints.NEW_CONTACT_SYNC_ENDPOINT)
    suspend fun contanctSync(@Body contactSyncRequest: ContactSyncRequest?): Response<ContactSyncResponse>

    @POST(EndPoints.CONTACT_SYNC_ENDPOINT_FOR_EMAIL_LOGIN)
    suspend fun contactSyncForEmailLogIn(@Body contactSyncRequest: ContactSyncRequest?): Response<ContactSyncResponse>

    /**
     * The String-to-String map is sent as a flat object of string values with PUT.
     */
    @PUT(EndPoints.MESSAGE_DELIVERY_ENDPOINT)
    suspend fun messageDelivery(@Body deliveryCloudApi: HashMap<String,String>?): Response<MessageDeliveryResponse>

    @PUT(EndPoints.FIREBASE_TOKEN_ENDPOINT)
    suspend fun updateFirebaseToken(@Body tokenRequest: HashMap<String,String>?): Response<DefaultResponse>

    /**
     * This overload sends every field as a query parameter on a body-less POST, so the description
     * is URL-encoded into the URL and null values are omitted. The parameter deviceType fills
     * deviceOs, and feedBackPlatformValue fills deviceType.
     */
    @POST(EndPoints.FEEDBACK)
    suspend fun sendFeedBack(@Query("deviceType") feedBackPlatformValue: String?, @Query("deviceOs") deviceType: String?, @Query("deviceModel") deviceModel: String?, @Query("appVersion") appVersion: String?, @Query("description") feedBackDescription: String?, @Query("fileToken") fileToken: String?): Response<FeedBackResponse>

    /**
     * This overload posts a ContactUsRequest body to moderation/feedback instead; Java chooses
     * between the two by argument types.
     */
    @POST(EndPoints.FEEDBACK_ENDPOINT)
    suspend fun sendFeedBack(@Body contactUsRequest: ContactUsRequest?): Response<ContactUsResponse>

    @POST(EndPoints.TRIAL_USER_REGISTER_END_POINT)
    suspend fun registerTrialUser(@Body registerRequest: HashMap<String, Any>?): Response<RegisterConfigResponse>

    /**
     * The body map holds only Strings, so every value must be converted to a string before the
     * call.
     */
    @POST(EndPoints.TRIAL_USER_CONTACT_SYNC_END_POINT)
    suspend fun syncTrialContacts(@Body registerRequest: HashMap<String, String>?): Response<JSONObject>

    /**
     * Each metadataValues entry is repeated as its own parameter; page and size always appear
     * (page 1, size 20 gives page=1&size=20), while a null name or metadataKey is dropped.
     */
    @GET(EndPoints.USER_LIST)
    suspend fun getUserList(@Query("name") userName: String?, @Query("page") pageIns: Int, @Query("size") pageSize: Int, @Query("metadataKey") metadataKey: String?, @Query("metadataValues") metadataValues: List<String>?): Response<UserListResponse>

    @GET(EndPoints.GET_OTP_END_POINT)
    suspend fun pinGetOtp(@Query("mobileNumber") mobileNumber: String?): Response<RequestOtpResponse>

    /**
     * Account deletion is a POST with a body, not an HTTP DELETE.
     */
    @POST(EndPoints.DELETE_ACCOUNT_ENDPOINT)
    suspend fun deleteAccount(@Body deleteAccountRequest: DeleteAccountRequest?): Response<DeleteAccountResponse>

    /**
     * Paged overload: the one-argument getCallLog below hits the same path but sends no page or
     * size.
     */
    @GET(EndPoints.CALLS_ENDPOINT)
    suspend fun getCallLog(@Query("lastSyncDate") callLogLastSyncDate: Long, @Query("page") page: Int, @Query("size") size: Int): Response<CallLogResponse>

    @GET(EndPoints.CALLS_ENDPOINT)
    suspend fun getCallLog(@Query("lastSyncDate") callLogLastSyncDate: Long): Response<CallLogResponse>

    /**
     * Posts a batch body to the same call-log path that getCallLog reads and sendCallLog and
     * deleteCalls also use.
     */
    @POST(EndPoints.CALLS_ENDPOINT)
    suspend fun syncCallLogs(@Body callLogRequest: CallLogsPostRequest?): Response<CallLogSyncResponse>


    @PUT(EndPoints.CALLS_ENDPOINT)
    suspend fun sendCallLog(@Body callLogRequest: HashMap<String, String>?): Response<CallLogUpdateResponse>

    @HTTP(method = "DELETE", path = EndPoints.CALLS_ENDPOINT, hasBody = true)
    suspend fun deleteCalls(@Body deleteCallLogRequest: HashMap<String, Any>?): Response<CallLogSyncResponse>

    /**
     * The list is sent as a bare array of strings as the DELETE body, for example ["a","b"].
     */
    @HTTP(method = "DELETE", path = EndPoints.SESSION_LOGOUT_ENDPOINT, hasBody = true)
    suspend fun sessionLogout(@Body requestModel: List<String>?): Response<DefaultResponse>

    @POST(EndPoints.CONTUS_EMAIL_CONTACTS)
    suspend fun getContusEmailContacts(@Body contusContactSyncTime: ContusContactSyncTime?): Response<ContusContactResponseData>
}

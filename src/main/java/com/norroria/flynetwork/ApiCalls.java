/*
 * Declares the network layer's REST calls as a Retrofit service interface. On each method, the
 * annotations give the HTTP verb and the path, mostly an EndPoints constant resolved against the
 * base URL. They also say how each argument is sent: as a query parameter, header, path segment,
 * multipart part or body. Nearly every method ends in a Continuation and returns Object, which is
 * how a Kotlin suspend function looks from Java, so callers await it inside a coroutine. Methods
 * typed Response<T> return the status code and headers with the parsed body, and the caller checks
 * success itself; methods typed with a bare body type raise an exception on a non-2xx reply.
 */
package com.norroria.flynetwork;

import kotlin.coroutines.Continuation;

import X7.T_2;

import com.google.gson.j_2;
import com.norroria.flycommons.models.ContusContactResponseData;
import com.norroria.flycommons.models.ContusContactSyncTime;
import com.norroria.flycommons.models.FeedBackResponse;
import com.norroria.flycommons.models.FileUploadResponse;
import com.norroria.flynetwork.model.DefaultResponse;
import com.norroria.flynetwork.model.DeleteRequest;
import com.norroria.flynetwork.model.GetRoomDetailsResponse;
import com.norroria.flynetwork.model.MessageDeliveryResponse;
import com.norroria.flynetwork.model.RefreshAuthTokenRequest;
import com.norroria.flynetwork.model.RefreshAuthTokenResponse;
import com.norroria.flynetwork.model.ValidateCallApiResponse;
import com.norroria.flynetwork.model.ValidateCallRequest;
import com.norroria.flynetwork.model.calllog.CallLogResponse;
import com.norroria.flynetwork.model.calllog.CallLogsPostRequest;
import com.norroria.flynetwork.model.calllogsync.CallLogSyncResponse;
import com.norroria.flynetwork.model.callupdate.CallLogUpdateResponse;
import com.norroria.flynetwork.model.chatsummary.ChatSummaryRequestModel;
import com.norroria.flynetwork.model.chatsummary.ChatSummaryResponse;
import com.norroria.flynetwork.model.contactsync.ContactSyncRequest;
import com.norroria.flynetwork.model.contactsync.ContactSyncResponse;
import com.norroria.flynetwork.model.contactus.ContactUsRequest;
import com.norroria.flynetwork.model.contactus.ContactUsResponse;
import com.norroria.flynetwork.model.createmeetlink.CreateMeetLinkResponse;
import com.norroria.flynetwork.model.deleteaccount.DeleteAccountRequest;
import com.norroria.flynetwork.model.deleteaccount.DeleteAccountResponse;
import com.norroria.flynetwork.model.forward.ForwardRequestModel;
import com.norroria.flynetwork.model.forward.ForwardResponse;
import com.norroria.flynetwork.model.media.AwsFileCommitRequestModel;
import com.norroria.flynetwork.model.media.MediaDownloadResponseModel;
import com.norroria.flynetwork.model.media.MediaUploadRequestModel;
import com.norroria.flynetwork.model.media.MediaUploadResponseModel;
import com.norroria.flynetwork.model.messageChat.MessageChatListResponse;
import com.norroria.flynetwork.model.moderation.ReportUser;
import com.norroria.flynetwork.model.muteUser.MuteStatusRequestModel;
import com.norroria.flynetwork.model.muteUser.MuteUsersDetailsResponse;
import com.norroria.flynetwork.model.profile.ProfileUploadResponse;
import com.norroria.flynetwork.model.recentChat.RecentChatListResponse;
import com.norroria.flynetwork.model.register.RegisterConfigResponse;
import com.norroria.flynetwork.model.register.RegisterRequest;
import com.norroria.flynetwork.model.requestotp.RequestOtpResponse;
import com.norroria.flynetwork.model.topicid.RequestTopicCreationModel;
import com.norroria.flynetwork.model.userlist.UserListResponse;
import com.norroria.flynetwork.model.verifyfcm.VerifyFcmResponse;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Paths are shared across verbs: CALLS_ENDPOINT serves GET, POST, PUT and DELETE here, and
 * FILE_UPLOAD_ENDPOINT serves POST and DELETE, so editing one constant moves every call that uses
 * it.
 */
public interface ApiCalls {

//     call

    @POST(EndPoints.CREATE_ROOM_FOR_MEET_ENDPOINT)
    Object createMeetLink(Continuation<? super Response<CreateMeetLinkResponse>> continuation);

    /**
     * linkName is sent as the roomLink query parameter; the result is not wrapped in Response, so
     * an error status arrives as an exception rather than a value to inspect.
     */
    @GET(EndPoints.GET_ROOM_DETAILS_ENDPOINT)
    Object getRoomDetails(@Query("roomLink") String linkName, Continuation<? super GetRoomDetailsResponse> continuation);

    /**
     * The request object is serialised as the body by the instance's converter; like
     * getRoomDetails, this returns the bare body type.
     */
    @POST(EndPoints.VALIDATE_CALLS_ENDPOINT)
    Object validateCall(@Body ValidateCallRequest apiRequestModel, Continuation<? super ValidateCallApiResponse> continuation);

    @Multipart
    @POST(EndPoints.FILE_UPLOAD_ENDPOINT)
    Object uploadMediaCallForService(@Part MultipartBody.Part mDirectedUserId,
                                     @Part MultipartBody.Part mAvailableUserId,
                                     @Part MultipartBody.Part mCallType,
                                     @Part MultipartBody.Part mCallId,
                                     @Part MultipartBody.Part mStatus,
                                     Continuation<? super Response<ResponseBody>> continuation);


    /**
     * The map becomes the PUT body, so the keys and value types are fixed only by what the caller
     * puts in it.
     */
    @PUT(EndPoints.MEDIA_CALLS_ENDPOINT)
    Object sendGroupCallLogAsync(@Body HashMap<String,Object> callStatus, Continuation<? super Response<CallLogUpdateResponse>> continuation);


//    Registration

    @POST(EndPoints.REGISTER_END_POINT)
    Object register(@Body RegisterRequest request, Continuation<? super Response<RegisterConfigResponse>> continuation);

    /**
     * Also a free-form map body, so the field names the server reads are chosen entirely by the
     * caller.
     */
    @POST(EndPoints.VERIFY_TOKEN_END_POINT)
    Object verifyToken(@Body HashMap<String, Object> request, Continuation<? super Response<VerifyFcmResponse>> continuation);

    /**
     * Posts to the login path; the refresh request object becomes the body.
     */
    @POST(EndPoints.REFRESH_TOKEN_ENDPOINT)
    Object refreshAuthToken(@Body RefreshAuthTokenRequest refreshAuthTokenRequest, Continuation<? super Response<RefreshAuthTokenResponse>> continuation);

    /**
     * The only method here without a Continuation, so it does not suspend; how the request runs
     * depends on the declared return type and the call adapters of the Retrofit instance.
     */
    @GET(EndPoints.INFO_END_POINT)
    T_2 registerInfo();

    /**
     * Sends no parameters or body of its own.
     */
    @GET(EndPoints.LOGOUT_ENDPOINT)
    Object logout(Continuation<? super Response<DefaultResponse>> continuation);

    /**
     * Parses the users/config reply into the same RegisterConfigResponse model that register
     * returns.
     */
    @GET(EndPoints.SETTINGS_END_POINT)
    Object config(Continuation<? super Response<RegisterConfigResponse>> continuation);

    @GET(EndPoints.FETCH_MUTE_USER_DETAILS)
    Object getMuteUserDetails(Continuation<? super Response<MuteUsersDetailsResponse>> continuation);

    /**
     * Returns the same muted-users model as getMuteUserDetails, so one parser handles both
     * replies.
     */
    @POST(EndPoints.UPDATE_MUTE_STATUS)
    Object updateMuteStatus(@Body MuteStatusRequestModel muteStatusRequestModel, Continuation<? super Response<MuteUsersDetailsResponse>> continuation);

//    Chat

    @POST(EndPoints.CREATE_TOPIC)
    Object createTopic(@Body RequestTopicCreationModel requestTopicCreationModel, Continuation<? super Response<ResponseBody>> continuation);

    /**
     * A collection query value is repeated per element, so ids a and b become
     * ?topicIds=a&topicIds=b; a null list adds nothing.
     */
    @GET(EndPoints.GET_TOPICS)
    Object getTopics(@Query("topicIds") ArrayList<String> topicIds, Continuation<? super Response<ResponseBody>> continuation);

    /**
     * Returns the raw ResponseBody, which the caller must read and close, because the body holds
     * the connection until consumed.
     */
    @GET(EndPoints.GET_META_DATA)
    Object getMetaData(Continuation<? super Response<ResponseBody>> continuation);

    @PUT(EndPoints.UPDATE_META_DATA)
    Object updateMetaData(@Body j_2 updateMetaDataRequest, Continuation<? super Response<ResponseBody>> continuation);

    /**
     * Both values are primitives, so they are always sent; messageTime 0 and size 20 give
     * ?messageTime=0&size=20.
     */
    @GET(EndPoints.RECENT_CHAT_END_POINT)
    Object getRecentChatList(@Query("messageTime") long messageTime,
                             @Query("size") int size,
                             Continuation<? super Response<RecentChatListResponse>> continuation);

    /**
     * Takes the same paging pair plus chatType, but the reply comes back unparsed; a null chatType
     * is left out of the URL.
     */
    @GET(EndPoints.FETCH_RECENT_CHAT_FILTER_BASED)
    Object getRecentChatFilterBased(@Query("chatType") String chatType,
                                    @Query("messageTime") long messageTime,
                                    @Query("size") int size,
                                    Continuation<? super Response<ResponseBody>> continuation);

    @GET(EndPoints.CHAT_MESSAGE_HISTORY)
    Object getChatMessageListBasedOnTopicId(@QueryMap Map<String, String> queryParams, Continuation<? super Response<MessageChatListResponse>> continuation);

    /**
     * Uses the same path with fixed parameters; null Strings are dropped from the URL, while
     * skipDeleted and size always appear, such as skipDeleted=true&size=50.
     */
    @GET(EndPoints.CHAT_MESSAGE_HISTORY)
    Object getChatMessageList(@Query("chatType") String chatType,
                              @Query("participant") String participant,
                              @Query("messageId") String messageId,
                              @Query("direction") String direction,
                              @Query("skipDeleted") boolean skipDeleted,
                              @Query("size") int size,
                              Continuation<? super Response<MessageChatListResponse>> continuation);

    /**
     * The reply is parsed into RegisterConfigResponse, the model shared with register and config.
     */
    @POST(EndPoints.MODERATION_REPORT)
    Object reportUserOrGroup(@Body ReportUser reportRequest, Continuation<? super Response<RegisterConfigResponse>> continuation);

//    deleteMsg

    @HTTP(method = "DELETE", path = EndPoints.FILE_UPLOAD_ENDPOINT, hasBody = true)
    Object deleteMessages(@Body DeleteRequest deleteRequest,
                          Continuation<? super Response<DefaultResponse>> continuation);

//    fileUpload

    @POST(EndPoints.FILE_UPLOAD_ENDPOINT)
    Object profileImageUpload(@Body RequestBody requestBody, Continuation<? super Response<ProfileUploadResponse>> continuation);

    @GET(EndPoints.FILE_DOWNLOAD_GET_PREAUTHENTICATION_URL)
    Object getMediaDownloadUrlRequest(@Query("fileToken") String mediaRequestDownload,
                                      Continuation<? super Response<MediaDownloadResponseModel>> continuation);

    /**
     * Sends a single part to media/ and parses the reply as FileUploadResponse; the part must
     * already hold its form name.
     */
    @Multipart
    @POST(EndPoints.FILE_UPLOAD_ENDPOINT)
    Object uploadFeedbackMedia(@Part MultipartBody.Part body, Continuation<? super Response<FileUploadResponse>> continuation);

    /**
     * Requests one slice: the token is URL-encoded into the path, and startByte and endByte go out
     * as custom headers with those names, not as a standard Range header.
     */
    @GET("media/{filetoken}")
    Object downloadChunkMediaCall(@Path("filetoken") String fileToken, @Header("startByte") long startByte, @Header("endByte") long endByte, Continuation<? super Response<ResponseBody>> continuation);

    @GET
    Object downloadChunkFromPreAuthenticationUrl(
            @Url String downloadUrl,
            @Header("Range") String byteRange, Continuation<? super Response<ResponseBody>> continuation);

    @GET("media/{filetoken}")
    Object downloadMediaCall(@Path("filetoken") String fileToken,
                             Continuation<? super Response<ResponseBody>> continuation);

    /**
     * Posts the upload request model to media/upload and parses the reply into
     * MediaUploadResponseModel.
     */
    @POST(EndPoints.FILE_UPLOAD)
    Object getMediaUploadRequestUrl(@Body MediaUploadRequestModel mediaRequestModel,
                                    Continuation<? super Response<MediaUploadResponseModel>> continuation);

    /**
     * PUTs raw bytes to a caller-supplied absolute URL, using the RequestBody's own content type
     * and length.
     */
    @PUT
    Object uploadBinaryData(
            @Url String putPreAuthenticationUrl,
            @Body RequestBody requestBody, Continuation<? super Response<ResponseBody>> continuation);

    /**
     * Commits through the fixed media/upload/commit path and parses only a DefaultResponse.
     */
    @POST(EndPoints.FILE_UPLOAD_COMMIT_S3)
    Object fileUploadFinalAWSCommitUrl(@Body AwsFileCommitRequestModel awsFileRequestModel,
                                       Continuation<? super Response<DefaultResponse>> continuation);

    /**
     * Both the target URL and the request come from the caller; with no body argument, Retrofit
     * posts an empty body.
     */
    @POST()
    Object fileUploadFinalOracleCommitUrl(@Url() String oracleCommitUrl, Continuation<? super Response<ResponseBody>> continuation);

    @POST(EndPoints.FETCH_CHAT_SUMMARY_ENDPOINT)
    Object fetchChatSummary(@Body ChatSummaryRequestModel chatSummaryRequestModel, Continuation<? super Response<ChatSummaryResponse>> continuation);


    /**
     * Uses an inline path literal rather than an EndPoints constant, so edits to the media
     * constants leave this call unchanged.
     */
    @POST("media/forward")
    Object forwardMessages(@Body ForwardRequestModel forwardRequestModel, Continuation<? super Response<ForwardResponse>> continuation);



    /**
     * Shares its request and response models with contactSyncForEmailLogIn; the two differ only in
     * path, and the caller picks one.
     */
    @POST(EndPoints.NEW_CONTACT_SYNC_ENDPOINT)
    Object contanctSync(@Body ContactSyncRequest contactSyncRequest, Continuation<? super Response<ContactSyncResponse>> continuation);

    @POST(EndPoints.CONTACT_SYNC_ENDPOINT_FOR_EMAIL_LOGIN)
    Object contactSyncForEmailLogIn(@Body ContactSyncRequest contactSyncRequest, Continuation<? super Response<ContactSyncResponse>> continuation);

    /**
     * The String-to-String map is sent as a flat object of string values with PUT.
     */
    @PUT(EndPoints.MESSAGE_DELIVERY_ENDPOINT)
    Object messageDelivery(@Body HashMap<String,String> deliveryCloudApi, Continuation<? super Response<MessageDeliveryResponse>> continuation);

    @PUT(EndPoints.FIREBASE_TOKEN_ENDPOINT)
    Object updateFirebaseToken(@Body HashMap<String,String> tokenRequest, Continuation<? super Response<DefaultResponse>> continuation);

    /**
     * This overload sends every field as a query parameter on a body-less POST, so the description
     * is URL-encoded into the URL and null values are omitted. The parameter deviceType fills
     * deviceOs, and feedBackPlatformValue fills deviceType.
     */
    @POST(EndPoints.FEEDBACK)
    Object sendFeedBack(@Query("deviceType") String feedBackPlatformValue,
                        @Query("deviceOs") String deviceType,
                        @Query("deviceModel") String deviceModel,
                        @Query("appVersion") String appVersion,
                        @Query("description") String feedBackDescription,
                        @Query("fileToken") String fileToken,
                        Continuation<? super Response<FeedBackResponse>> continuation);

    /**
     * This overload posts a ContactUsRequest body to moderation/feedback instead; Java chooses
     * between the two by argument types.
     */
    @POST(EndPoints.FEEDBACK_ENDPOINT)
    Object sendFeedBack(@Body ContactUsRequest contactUsRequest,
                        Continuation<? super Response<ContactUsResponse>> continuation);

    @POST(EndPoints.TRIAL_USER_REGISTER_END_POINT)
    Object registerTrialUser(@Body HashMap<String, Object> registerRequest, Continuation<? super Response<RegisterConfigResponse>> continuation);

    /**
     * The body map holds only Strings, so every value must be converted to a string before the
     * call.
     */
    @POST(EndPoints.TRIAL_USER_CONTACT_SYNC_END_POINT)
    Object syncTrialContacts(@Body HashMap<String, String> registerRequest, Continuation<? super Response<JSONObject>> continuation);

    /**
     * Each metadataValues entry is repeated as its own parameter; page and size always appear
     * (page 1, size 20 gives page=1&size=20), while a null name or metadataKey is dropped.
     */
    @GET(EndPoints.USER_LIST)
    Object getUserList(@Query("name") String userName,@Query("page") int pageIns, @Query("size") int pageSize,@Query("metadataKey") String metadataKey,@Query("metadataValues") List<String> metadataValues, Continuation<? super Response<UserListResponse>> continuation);

    @GET(EndPoints.GET_OTP_END_POINT)
    Object pinGetOtp(@Query("mobileNumber") String mobileNumber, Continuation<? super Response<RequestOtpResponse>> continuation);

    /**
     * Account deletion is a POST with a body, not an HTTP DELETE.
     */
    @POST(EndPoints.DELETE_ACCOUNT_ENDPOINT)
    Object deleteAccount(@Body DeleteAccountRequest deleteAccountRequest, Continuation<? super Response<DeleteAccountResponse>> continuation);

    /**
     * Paged overload: the one-argument getCallLog below hits the same path but sends no page or
     * size.
     */
    @GET(EndPoints.CALLS_ENDPOINT)
    Object getCallLog(@Query("lastSyncDate") long callLogLastSyncDate,
                      @Query("page") int page,
                      @Query("size") int size,
                      Continuation<? super Response<CallLogResponse>> continuation);

    @GET(EndPoints.CALLS_ENDPOINT)
    Object getCallLog(@Query("lastSyncDate") long callLogLastSyncDate, Continuation<? super Response<CallLogResponse>> continuation);

    /**
     * Posts a batch body to the same call-log path that getCallLog reads and sendCallLog and
     * deleteCalls also use.
     */
    @POST(EndPoints.CALLS_ENDPOINT)
    Object syncCallLogs(@Body CallLogsPostRequest callLogRequest, Continuation<? super Response<CallLogSyncResponse>> continuation);


    @PUT(EndPoints.CALLS_ENDPOINT)
    Object sendCallLog(@Body HashMap<String, Object> callLogRequest, Continuation<? super Response<CallLogUpdateResponse>> continuation);

    @HTTP(method = "DELETE", path = EndPoints.CALLS_ENDPOINT, hasBody = true)
    Object deleteCalls(@Body HashMap<String, Object> deleteCallLogRequest, Continuation<? super Response<CallLogSyncResponse>> continuation);

    /**
     * The list is sent as a bare array of strings as the DELETE body, for example ["a","b"].
     */
    @HTTP(method = "DELETE", path = EndPoints.SESSION_LOGOUT_ENDPOINT, hasBody = true)
    Object sessionLogout(@Body List<String> requestModel,
                         Continuation<? super Response<DefaultResponse>> continuation);

    @POST(EndPoints.CONTUS_EMAIL_CONTACTS)
    Object getContusEmailContacts(@Body ContusContactSyncTime contusContactSyncTime, Continuation<? super Response<ContusContactResponseData>> continuation);
}

/*
 * Static facade that forwards chat, account, call-log, profile and licensing requests to two
 * lazily held SDK objects after checking the arguments for null. Every method reads the regular
 * FlyNetworkSdk through networkSdkLazy, except initializeSDKWithLicenseKey, which reads
 * FlyConfigNetworkSdk through configNetworkSdkLazy. Both holders are built in the static block
 * from the provider objects in this package, and those providers fetch from ChatManager's network
 * component. Many methods also pass the shared networkCallbackInterface, so setNetworkInterceptor
 * has to run before them. Every method returns void and hands the caller's callback, listener or
 * live event on to the SDK.
 */
package com.norroria.api.network;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

import com.norroria.FlyExtensions;
import com.norroria.api.models.ChatListParams;
import com.norroria.flycommons.FlyCallback;
import com.norroria.flycommons.LogMessage;
import com.norroria.flycommons.Result;
import com.norroria.flycommons.SingleLiveEvent;
import com.norroria.flycommons.exception.FlyException;
import com.norroria.flycommons.models.MetaData;
import com.norroria.flycommons.models.MetaDataUserList;
import com.norroria.flynetwork.FlyConfigNetworkSdk;
import com.norroria.flynetwork.FlyNetworkCallbackInterface;
import com.norroria.flynetwork.FlyNetworkSdk;
import com.norroria.flynetwork.ResettableLazy;
import com.norroria.flynetwork.listener.ChatMessageListener;
import com.norroria.flynetwork.listener.RecentChatListener;
import com.norroria.flynetwork.model.DeleteRequest;
import com.norroria.flynetwork.model.calllog.CallLogsPostRequest;
import com.norroria.flynetwork.model.chatsummary.ChatSummaryRequestModel;
import com.norroria.flynetwork.model.contactsync.ContactSyncRequest;
import com.norroria.flynetwork.model.contactus.ContactUsRequest;
import com.norroria.flynetwork.model.licensedetails.LicenseDetailRequestModel;
import com.norroria.flynetwork.model.messageChat.ChatMessageRequestModel;
import com.norroria.flynetwork.model.moderation.ReportUser;
import com.norroria.flynetwork.model.muteUser.MuteStatusRequestModel;
import com.norroria.flynetwork.model.register.RegisterRequestModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All state is static; within this class INSTANCE is used only to derive the log tag in
 * sendDeliveryStatus.
 */
public final class FlyNetwork {
    /**
     * Holds the FlyNetworkSdk; getValue returns an untyped Object, so each caller casts it. It
     * stays null until the static block assigns it.
     */
    private static final ResettableLazy networkSdkLazy;

    /**
     * Static initialisers run in textual order, so this instance is created while both holders are
     * still null; the empty constructor does not touch them.
     */
    public static final FlyNetwork INSTANCE = new FlyNetwork();

    /**
     * Holds the FlyConfigNetworkSdk; initializeSDKWithLicenseKey is the only method here that
     * reads it.
     */
    private static final ResettableLazy configNetworkSdkLazy;

    // Must be set through setNetworkInterceptor before calls that pass it on; those calls fail otherwise.
    private static FlyNetworkCallbackInterface networkCallbackInterface;

    private FlyNetwork() {
    }

    /**
     * Resets both holders in one step, so the regular and configuration SDK holders are cleared
     * together. networkCallbackInterface is not touched, so an interceptor set earlier stays in
     * use afterwards.
     */
    public static void reinitialize() {
        networkSdkLazy.reset();
        configNetworkSdkLazy.reset();
    }

    /**
     * Replaces any earlier interceptor. A null argument is rejected by the parameter check, so
     * this method can never put the field back to null.
     */
    public static void setNetworkInterceptor(FlyNetworkCallbackInterface flyNetworkCallbackInterface) {
        Intrinsics.checkNotNullParameter(flyNetworkCallbackInterface, "flyNetworkCallbackInterface");
        networkCallbackInterface = flyNetworkCallbackInterface;
    }

    /**
     * Does not read networkCallbackInterface, so it does not depend on setNetworkInterceptor
     * having been called; only the callback reaches the SDK.
     */
    public static final void checkBackupAvailable(FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).checkBackupAvailable(flyCallback);
    }

    /**
     * Both the SingleLiveEvent and the FlyCallback reach the SDK unchanged, and syncFlag is a
     * primitive that passes through without a check.
     */
    public static final void contactSync(ContactSyncRequest contactSyncRequest, boolean syncFlag, SingleLiveEvent<Result<Boolean>> singleLiveEvent, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(contactSyncRequest, "contactSyncRequest");
        Intrinsics.checkNotNullParameter(singleLiveEvent, "singleLiveEvent");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        // The SDK holder is read before the interceptor check, so a missing interceptor still
        // makes the holder produce its value before the call fails.
        FlyNetworkSdk networkSdk = (FlyNetworkSdk) networkSdkLazy.getValue();
        // Copied to a local so that the null check and the SDK call use the same reference, even
        // if setNetworkInterceptor runs in between.
        FlyNetworkCallbackInterface callbackInterface = networkCallbackInterface;
        // throwUninitializedProperty throws Kotlin's UninitializedPropertyAccessException, so the
        // SDK call below is never reached with a null interceptor.
        if (callbackInterface == null) {
            Intrinsics.throwUninitializedProperty("flyNetworkCallbackInterface");
        }
        networkSdk.contactSync(contactSyncRequest, syncFlag, singleLiveEvent, flyCallback, callbackInterface);
    }

    /**
     * Takes only the callback; no request data is built here.
     */
    public static final void createMeetLink(FlyCallback createMeetLinkCallback) {
        Intrinsics.checkNotNullParameter(createMeetLinkCallback, "createMeetLinkCallback");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).createMeetLink(createMeetLinkCallback);
    }

    /**
     * topicName and metaData are only checked for null, so an empty name or an empty list is
     * passed on unchanged.
     */
    public static final void createTopic(String topicName, List<MetaData> metaData, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(topicName, "topicName");
        Intrinsics.checkNotNullParameter(metaData, "metaData");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).createTopic(topicName, metaData, flyCallback);
    }

    /**
     * reason and feedback must be non-null, but empty strings pass; nothing here validates their
     * content.
     */
    public static final void deleteAccount(String reason, String feedback, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(feedback, "feedback");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        FlyNetworkSdk networkSdk = (FlyNetworkSdk) networkSdkLazy.getValue();
        FlyNetworkCallbackInterface callbackInterface = networkCallbackInterface;
        if (callbackInterface == null) {
            Intrinsics.throwUninitializedProperty("flyNetworkCallbackInterface");
        }
        networkSdk.deleteAccount(reason, feedback, flyCallback, callbackInterface);
    }

    /**
     * Forwards to the SDK's deleteACallLog. An empty callIds list is not rejected here.
     */
    public static final void deleteCallLog(List<String> callIds, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(callIds, "callIds");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        FlyNetworkSdk networkSdk = (FlyNetworkSdk) networkSdkLazy.getValue();
        FlyNetworkCallbackInterface callbackInterface = networkCallbackInterface;
        if (callbackInterface == null) {
            Intrinsics.throwUninitializedProperty("flyNetworkCallbackInterface");
        }
        networkSdk.deleteACallLog(callIds, flyCallback, callbackInterface);
    }

    /**
     * Does not read the interceptor, unlike forwardMediaMessages below.
     */
    public static final void deleteMediaMessage(DeleteRequest deleteRequest, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(deleteRequest, "deleteRequest");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).deleteMediaMessage(deleteRequest, flyCallback);
    }

    /**
     * The Pair is raw and is passed whole to the SDK's forwardMediaMessage. This method neither
     * unpacks it nor checks its element types.
     */
    public static final void forwardMediaMessages(Pair messageAndRequestPair, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(messageAndRequestPair, "messageAndRequestPair");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        FlyNetworkSdk networkSdk = (FlyNetworkSdk) networkSdkLazy.getValue();
        FlyNetworkCallbackInterface callbackInterface = networkCallbackInterface;
        if (callbackInterface == null) {
            Intrinsics.throwUninitializedProperty("flyNetworkCallbackInterface");
        }
        networkSdk.forwardMediaMessage(messageAndRequestPair, flyCallback, callbackInterface);
    }

    /**
     * callLogsParam is a primitive long, so it needs no null check and is passed on as given.
     */
    public static final void getCallLogs(long callLogsParam, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        FlyNetworkSdk networkSdk = (FlyNetworkSdk) networkSdkLazy.getValue();
        FlyNetworkCallbackInterface callbackInterface = networkCallbackInterface;
        if (callbackInterface == null) {
            Intrinsics.throwUninitializedProperty("flyNetworkCallbackInterface");
        }
        networkSdk.getCallLogs(callLogsParam, flyCallback, callbackInterface);
    }

    /**
     * The listener and the callback are separate objects, and both reach the SDK together with the
     * interceptor.
     */
    public static final void getChatMessageHistory(ChatMessageRequestModel model, ChatMessageListener listener, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        FlyNetworkSdk networkSdk = (FlyNetworkSdk) networkSdkLazy.getValue();
        FlyNetworkCallbackInterface callbackInterface = networkCallbackInterface;
        if (callbackInterface == null) {
            Intrinsics.throwUninitializedProperty("flyNetworkCallbackInterface");
        }
        networkSdk.getChatMessageHistory(model, listener, flyCallback, callbackInterface);
    }

    /**
     * Does not read the interceptor; the request model and callback go straight to the SDK.
     */
    public static final void getChatSummaryForGroupChat(ChatSummaryRequestModel chatSummaryRequestModel, FlyCallback chatSummaryCallBack) {
        Intrinsics.checkNotNullParameter(chatSummaryRequestModel, "chatSummaryRequestModel");
        Intrinsics.checkNotNullParameter(chatSummaryCallBack, "chatSummaryCallBack");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).getChatSummaryForGroupChat(chatSummaryRequestModel, chatSummaryCallBack);
    }

    /**
     * Uses the regular network SDK, not the configuration SDK held in configNetworkSdkLazy.
     */
    public static final void getConfigurationSettings(FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        FlyNetworkSdk networkSdk = (FlyNetworkSdk) networkSdkLazy.getValue();
        FlyNetworkCallbackInterface callbackInterface = networkCallbackInterface;
        if (callbackInterface == null) {
            Intrinsics.throwUninitializedProperty("flyNetworkCallbackInterface");
        }
        networkSdk.getConfigurationSettings(flyCallback, callbackInterface);
    }

    /**
     * Only the callback reaches the SDK; no interceptor is read.
     */
    public static final void getMetaData$NorroRia_release(FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).getMetaData(flyCallback);
    }

    /**
     * Takes no arguments and no callback, so the interceptor is the only object passed to the SDK.
     * Calling it before setNetworkInterceptor throws.
     */
    public static final void getMuteChatUserDetails() {
        FlyNetworkSdk networkSdk = (FlyNetworkSdk) networkSdkLazy.getValue();
        FlyNetworkCallbackInterface callbackInterface = networkCallbackInterface;
        if (callbackInterface == null) {
            Intrinsics.throwUninitializedProperty("flyNetworkCallbackInterface");
        }
        networkSdk.getMuteChatUserDetails(callbackInterface);
    }

    /**
     * page and refresh are primitives and get no range check here, so zero or negative page values
     * pass through.
     */
    public static final void getRecentChat(RecentChatListener listener, int page, boolean refresh, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        FlyNetworkSdk networkSdk = (FlyNetworkSdk) networkSdkLazy.getValue();
        FlyNetworkCallbackInterface callbackInterface = networkCallbackInterface;
        if (callbackInterface == null) {
            Intrinsics.throwUninitializedProperty("flyNetworkCallbackInterface");
        }
        networkSdk.getRecentChat(listener, page, refresh, flyCallback, callbackInterface);
    }

    /**
     * Filter options travel in ChatListParams instead of the page and refresh arguments that
     * getRecentChat takes.
     */
    public static final void getRecentChatFilterBased(ChatListParams chatListParams, RecentChatListener listener, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(chatListParams, "chatListParams");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        FlyNetworkSdk networkSdk = (FlyNetworkSdk) networkSdkLazy.getValue();
        FlyNetworkCallbackInterface callbackInterface = networkCallbackInterface;
        if (callbackInterface == null) {
            Intrinsics.throwUninitializedProperty("flyNetworkCallbackInterface");
        }
        networkSdk.getRecentChatFilterBased(chatListParams, listener, flyCallback, callbackInterface);
    }

    /**
     * Takes an ArrayList rather than any List, so a caller holding another List type has to copy
     * it first.
     */
    public static final void getTopics(ArrayList<String> topicIds, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(topicIds, "topicIds");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).getTopics(topicIds, flyCallback);
    }

    /**
     * searchName must be non-null but may be empty. page and pageSize get no range check here, so
     * a zero pageSize is forwarded as is.
     */
    public static final void getUserList(String searchName, int page, int pageSize, MetaDataUserList metaData, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(searchName, "searchName");
        Intrinsics.checkNotNullParameter(metaData, "metaData");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        FlyNetworkSdk networkSdk = (FlyNetworkSdk) networkSdkLazy.getValue();
        FlyNetworkCallbackInterface callbackInterface = networkCallbackInterface;
        if (callbackInterface == null) {
            Intrinsics.throwUninitializedProperty("flyNetworkCallbackInterface");
        }
        networkSdk.getUserList(searchName, page, pageSize, metaData, flyCallback, callbackInterface);
    }

    /**
     * Reads the configuration holder instead of the regular one and does not read the interceptor,
     * so it can run before setNetworkInterceptor.
     */
    public static final void initializeSDKWithLicenseKey(LicenseDetailRequestModel licenseDetailRequestModel, FlyCallback initializeSDKCallback) {
        Intrinsics.checkNotNullParameter(licenseDetailRequestModel, "licenseDetailRequestModel");
        Intrinsics.checkNotNullParameter(initializeSDKCallback, "initializeSDKCallback");
        ((FlyConfigNetworkSdk) configNetworkSdkLazy.getValue()).initializeSDKWithLicenseKey(licenseDetailRequestModel, initializeSDKCallback);
    }

    /**
     * Does not call reinitialize, so resetting the SDK holders after a logout is left to the
     * caller.
     */
    public static final void logout(FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).logout(flyCallback);
    }

    /**
     * Takes a license key but uses the regular network SDK, unlike initializeSDKWithLicenseKey.
     */
    public static final void refreshAuthToken(String licenseKey, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(licenseKey, "licenseKey");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).refreshAuthToken(licenseKey, flyCallback);
    }

    /**
     * Takes the same request model as registerUser; the two differ only in which SDK method
     * receives it.
     */
    public static final void registerTrialUser(RegisterRequestModel registermodel, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(registermodel, "registermodel");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        FlyNetworkSdk networkSdk = (FlyNetworkSdk) networkSdkLazy.getValue();
        FlyNetworkCallbackInterface callbackInterface = networkCallbackInterface;
        if (callbackInterface == null) {
            Intrinsics.throwUninitializedProperty("flyNetworkCallbackInterface");
        }
        networkSdk.registerTrialUser(registermodel, flyCallback, callbackInterface);
    }

    /**
     * Needs the interceptor, as registerTrialUser does.
     */
    public static final void registerUser(RegisterRequestModel registermodel, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(registermodel, "registermodel");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        FlyNetworkSdk networkSdk = (FlyNetworkSdk) networkSdkLazy.getValue();
        FlyNetworkCallbackInterface callbackInterface = networkCallbackInterface;
        if (callbackInterface == null) {
            Intrinsics.throwUninitializedProperty("flyNetworkCallbackInterface");
        }
        networkSdk.registerUser(registermodel, flyCallback, callbackInterface);
    }

    /**
     * Does not read the interceptor, and neither does uploadProfilePicture.
     */
    public static final void removeProfilePicture(FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).removeProfilePicture(flyCallback);
    }

    /**
     * The ReportUser object is forwarded as given, with no interceptor.
     */
    public static final void reportUserOrGroup(ReportUser reportUser, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(reportUser, "reportUser");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).reportUserOrGroup(reportUser, flyCallback);
    }

    /**
     * All five strings must be non-null, but none is checked for emptiness. They reach the SDK in
     * the same order as the parameters, so swapping two of them here would go unnoticed.
     */
    public static final void sendCallLog(String callId, String socketID, String callType, String endUserJid, String callStatus, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(callId, "callId");
        Intrinsics.checkNotNullParameter(socketID, "socketID");
        Intrinsics.checkNotNullParameter(callType, "callType");
        Intrinsics.checkNotNullParameter(endUserJid, "endUserJid");
        Intrinsics.checkNotNullParameter(callStatus, "callStatus");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        FlyNetworkSdk networkSdk = (FlyNetworkSdk) networkSdkLazy.getValue();
        FlyNetworkCallbackInterface callbackInterface = networkCallbackInterface;
        if (callbackInterface == null) {
            Intrinsics.throwUninitializedProperty("flyNetworkCallbackInterface");
        }
        networkSdk.sendCallLog(callId, socketID, callType, endUserJid, callStatus, flyCallback, callbackInterface);
    }

    /**
     * Forwards the request object and callback without an interceptor.
     */
    public static final void sendContactUsInfo(ContactUsRequest contactUsRequest, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(contactUsRequest, "contactUsRequest");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).sendContactUsInfo(contactUsRequest, flyCallback);
    }

    /**
     * Unlike the other methods, this one builds the request body itself as a string map.
     * groupChatUserJid may be null and is used only when chatType is not exactly "chat". A
     * validation failure throws FlyException before the log line and before either holder or the
     * interceptor is read.
     */
    public static final void sendDeliveryStatus(String chatType, String messageId, String messageFromJid, String messageToJid, boolean isCarbon, String groupChatUserJid, FlyCallback flyCallback) throws FlyException {
        Intrinsics.checkNotNullParameter(chatType, "chatType");
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        Intrinsics.checkNotNullParameter(messageFromJid, "messageFromJid");
        Intrinsics.checkNotNullParameter(messageToJid, "messageToJid");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        // Every value is a string: offline is always the text "false", and carbon is "true" or
        // "false" from isCarbon.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("messageId", messageId);
        hashMap.put("chatType", chatType);
        hashMap.put("offline", "false");
        hashMap.put("carbon", String.valueOf(isCarbon));
        // The match is case-sensitive, so any other value, including "Chat", takes the group
        // branch. For "chat", messageTo and messageFrom are swapped relative to the parameters:
        // messageFromJid "a" and messageToJid "b" give messageTo "a" and messageFrom "b".
        if (Intrinsics.areEqual("chat", chatType)) {
            hashMap.put("messageTo", messageFromJid);
            hashMap.put("messageFrom", messageToJid);
        } else {
            // An empty string is rejected as well as null, and the FlyException carries code 803.
            if (groupChatUserJid == null || groupChatUserJid.length() == 0) {
                throw new FlyException("Argument groupChatUserJid cannot be empty or null for chat type groupchat", 803);
            }
            // For the group case, messageToJid becomes groupId and the member JID becomes
            // messageTo. For example, from "u1" to "g1" with member "u2" gives messageTo "u2",
            // messageFrom "u1" and groupId "g1".
            hashMap.put("messageTo", groupChatUserJid);
            hashMap.put("messageFrom", messageFromJid);
            hashMap.put("groupId", messageToJid);
        }
        // Logs at debug level under the tag derived from INSTANCE. The flag printed after
        // "isDeliveryStatus" is isCarbon, and messageToJid is not included.
        LogMessage.d(FlyExtensions.getTAG(INSTANCE), "#apicall sendDeliveryStatus  chatType => " + chatType + " messageId => " + messageId + " messageFromJid => " + messageFromJid + " isDeliveryStatus => " + isCarbon + "  groupChatUserJid => " + groupChatUserJid + ' ');
        FlyNetworkSdk networkSdk = (FlyNetworkSdk) networkSdkLazy.getValue();
        FlyNetworkCallbackInterface callbackInterface = networkCallbackInterface;
        if (callbackInterface == null) {
            Intrinsics.throwUninitializedProperty("flyNetworkCallbackInterface");
        }
        networkSdk.sendDeliveryStatus(hashMap, flyCallback, callbackInterface);
    }

    /**
     * Takes a file token string rather than a file; uploadFeedBackFile is the method that takes a
     * path.
     */
    public static final void sendFeedback(String description, String fileToken, String version, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(fileToken, "fileToken");
        Intrinsics.checkNotNullParameter(version, "version");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).sendFeedback(description, fileToken, version, flyCallback);
    }

    /**
     * An empty socketIdList is passed on unchanged. Unlike logout, this method takes a list of
     * socket IDs.
     */
    public static final void sessionLogout(ArrayList<String> socketIdList, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(socketIdList, "socketIdList");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).sessionLogout(socketIdList, flyCallback);
    }

    /**
     * Forwards to the SDK's callLogPostRequest with both the typed request and the untyped data
     * map, plus the interceptor.
     */
    public static final void syncCallLogs$NorroRia_release(CallLogsPostRequest callLogsPostRequest, HashMap<String, Object> data, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(callLogsPostRequest, "callLogsPostRequest");
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        FlyNetworkSdk networkSdk = (FlyNetworkSdk) networkSdkLazy.getValue();
        FlyNetworkCallbackInterface callbackInterface = networkCallbackInterface;
        if (callbackInterface == null) {
            Intrinsics.throwUninitializedProperty("flyNetworkCallbackInterface");
        }
        networkSdk.callLogPostRequest(callLogsPostRequest, data, flyCallback, callbackInterface);
    }

    /**
     * Needs the interceptor, while refreshAuthToken, which also takes a license key, does not.
     */
    public static final void syncTrialContacts(String licenseKey, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(licenseKey, "licenseKey");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        FlyNetworkSdk networkSdk = (FlyNetworkSdk) networkSdkLazy.getValue();
        FlyNetworkCallbackInterface callbackInterface = networkCallbackInterface;
        if (callbackInterface == null) {
            Intrinsics.throwUninitializedProperty("flyNetworkCallbackInterface");
        }
        networkSdk.syncTrialContacts(licenseKey, flyCallback, callbackInterface);
    }

    /**
     * The token string is only null-checked; an empty token is forwarded.
     */
    public static final void updateFirebaseToken(String newFirebaseToken, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(newFirebaseToken, "newFirebaseToken");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).updateFirebaseToken(newFirebaseToken, flyCallback);
    }

    /**
     * Sends the list as given; createTopic takes lists of the same MetaData type.
     */
    public static final void updateMetaData(List<MetaData> metaData, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(metaData, "metaData");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).updateMetaData(metaData, flyCallback);
    }

    /**
     * Forwards to the SDK's updateMuteStatusToServer. Unlike getMuteChatUserDetails, it does not
     * read the interceptor.
     */
    public static final void updateMuteStatus(MuteStatusRequestModel muteStatusRequestModel, FlyCallback muteStatusCallBack) {
        Intrinsics.checkNotNullParameter(muteStatusRequestModel, "muteStatusRequestModel");
        Intrinsics.checkNotNullParameter(muteStatusCallBack, "muteStatusCallBack");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).updateMuteStatusToServer(muteStatusRequestModel, muteStatusCallBack);
    }

    /**
     * Takes a path string, not a File, and whether that path exists is not checked here. Unlike
     * uploadProfilePicture, it needs the interceptor.
     */
    public static final void uploadFeedBackFile(String filePath, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        FlyNetworkSdk networkSdk = (FlyNetworkSdk) networkSdkLazy.getValue();
        FlyNetworkCallbackInterface callbackInterface = networkCallbackInterface;
        if (callbackInterface == null) {
            Intrinsics.throwUninitializedProperty("flyNetworkCallbackInterface");
        }
        networkSdk.uploadFeedBackFile(filePath, flyCallback, callbackInterface);
    }

    /**
     * Takes a File object whose existence is not checked here.
     */
    public static final void uploadProfilePicture(File fileToBeUploaded, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(fileToBeUploaded, "fileToBeUploaded");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).uploadProfilePicture(fileToBeUploaded, flyCallback);
    }

    /**
     * Passes only uniqueID; verifyToken below also sends a token string.
     */
    public static final void verifyOTP(String uniqueID, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(uniqueID, "uniqueID");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).verifyOTP(uniqueID, flyCallback);
    }

    /**
     * Both strings must be non-null; no interceptor is read.
     */
    public static final void verifyToken(String uniqueId, String token, FlyCallback flyCallback) {
        Intrinsics.checkNotNullParameter(uniqueId, "uniqueId");
        Intrinsics.checkNotNullParameter(token, "token");
        Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
        ((FlyNetworkSdk) networkSdkLazy.getValue()).verifyToken(uniqueId, token, flyCallback);
    }

    static {
        // Runs before either holder is assigned, so both are still null while this initialisation
        // executes.
        FlyNetworkCallbackInterfaceImpl.INSTANCE.initialize();
        // Each holder only receives its provider object here. The provider reaches ChatManager's
        // network component when it is invoked, not at this point.
        networkSdkLazy = new ResettableLazy(NetworkSdkProvider.INSTANCE);
        configNetworkSdkLazy = new ResettableLazy(ConfigSdkProvider.INSTANCE);
    }
}

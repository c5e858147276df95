/*
 * Bridges a Flutter UI to native chat and call code over platform channels. attach registers one
 * EventChannel per name in two static name-to-ChannelHandler maps, plus two MethodChannels. The
 * MethodChannel handlers look up each incoming method name in a name-to-method table and forward
 * the call and its result to ChatMethods or CallMethods. Native code pushes events back through
 * postChatEvent, which finds a ChannelHandler by channel name in either map and calls its send on
 * the main thread. All state is static and built during class initialization, so every caller
 * shares the same handler objects, and nothing answers Dart until attach has run.
 */
package app.bridge;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Every member is static, so the class is used through its static methods, and the maps below are
 * shared by all callers in the process.
 */
public final class ChannelRegistry {

    /**
     * Holds no state of its own, since all fields are static; it only gives callers an object
     * reference to the registry.
     */
    public static final ChannelRegistry INSTANCE = new ChannelRegistry();

    // --- Handlers (lazy-initialized) ---

    private static final Lazy chatHandlerLazy = LazyKt.lazy(() -> createChatHandler());

    /**
     * LazyKt.lazy with no mode argument is synchronized, so the handler is built once on the first
     * getValue and the same instance comes back on every later call. Both lazy fields are raw
     * Lazy, which is why attach casts their values to MethodCallHandler.
     */
    private static final Lazy callHandlerLazy = LazyKt.lazy(() -> createCallHandler());

    // --- Event channels ---

    private static final Map eventChannels = MapsKt.mapOf(
            TuplesKt.to("contus.ixvodor/onMessageReceived", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onMessageStatusUpdated", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onMediaStatusUpdated", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onUploadDownloadProgressChanged", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/showOrUpdateOrCancelNotification", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onGroupProfileFetched", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onNewGroupCreated", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onGroupProfileUpdated", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onNewMemberAddedToGroup", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onMemberRemovedFromGroup", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onFetchingGroupMembersCompleted", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onDeleteGroup", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onFetchingGroupListCompleted", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onMemberMadeAsAdmin", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onMemberRemovedAsAdmin", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onLeftFromGroup", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onGroupNotificationMessage", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onGroupDeletedLocally", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/blockedThisUser", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/myProfileUpdated", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onAdminBlockedOtherUser", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onAdminBlockedUser", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onContactSyncComplete", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onLoggedOut", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/unblockedThisUser", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/userBlockedMe", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/userCameOnline", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/userDeletedHisProfile", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/userProfileFetched", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/userUnBlockedMe", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/userUpdatedHisProfile", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/userWentOffline", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/usersIBlockedListFetched", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/usersProfilesFetched", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/usersWhoBlockedMeListFetched", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onConnected", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onDisconnected", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onConnectionReconnecting", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onConnectionFailed", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/connectionFailed", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/connectionSuccess", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/setTypingStatus", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onChatTypingStatus", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onGroupTypingStatus", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onBackupFailure", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onBackupProgressChanged", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onBackupSuccess", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onRestoreFailure", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onRestoreProgressChanged", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onRestoreSuccess", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onAvailableFeaturesUpdated", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onMessageEdited", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onChatCleared", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onMessageDeleted", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onUpdateFavourites", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onAllChatsCleared", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onWebLogout", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onChatMuteStatusUpdated", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/didUpdateMuteSettings", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/updateArchiveUnArchiveChats", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/updateArchivedSettings", new ChannelHandler())
    );

    /**
     * Maps each method name that Dart sends on CHAT_METHOD_CHANNEL to the ChatMethods routine that
     * serves it. Each routine takes the MethodCall and the Result, because BiConsumer<MethodCall,
     * Result> fixes that shape. A name missing from this table gets notImplemented from dispatch.
     * mapOf keeps insertion order, and a repeated key would keep only its last value.
     */
    private static final Map<String, BiConsumer<MethodCall, MethodChannel.Result>> chatMethodHandlers = MapsKt.mapOf(
            TuplesKt.to("initializeSdk", ChatMethods::initializeSdk),
            TuplesKt.to("registerUser", ChatMethods::registerUser),
            TuplesKt.to("sendTextMessage", ChatMethods::sendTextMessage),
            TuplesKt.to("sendLocationMessage", ChatMethods::sendLocationMessage),
            TuplesKt.to("sendContactMessage", ChatMethods::sendContactMessage),
            TuplesKt.to("sendMeetMessage", ChatMethods::sendMeetMessage),
            TuplesKt.to("sendImageMessage", ChatMethods::sendImageMessage),
            TuplesKt.to("sendVideoMessage", ChatMethods::sendVideoMessage),
            TuplesKt.to("sendDocumentMessage", ChatMethods::sendDocumentMessage),
            TuplesKt.to("sendAudioMessage", ChatMethods::sendAudioMessage),
            TuplesKt.to("editTextMessage", ChatMethods::editTextMessage),
            TuplesKt.to("editMediaCaption", ChatMethods::editMediaCaption),
            TuplesKt.to("markAsRead", ChatMethods::markAsRead),
            TuplesKt.to("forwardMessagesToMultipleUsers", ChatMethods::forwardMessagesToMultipleUsers),
            TuplesKt.to("deleteMessagesForMe", ChatMethods::deleteMessagesForMe),
            TuplesKt.to("deleteMessagesForEveryone", ChatMethods::deleteMessagesForEveryone),
            TuplesKt.to("clearChat", ChatMethods::clearChat),
            TuplesKt.to("deleteRecentChat", ChatMethods::deleteRecentChat),
            TuplesKt.to("updateUnFavouriteAllMessage", ChatMethods::updateUnFavouriteAllMessage),
            TuplesKt.to("sendChatTypingStatus", ChatMethods::sendChatTypingStatus),
            TuplesKt.to("fetchChatList", ChatMethods::fetchChatList),
            TuplesKt.to("createTopic", ChatMethods::createTopic),
            TuplesKt.to("getTopics", ChatMethods::getTopics),
            TuplesKt.to("getChatMessageHistory", ChatMethods::getChatMessageHistory),
            TuplesKt.to("getMessageBy", ChatMethods::getMessageBy),
            TuplesKt.to("searchConversation", ChatMethods::searchConversation),
            TuplesKt.to("getRecentChatList", ChatMethods::getRecentChatList),
            TuplesKt.to("getTopicChatList", ChatMethods::getTopicChatList),
            TuplesKt.to("getUserLastSeenTime", ChatMethods::getUserLastSeenTime),
            TuplesKt.to("getUserProfile", ChatMethods::getUserProfile),
            TuplesKt.to("getRegisteredUsers", ChatMethods::getRegisteredUsers),
            TuplesKt.to("setPinActivity", ChatMethods::setPinActivity),
            TuplesKt.to("initializeSDKWithLicenseKey", ChatMethods::initializeSDKWithLicenseKey),
            TuplesKt.to("refreshAuthToken", ChatMethods::refreshAuthToken),
            TuplesKt.to("getConfigurationSettings", ChatMethods::getConfigurationSettings),
            TuplesKt.to("logout", ChatMethods::logout),
            TuplesKt.to("sessionLogout", ChatMethods::sessionLogout),
            TuplesKt.to("deleteAccount", ChatMethods::deleteAccount),
            TuplesKt.to("reportUserOrGroup", ChatMethods::reportUserOrGroup),
            TuplesKt.to("getMetaData", ChatMethods::getMetaData),
            TuplesKt.to("updateMetaData", ChatMethods::updateMetaData),
            TuplesKt.to("sendContactUsInfo", ChatMethods::sendContactUsInfo),
            TuplesKt.to("sendFeedback", ChatMethods::sendFeedback),
            TuplesKt.to("uploadFeedBackFile", ChatMethods::uploadFeedBackFile),
            TuplesKt.to("verifyOTP", ChatMethods::verifyOTP),
            TuplesKt.to("verifyToken", ChatMethods::verifyToken),
            TuplesKt.to("getMyProfileData", ChatMethods::getMyProfileData),
            TuplesKt.to("updateMyProfile", ChatMethods::updateMyProfile),
            TuplesKt.to("updateMyProfileImage", ChatMethods::updateMyProfileImage),
            TuplesKt.to("getUserList", ChatMethods::getUserList),
            TuplesKt.to("syncContacts", ChatMethods::syncContacts),
            TuplesKt.to("getUsersIBlocked", ChatMethods::getUsersIBlocked),
            TuplesKt.to("getUsersWhoBlockedMe", ChatMethods::getUsersWhoBlockedMe),
            TuplesKt.to("setArchivedSettings", ChatMethods::setArchivedSettings),
            TuplesKt.to("recentChatMuteStatusUpdateToServer", ChatMethods::recentChatMuteStatusUpdateToServer),
            TuplesKt.to("userNotificationMuteStatusUpdateToServer", ChatMethods::userNotificationMuteStatusUpdateToServer),
            TuplesKt.to("setBusySettings", ChatMethods::setBusySettings),
            TuplesKt.to("busySettingsStatus", ChatMethods::busySettingsStatus),
            TuplesKt.to("getAvailableFeatures", ChatMethods::getAvailableFeatures),
            TuplesKt.to("getWebLoginDetails", ChatMethods::getWebLoginDetails),
            TuplesKt.to("webChatQrLogin", ChatMethods::webChatQrLogin),
            TuplesKt.to("logoutWebUser", ChatMethods::logoutWebUser),
            TuplesKt.to("handleReceivedMessage", ChatMethods::handleReceivedMessage),
            TuplesKt.to("updateFcmToken", ChatMethods::updateFcmToken),
            TuplesKt.to("startBackup", ChatMethods::startBackup),
            TuplesKt.to("restoreData", ChatMethods::restoreData),
            TuplesKt.to("checkBackupAvailable", ChatMethods::checkBackupAvailable),
            TuplesKt.to("setMediaEncryption", ChatMethods::setMediaEncryption),
            TuplesKt.to("downloadMedia", ChatMethods::downloadMedia),
            TuplesKt.to("uploadMedia", ChatMethods::uploadMedia),
            TuplesKt.to("cancelMediaUploadOrDownload", ChatMethods::cancelMediaUploadOrDownload),
            TuplesKt.to("saveMediaAutoDownloadOptions", ChatMethods::saveMediaAutoDownloadOptions),
            TuplesKt.to("makeAdmin", ChatMethods::makeAdmin),
            TuplesKt.to("revokeAdmin", ChatMethods::revokeAdmin),
            TuplesKt.to("removeGroupProfileImage", ChatMethods::removeGroupProfileImage),
            TuplesKt.to("updateGroupName", ChatMethods::updateGroupName),
            TuplesKt.to("updateGroupProfileImage", ChatMethods::updateGroupProfileImage),
            TuplesKt.to("addUsersToGroup", ChatMethods::addUsersToGroup),
            TuplesKt.to("removeMemberFromGroup", ChatMethods::removeMemberFromGroup),
            TuplesKt.to("leaveFromGroup", ChatMethods::leaveFromGroup),
            TuplesKt.to("deleteGroup", ChatMethods::deleteGroup),
            TuplesKt.to("createGroup", ChatMethods::createGroup),
            TuplesKt.to("createOfflineGroupInOnline", ChatMethods::createOfflineGroupInOnline),
            TuplesKt.to("getGroupProfile", ChatMethods::getGroupProfile),
            TuplesKt.to("getGroupMembersList", ChatMethods::getGroupMembersList),
            TuplesKt.to("getAllGroups", ChatMethods::getAllGroups),
            TuplesKt.to("getGroupMessageDeliveredToList", ChatMethods::getGroupMessageDeliveredToList),
            TuplesKt.to("getGroupMessageReadByList", ChatMethods::getGroupMessageReadByList),
            TuplesKt.to("sendGroupTypingStatus", ChatMethods::sendGroupTypingStatus),
            TuplesKt.to("getChatSummaryForGroupChat", ChatMethods::getChatSummaryForGroupChat),
            TuplesKt.to("createBroadcast", ChatMethods::createBroadcast),
            TuplesKt.to("addUsersToBroadCast", ChatMethods::addUsersToBroadCast),
            TuplesKt.to("removeParticipantFromBroadcast", ChatMethods::removeParticipantFromBroadcast),
            TuplesKt.to("updateBroadcastName", ChatMethods::updateBroadcastName),
            TuplesKt.to("deleteBroadcast", ChatMethods::deleteBroadcast),
            TuplesKt.to("getBroadcasts", ChatMethods::getBroadcasts),
            TuplesKt.to("loadChatTags", ChatMethods::loadChatTags),
            TuplesKt.to("createOrUpdateChatTag", ChatMethods::createOrUpdateChatTag),
            TuplesKt.to("reorderChatTags", ChatMethods::reorderChatTags),
            TuplesKt.to("prepareChatExport", ChatMethods::prepareChatExport),
            TuplesKt.to("disconnect", ChatMethods::disconnect),
            TuplesKt.to("connect", ChatMethods::connect),
            TuplesKt.to("updateGroupMuteStatus", ChatMethods::updateGroupMuteStatus),
            TuplesKt.to("updateArchiveUnArchiveChat", ChatMethods::updateArchiveUnArchiveChat),
            TuplesKt.to("removeProfileImage", ChatMethods::removeProfileImage),
            TuplesKt.to("clearAllConversation", ChatMethods::clearAllConversation),
            TuplesKt.to("blockUser", ChatMethods::blockUser),
            TuplesKt.to("unblockUser", ChatMethods::unblockUser),
            TuplesKt.to("updateFavouriteStatus", ChatMethods::updateFavouriteStatus)
    );

    /**
     * Event channel names used for call events, kept apart from eventChannels but registered the
     * same way by attach. postChatEvent searches this map only when a name is not found in
     * eventChannels, so a name present in both would always resolve to the chat-side handler.
     */
    private static final Map callEventChannels = MapsKt.mapOf(
            TuplesKt.to("contus.ixvodor/onCallStatusUpdated", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onCallAction", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onMuteStatusUpdated", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onLocalVideoTrackAdded", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onVideoTrackAdded", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onUserSpeaking", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onUserStoppedSpeaking", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onQualityUpdated", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onMissedCall", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onCallLogsUpdated", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onCallLogsDeleted", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onShowCallUi", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onSubscribeSuccess", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onUsersUpdated", new ChannelHandler()),
            TuplesKt.to("contus.ixvodor/onError", new ChannelHandler())
    );

    /**
     * Same role as chatMethodHandlers but for CALL_METHOD_CHANNEL, routing to CallMethods. The two
     * tables are separate, so the same method name can mean different things on the two channels,
     * and a chat name sent on the call channel is answered with notImplemented.
     */
    private static final Map<String, BiConsumer<MethodCall, MethodChannel.Result>> callMethodHandlers = MapsKt.mapOf(
            TuplesKt.to("makeVoiceCall", CallMethods::makeVoiceCall),
            TuplesKt.to("makeVideoCall", CallMethods::makeVideoCall),
            TuplesKt.to("makeGroupVoiceCall", CallMethods::makeGroupVoiceCall),
            TuplesKt.to("makeGroupVideoCall", CallMethods::makeGroupVideoCall),
            TuplesKt.to("inviteUsersToOngoingCall", CallMethods::inviteUsersToOngoingCall),
            TuplesKt.to("answerCall", CallMethods::answerCall),
            TuplesKt.to("declineCall", CallMethods::declineCall),
            TuplesKt.to("disconnectCall", CallMethods::disconnectCall),
            TuplesKt.to("muteAudio", CallMethods::muteAudio),
            TuplesKt.to("muteVideo", CallMethods::muteVideo),
            TuplesKt.to("switchCamera", CallMethods::switchCamera),
            TuplesKt.to("getAudioDevices", CallMethods::getAudioDevices),
            TuplesKt.to("setAudioDevice", CallMethods::setAudioDevice),
            TuplesKt.to("requestVideoCallSwitch", CallMethods::requestVideoCallSwitch),
            TuplesKt.to("acceptVideoCallSwitchRequest", CallMethods::acceptVideoCallSwitchRequest),
            TuplesKt.to("declineVideoCallSwitchRequest", CallMethods::declineVideoCallSwitchRequest),
            TuplesKt.to("cancelVideoCallSwitchRequest", CallMethods::cancelVideoCallSwitchRequest),
            TuplesKt.to("bindCallService", CallMethods::bindCallService),
            TuplesKt.to("unbindCallService", CallMethods::unbindCallService),
            TuplesKt.to("makeCallAgain", CallMethods::makeCallAgain),
            TuplesKt.to("cancelCallAgain", CallMethods::cancelCallAgain),
            TuplesKt.to("getCallLogs", CallMethods::getCallLogs),
            TuplesKt.to("enableDebugLogs", CallMethods::enableDebugLogs),
            TuplesKt.to("enableCallLogExport", CallMethods::enableCallLogExport),
            TuplesKt.to("createMeetLink", CallMethods::createMeetLink),
            TuplesKt.to("setupJoinCallViaLink", CallMethods::setupJoinCallViaLink),
            TuplesKt.to("subscribeCallEvents", CallMethods::subscribeCallEvents),
            TuplesKt.to("joinCall", CallMethods::joinCall),
            TuplesKt.to("cleanUpJoinCallViaLink", CallMethods::cleanUpJoinCallViaLink),
            TuplesKt.to("processCallNotification", CallMethods::processCallNotification),
            TuplesKt.to("uploadUnSyncedCallLogs", CallMethods::uploadUnSyncedCallLogs),
            TuplesKt.to("deleteCallLog", CallMethods::deleteCallLog),
            TuplesKt.to("clearCallLog", CallMethods::clearCallLog),
            TuplesKt.to("markAllUnreadMissedCallsAsRead", CallMethods::markAllUnreadMissedCallsAsRead),
            TuplesKt.to("getUnreadMissedCallCount", CallMethods::getUnreadMissedCallCount)
    );

    /**
     * The Dart side must open its MethodChannel with exactly this string. attach binds the chat
     * dispatcher to it.
     */
    public static final String CHAT_METHOD_CHANNEL = "contus.ixvodor/chat";

    /**
     * Call-side counterpart of CHAT_METHOD_CHANNEL. It is bound to the call dispatcher in attach.
     */
    public static final String CALL_METHOD_CHANNEL = "contus.ixvodor/call";

    /**
     * Only reached through chatHandlerLazy, so at most one chat dispatcher is created.
     */
    private static MethodChannel.MethodCallHandler createChatHandler() {
        // The lambda reads chatMethodHandlers at call time rather than copying it. Any change to
        // the table's entries is therefore seen by the already-registered handler.
        return (call, result) -> dispatch(chatMethodHandlers, call, result);
    }

    /**
     * Built once through callHandlerLazy, mirroring createChatHandler but bound to the call table.
     */
    private static MethodChannel.MethodCallHandler createCallHandler() {
        // Shares dispatch with the chat side, so unknown-name handling is identical on both
        // channels.
        return (call, result) -> dispatch(callMethodHandlers, call, result);
    }

    /**
     * Single routing point for both method channels. The caller passes in the table to search, and
     * each incoming call is answered either by its mapped routine or by notImplemented.
     */
    private static void dispatch(Map<String, BiConsumer<MethodCall, MethodChannel.Result>> handlers,
                                 MethodCall call, MethodChannel.Result result) {
        // Lookup is an exact, case-sensitive match on the method name. For example,
        // "sendTextMessage" on the chat channel resolves to ChatMethods::sendTextMessage, while
        // "SendTextMessage" resolves to nothing.
        BiConsumer<MethodCall, MethodChannel.Result> handler = handlers.get(call.method);
        // A null here means the name is absent from the table, since no entry is built with a null
        // value.
        if (handler == null) {
            // Flutter reports this on the Dart side as a MissingPluginException. The Dart caller
            // gets an error instead of a silent hang waiting for a reply.
            result.notImplemented();
        } else {
            // From here the mapped routine owns the Result. Flutter expects that Result to be
            // completed exactly once, and dispatch does not reply on the routine's behalf.
            handler.accept(call, result);
        }
    }

    /** Registers every event channel with its handler, and the chat and call method channels. */
    public static void attach(BinaryMessenger messenger) {
        // Walks both event maps with one loop so chat and call event channels are registered
        // identically. The raw Map array relies on every value being a ChannelHandler, which holds
        // for both maps as built above.
        for (Map<String, ChannelHandler> channels : new Map[]{eventChannels, callEventChannels}) {
            // mapOf preserves insertion order, so channels are registered in the order the pairs
            // are listed.
            for (Map.Entry<String, ChannelHandler> entry : channels.entrySet()) {
                // setStreamHandler needs a StreamHandler, so ChannelHandler must implement that
                // interface. The same ChannelHandler object from the static map is reused on every
                // attach, even with a different messenger.
                new EventChannel(messenger, entry.getKey()).setStreamHandler(entry.getValue());
            }
        }
        // Registered after the event channels, but each channel name is distinct, so the order
        // between these registrations changes no routing. The lazy value is created here on the
        // first attach.
        new MethodChannel(messenger, CHAT_METHOD_CHANNEL)
                .setMethodCallHandler((MethodChannel.MethodCallHandler) chatHandlerLazy.getValue());
        // A second attach returns the same cached call dispatcher from callHandlerLazy rather than
        // building a new one.
        new MethodChannel(messenger, CALL_METHOD_CHANNEL)
                .setMethodCallHandler((MethodChannel.MethodCallHandler) callHandlerLazy.getValue());
    }

    /** Sends the payload to the named event channel on the main thread, as Flutter requires. */
    public static void postChatEvent(String name, Object payload) {
        // Only exact full channel names match, including the prefix used in the maps; a bare event
        // name such as "onConnected" finds nothing. The cast is needed because both event maps are
        // raw.
        ChannelHandler handler = (ChannelHandler) eventChannels.get(name);
        // The chat map is checked first. A call-side name reaches the second lookup only after
        // missing here.
        if (handler == null) {
            // Lets call events such as "contus.ixvodor/onMissedCall" go through the same entry
            // point as chat events.
            handler = (ChannelHandler) callEventChannels.get(name);
        }
        // A name found in neither map is dropped without any error or log, so a misspelled channel
        // name fails quietly.
        if (handler != null) {
            // Copies the local into a variable that is never reassigned, so the lambda may capture
            // it; handler itself is reassigned above and is not effectively final.
            ChannelHandler target = handler;
            // Each call creates a new Handler on the main Looper and posts to it, so send always
            // runs on the main thread. Even when postChatEvent is already on the main thread, send
            // is queued and runs later rather than before this method returns. The payload is
            // captured by reference, so changes made to it before the posted task runs are what
            // send receives.
            new Handler(Looper.getMainLooper()).post(() -> target.send(payload));
        }
    }
}

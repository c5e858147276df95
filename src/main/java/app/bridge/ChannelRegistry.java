package app.bridge;

import C7.h_2;
import C7.i_2;
import C7.s_2;

import D7.D_2;

import java.util.Map;

/**
 * Holds the channel tables used by the bridge. Every field is static, so the tables belong to the
 * class and not to any instance. Each event name in eventChannels gets its own new ChannelHandler,
 * so no two names share a handler object. A new event name needs its own entry with its own
 * handler.
 */
public final class ChannelRegistry {

    /**
     * This is the only instance the class creates. It carries no state of its own, because all the
     * tables are static fields.
     */
    public static final ChannelRegistry INSTANCE = new ChannelRegistry();

    // --- Handlers (lazy-initialized) ---

    private static final h_2 chatHandlerLazy = i_2.a(() -> createChatHandler());

    /**
     * As with the chat handler, the factory is passed in as a lambda. createCallHandler is not
     * called directly while the class is being initialised.
     */
    private static final h_2 callHandlerLazy = i_2.a(() -> createCallHandler());

    // --- Event channels ---

    private static final Map eventChannels = D_2.f(
            s_2.a("contus.ixvodor/onMessageReceived", new ChannelHandler()),
            s_2.a("contus.ixvodor/onMessageStatusUpdated", new ChannelHandler()),
            s_2.a("contus.ixvodor/onMediaStatusUpdated", new ChannelHandler()),
            s_2.a("contus.ixvodor/onUploadDownloadProgressChanged", new ChannelHandler()),
            s_2.a("contus.ixvodor/showOrUpdateOrCancelNotification", new ChannelHandler()),
            s_2.a("contus.ixvodor/onGroupProfileFetched", new ChannelHandler()),
            s_2.a("contus.ixvodor/onNewGroupCreated", new ChannelHandler()),
            s_2.a("contus.ixvodor/onGroupProfileUpdated", new ChannelHandler()),
            s_2.a("contus.ixvodor/onNewMemberAddedToGroup", new ChannelHandler()),
            s_2.a("contus.ixvodor/onMemberRemovedFromGroup", new ChannelHandler()),
            s_2.a("contus.ixvodor/onFetchingGroupMembersCompleted", new ChannelHandler()),
            s_2.a("contus.ixvodor/onDeleteGroup", new ChannelHandler()),
            s_2.a("contus.ixvodor/onFetchingGroupListCompleted", new ChannelHandler()),
            s_2.a("contus.ixvodor/onMemberMadeAsAdmin", new ChannelHandler()),
            s_2.a("contus.ixvodor/onMemberRemovedAsAdmin", new ChannelHandler()),
            s_2.a("contus.ixvodor/onLeftFromGroup", new ChannelHandler()),
            s_2.a("contus.ixvodor/onGroupNotificationMessage", new ChannelHandler()),
            s_2.a("contus.ixvodor/onGroupDeletedLocally", new ChannelHandler()),
            s_2.a("contus.ixvodor/blockedThisUser", new ChannelHandler()),
            s_2.a("contus.ixvodor/myProfileUpdated", new ChannelHandler()),
            s_2.a("contus.ixvodor/onAdminBlockedOtherUser", new ChannelHandler()),
            s_2.a("contus.ixvodor/onAdminBlockedUser", new ChannelHandler()),
            s_2.a("contus.ixvodor/onContactSyncComplete", new ChannelHandler()),
            s_2.a("contus.ixvodor/onLoggedOut", new ChannelHandler()),
            s_2.a("contus.ixvodor/unblockedThisUser", new ChannelHandler()),
            s_2.a("contus.ixvodor/userBlockedMe", new ChannelHandler()),
            s_2.a("contus.ixvodor/userCameOnline", new ChannelHandler()),
            s_2.a("contus.ixvodor/userDeletedHisProfile", new ChannelHandler()),
            s_2.a("contus.ixvodor/userProfileFetched", new ChannelHandler()),
            s_2.a("contus.ixvodor/userUnBlockedMe", new ChannelHandler()),
            s_2.a("contus.ixvodor/userUpdatedHisProfile", new ChannelHandler()),
            s_2.a("contus.ixvodor/userWentOffline", new ChannelHandler()),
            s_2.a("contus.ixvodor/usersIBlockedListFetched", new ChannelHandler()),
            s_2.a("contus.ixvodor/usersProfilesFetched", new ChannelHandler()),
            s_2.a("contus.ixvodor/usersWhoBlockedMeListFetched", new ChannelHandler()),
            s_2.a("contus.ixvodor/onConnected", new ChannelHandler()),
            s_2.a("contus.ixvodor/onDisconnected", new ChannelHandler()),
            s_2.a("contus.ixvodor/onConnectionReconnecting", new ChannelHandler()),
            s_2.a("contus.ixvodor/onConnectionFailed", new ChannelHandler()),
            s_2.a("contus.ixvodor/connectionFailed", new ChannelHandler()),
            s_2.a("contus.ixvodor/connectionSuccess", new ChannelHandler()),
            s_2.a("contus.ixvodor/setTypingStatus", new ChannelHandler()),
            s_2.a("contus.ixvodor/onChatTypingStatus", new ChannelHandler()),
            s_2.a("contus.ixvodor/onGroupTypingStatus", new ChannelHandler()),
            s_2.a("contus.ixvodor/onBackupFailure", new ChannelHandler()),
            s_2.a("contus.ixvodor/onBackupProgressChanged", new ChannelHandler()),
            s_2.a("contus.ixvodor/onBackupSuccess", new ChannelHandler()),
            s_2.a("contus.ixvodor/onRestoreFailure", new ChannelHandler()),
            s_2.a("contus.ixvodor/onRestoreProgressChanged", new ChannelHandler()),
            s_2.a("contus.ixvodor/onRestoreSuccess", new ChannelHandler()),
            s_2.a("contus.ixvodor/onAvailableFeaturesUpdated", new ChannelHandler()),
            s_2.a("contus.ixvodor/onMessageEdited", new ChannelHandler()),
            s_2.a("contus.ixvodor/onChatCleared", new ChannelHandler()),
            s_2.a("contus.ixvodor/onMessageDeleted", new ChannelHandler()),
            s_2.a("contus.ixvodor/onUpdateFavourites", new ChannelHandler()),
            s_2.a("contus.ixvodor/onAllChatsCleared", new ChannelHandler()),
            s_2.a("contus.ixvodor/onWebLogout", new ChannelHandler()),
            s_2.a("contus.ixvodor/onChatMuteStatusUpdated", new ChannelHandler()),
            s_2.a("contus.ixvodor/didUpdateMuteSettings", new ChannelHandler()),
            s_2.a("contus.ixvodor/updateArchiveUnArchiveChats", new ChannelHandler()),
            s_2.a("contus.ixvodor/updateArchivedSettings", new ChannelHandler())
    );

    private static final Map chatMethodHandlers;

    private static final Map callEventChannels;

    private static final Map callMethodHandlers;

}

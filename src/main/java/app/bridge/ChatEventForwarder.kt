/*
 * Every chat-side listener the SDK offers comes to one object: messages, groups, profiles, typing,
 * login, mute, connection, features and admin blocks. Each callback is posted as "contus.ixvodor/"
 * plus a name. Chat messages, profiles and features go through ChatMessageMapper.toMap. Enums go
 * as their toString. Ids, flags and counts go as given, and several values are grouped into maps
 * keyed by parameter name. Some callbacks post nothing, and some post under a name other than
 * their own. webLogoutReceiver turns a broadcast into an event the same way.
 */
package app.bridge

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.glide.ProfileHolder
import com.norroria.api.AdminBlockHelper
import com.norroria.api.AvailableFeaturesCallback
import com.norroria.api.ChatClearType
import com.norroria.api.ChatConnectionListener
import com.norroria.api.MessageDeleteType
import com.norroria.api.chat.GroupEventsListener
import com.norroria.api.chat.LoginEventsListener
import com.norroria.api.chat.MessageEventsListener
import com.norroria.api.chat.MuteEventsListener
import com.norroria.api.chat.ProfileEventsListener
import com.norroria.api.chat.TypingEventListener
import com.norroria.api.contacts.ProfileDetails
import com.norroria.api.models.ChatMessage
import com.norroria.flycommons.Features
import com.norroria.flycommons.TypingStatus
import com.norroria.flycommons.exception.FlyException

/** Posts each SDK chat event to its event channel; events with no channel are dropped. */
internal object ChatEventForwarder : MessageEventsListener, GroupEventsListener, ProfileEventsListener, TypingEventListener,
    LoginEventsListener, MuteEventsListener, ChatConnectionListener, AvailableFeaturesCallback, AdminBlockHelper {

    /**
     * This is the same prefix and registry call that CallEventForwarder uses. The event names of
     * both forwarders therefore share one set of channel names.
     */
    private fun post(name: String, payload: Any?) = ChannelRegistry.postChatEvent("contus.ixvodor/$name", payload)

    /**
     * Null stays null instead of going to the mapper. Anything else is posted in its mapped form.
     */
    private fun model(value: Any?) = value?.let { ChatMessageMapper.toMap(it) }

    /**
     * The received message is posted in mapped form, or null when the SDK passes none.
     */
    override fun onMessageReceived(message: ChatMessage?) = post("onMessageReceived", model(message))
    /**
     * Only the id is posted. Flutter has to fetch the updated message itself.
     */
    override fun onMessageStatusUpdated(messageId: String?) = post("onMessageStatusUpdated", messageId)
    override fun onMessageEdited(editedMessage: ChatMessage?) = post("onMessageEdited", model(editedMessage))
    /**
     * progressPercentage is forwarded as the SDK's Int, unchanged.
     */
    override fun onUploadDownloadProgressChanged(messageId: String?, progressPercentage: Int) =
        post("onUploadDownloadProgressChanged", mapOf("messageId" to messageId, "progressPercentage" to progressPercentage))
    /**
     * The clear type is posted as its toString, or null when absent.
     */
    override fun onChatCleared(toJid: String?, chatClearType: ChatClearType?) =
        post("onChatCleared", mapOf("toJid" to toJid, "chatClearType" to chatClearType?.toString()))
    override fun onMediaStatusUpdated(message: ChatMessage?) = post("onMediaStatusUpdated", model(message))
    /**
     * The id list is posted as given, and the delete type as its toString.
     */
    override fun onMessageDeleted(toJid: String?, messageIds: ArrayList<String>?, messageDeleteType: MessageDeleteType?) =
        post("onMessageDeleted", mapOf("toJid" to toJid, "messageIds" to messageIds, "messageDeleteType" to messageDeleteType?.toString()))
    /**
     * This and onUpdateUnStarAllMessages post nothing, so Flutter gets no event for them.
     */
    override fun onMessagesClearedOrDeleted(messageIds: ArrayList<String>?, jid: String?) {}
    override fun onUpdateUnStarAllMessages() {}
    override fun onAllChatsCleared() = post("onAllChatsCleared", null)
    /**
     * Posts nothing.
     */
    override fun updateGroupReplyNotificationForArchivedSettingsEnabled(chatMessage: ChatMessage?) {}
    /**
     * The payload is the plain Boolean, with no map around it.
     */
    override fun updateArchivedSettings(isArchiveSettingsEnabled: Boolean) = post("updateArchivedSettings", isArchiveSettingsEnabled)
    override fun updateArchiveUnArchiveChats(toJid: String?, isMessageArchived: Boolean) =
        post("updateArchiveUnArchiveChats", mapOf("toJid" to toJid, "isMessageArchived" to isMessageArchived))
    /**
     * The message is nested under "message" in mapped form, beside fromJid.
     */
    override fun showOrUpdateOrCancelNotification(fromJid: String?, message: ChatMessage?) =
        post("showOrUpdateOrCancelNotification", mapOf("fromJid" to fromJid, "message" to model(message)))
    /**
     * The busy status is not forwarded.
     */
    override fun onUpdateBusyStatus(MyBusyStatus: Boolean, fromUserJid: String?) {}
    /**
     * The event name differs from the callback: Flutter listens on "onUpdateFavourites".
     */
    override fun onFavouritesUpdated() = post("onUpdateFavourites", null)

    override fun onNewGroupCreated(groupJid: String?) = post("onNewGroupCreated", groupJid)
    override fun onGroupProfileUpdated(groupJid: String?) = post("onGroupProfileUpdated", groupJid)
    /**
     * errorMessage is posted under its key, null or not, so Flutter can tell a failed leave from a
     * normal one.
     */
    override fun onLeftFromGroup(groupJid: String?, errorMessage: String?) =
        post("onLeftFromGroup", mapOf("groupJid" to groupJid, "errorMessage" to errorMessage))
    /**
     * The key "ResponseJid" keeps the parameter's capital R, and Flutter must read it that way.
     */
    override fun onMemberRemovedFromGroup(toJid: String?, fromJid: String?, ResponseJid: String?) =
        post("onMemberRemovedFromGroup", mapOf("toJid" to toJid, "fromJid" to fromJid, "ResponseJid" to ResponseJid))
    override fun onDeleteGroup(groupJid: String?) = post("onDeleteGroup", groupJid)
    override fun onMemberMadeAsAdmin(toJid: String?, fromJid: String?, ResponseJid: String?) =
        post("onMemberMadeAsAdmin", mapOf("toJid" to toJid, "fromJid" to fromJid, "ResponseJid" to ResponseJid))
    /**
     * Revoked admin access posts nothing. onMemberRemovedAsAdmin, below, does post.
     */
    override fun onRevokedAdminAccess(toJid: String?, fromJid: String?, ResponseJid: String?) {}
    override fun onMemberRemovedAsAdmin(groupJid: String?, removedMemberJid: String?, removedByJid: String?) =
        post("onMemberRemovedAsAdmin", mapOf("groupJid" to groupJid, "removedMemberJid" to removedMemberJid, "removedByJid" to removedByJid))
    override fun onNewMemberAddedToGroup(toJid: String?, fromJid: String?, ResponseJid: String?) =
        post("onNewMemberAddedToGroup", mapOf("toJid" to toJid, "fromJid" to fromJid, "ResponseJid" to ResponseJid))
    /**
     * The count is posted as a bare Int.
     */
    override fun onFetchingGroupListCompleted(groupMemberLength: Int) = post("onFetchingGroupListCompleted", groupMemberLength)
    override fun onFetchingGroupMembersCompleted(groupJid: String?) = post("onFetchingGroupMembersCompleted", groupJid)
    override fun onGroupProfileFetched(groupJid: String?) = post("onGroupProfileFetched", groupJid)
    override fun onGroupDeletedLocally(jid: String?) = post("onGroupDeletedLocally", jid)
    override fun onGroupNotificationMessage(chatMessage: ChatMessage?) = post("onGroupNotificationMessage", model(chatMessage))

    /**
     * Only profileDetails is mapped. from goes as the plain string.
     */
    override fun userProfileFetched(from: String?, profileDetails: ProfileDetails?) =
        post("userProfileFetched", mapOf("from" to from, "profileDetails" to model(profileDetails)))
    override fun usersProfilesFetched() = post("usersProfilesFetched", null)
    override fun myProfileUpdated(success: Boolean) = post("myProfileUpdated", success)
    override fun userUpdatedHisProfile(userJid: String?) {
        // ProfileHolder's listener is optional and runs before the event is posted. With no
        // listener, only the event goes out.
        ProfileHolder.instance.listener?.userUpdatedHisProfile(userJid)
        post("userUpdatedHisProfile", userJid)
    }
    override fun userDeletedHisProfile(userJid: String?) = post("userDeletedHisProfile", userJid)
    override fun blockedThisUser(userJid: String?) = post("blockedThisUser", userJid)
    override fun unblockedThisUser(userJid: String?) = post("unblockedThisUser", userJid)
    override fun userBlockedMe(userJid: String?) = post("userBlockedMe", userJid)
    override fun userUnBlockedMe(userJid: String?) = post("userUnBlockedMe", userJid)
    override fun userCameOnline(from: String?) = post("userCameOnline", from)
    override fun userWentOffline(from: String?) = post("userWentOffline", from)
    /**
     * For the user's own block, only the jid and flag are posted. The next callback adds the
     * blocking admin's jid.
     */
    override fun onAdminBlockedUser(userJid: String?, isBlocked: Boolean) =
        post("onAdminBlockedUser", mapOf("userJid" to userJid, "isBlocked" to isBlocked))
    override fun onAdminBlockedOtherUser(userJid: String?, blockedByAdminJid: String?, isBlocked: Boolean) =
        post("onAdminBlockedOtherUser", mapOf("userJid" to userJid, "blockedByAdminJid" to blockedByAdminJid, "isBlocked" to isBlocked))
    /**
     * Both block lists are posted as given, and null stays null.
     */
    override fun usersWhoBlockedMeListFetched(blockedByJidList: List<String>?) = post("usersWhoBlockedMeListFetched", blockedByJidList)
    override fun usersIBlockedListFetched(blockedJidList: List<String>?) = post("usersIBlockedListFetched", blockedJidList)
    override fun onContactSyncComplete(isSuccess: Boolean) = post("onContactSyncComplete", isSuccess)
    /**
     * This is posted with no payload.
     */
    override fun onLoggedOut() = post("onLoggedOut", null)

    /**
     * action is posted as a string, and groupJid stays null for a one-to-one chat when null is
     * passed.
     */
    override fun setTypingStatus(userJid: String?, action: String?, groupJid: String?) =
        post("setTypingStatus", mapOf("userJid" to userJid, "action" to action, "groupJid" to groupJid))
    /**
     * Typing status is posted as its toString, or null when absent.
     */
    override fun onChatTypingStatus(fromUserJid: String?, status: TypingStatus?) =
        post("onChatTypingStatus", mapOf("fromUserJid" to fromUserJid, "status" to status?.toString()))
    override fun onGroupTypingStatus(groupJid: String?, fromUserJid: String?, status: TypingStatus?) =
        post("onGroupTypingStatus", mapOf("groupJid" to groupJid, "fromUserJid" to fromUserJid, "status" to status?.toString()))

    override fun connectionSuccess() = post("connectionSuccess", null)
    /**
     * Only the message string is posted.
     */
    override fun connectionFailed(errorMessage: String?) = post("connectionFailed", errorMessage)
    /**
     * Posts nothing.
     */
    override fun onWebChatPasswordChanged(isWebLogEnabled: Boolean) {}

    /**
     * This is renamed to "onChatMuteStatusUpdated", which keeps it apart from CallEventForwarder's
     * "onMuteStatusUpdated" on the same prefix.
     */
    override fun onMuteStatusUpdated(isSuccess: Boolean, message: String?, jidList: List<String>?, isMuteEnabled: Boolean) =
        post("onChatMuteStatusUpdated", mapOf("isSuccess" to isSuccess, "message" to message, "jidList" to jidList, "isMuteEnabled" to isMuteEnabled))
    /**
     * This posts as "didUpdateMuteSettings", a name unlike the callback's.
     */
    override fun updateMuteSettings(isSuccess: Boolean, message: String?, isMuteEnabled: Boolean) =
        post("didUpdateMuteSettings", mapOf("isSuccess" to isSuccess, "message" to message, "isMuteEnabled" to isMuteEnabled))

    override fun onConnected() = post("onConnected", null)
    /**
     * This posts as "onConnectionReconnecting".
     */
    override fun onReconnecting() = post("onConnectionReconnecting", null)
    /**
     * Only the exception's message is posted, or null when no exception is given.
     */
    override fun onConnectionFailed(flyException: FlyException?) = post("onConnectionFailed", flyException?.message)
    override fun onDisconnected() = post("onDisconnected", null)

    /**
     * Features are posted in mapped form as "onAvailableFeaturesUpdated".
     */
    override fun onUpdateAvailableFeatures(features: Features?) = post("onAvailableFeaturesUpdated", model(features))

    /** The SDK tells of logged out web sessions by the local broadcast "Update_webPage". */
    val webLogoutReceiver = object : BroadcastReceiver() {
        // Any broadcast this receiver gets posts the event. Neither the intent's contents nor the
        // context are read.
        override fun onReceive(context: Context?, intent: Intent?) = post("onWebLogout", null)
    }
}

/*
 * Builds and stores the system notification messages of group chats: readable text for group
 * creation, participants added or removed, profile changes and admin changes. It also persists the
 * group and participant data that arrives from server responses. Text helpers compare the JIDs in
 * a NotificationMessageModel or Participant against Prefs.getUserJID() to choose "You ..." wording
 * or a display name, and display names are decrypted with FlyUtils.decryptProfileString. Insert
 * paths write a Message through FlyDatabaseManager.MESSAGE, then update the recent-chat entry with
 * an unread flag, and finally notify ChatEventsManager.groupEventsListener on the main dispatcher.
 * The group roster row carries a participants-sync flag, which handleGetGroupParticipantsResponse
 * clears after it rewrites the group user table.
 */
package com.norroria.service

import android.content.Context
import com.norroria.CoreUtils
import com.norroria.R
import com.norroria.api.ChatEventsManager
import com.norroria.api.ChatManager
import com.norroria.api.FlyMessenger
import com.norroria.api.GroupManager
import com.norroria.api.contacts.ContactManager
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.models.Contact
import com.norroria.flycommons.models.NotificationMessageModel
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MessageDetail
import com.norroria.utils.ChatUtils
import com.norroria.utils.GroupUtils
import com.norroria.utils.Utils
import com.norroria.xmpp.StanzaResponseListener
import com.norroria.xmpp.chat.models.Participant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Locale

object GroupOperations {

    private val TAG = "GroupOperations"

    /**
     * Set text data for messages of the notification type
     *
     * @param model NotificationMessageModel entity
     */
    fun setNotificationTypeMessage(
        context: Context,
        messageDetail: MessageDetail,
        model: NotificationMessageModel
    ) {
        try {
            // model.message carries a code: "1" through "5" each map to one text builder below,
            // and any other value leaves messageDetail untouched. Any exception thrown while
            // building the text is caught and logged, so the message keeps whatever text it
            // already had.
            when (model.message) {
                "1" -> {
                    // This branch compares the raw fromUser with the current user's JID, whereas
                    // the helpers below first pass the value through FlyUtils.getJid.
                    val message = if (model.fromUser == Prefs.getUserJID()) {
                        context
                            .getString(R.string.fly_info_you_created_this_group)
                    } else {
                        context.getString(R.string.fly_info_group_created)
                    }
                    messageDetail.setMessage(message)
                }
                "2" -> {
                    messageDetail.setMessage(getAddedText(model))
                }
                "3" -> {
                    messageDetail.setMessage(getRemovedText(model, context))
                }
                "4" -> {
                    messageDetail.setMessage(getGroupProfileChangeText(model))
                }
                "5" -> {
                    messageDetail.setMessage(getAdminChangeText(model))
                }
            }
        } catch (e: Exception) {
            LogMessage.e("Recent_Chat_Pagination----Notification_type_Error---", e.toString())
        }
    }

    /**
     * fromUser is checked first. If the current user is on both sides, the result is "You added
     * <name>". If only toUser is the current user, it is "<from>  added  you". Otherwise it is
     * "<from>  added  <to>", keeping the doubled spaces exactly as written.
     */
    private fun getAddedText(notificationMessageModel: NotificationMessageModel): String {
        val fromUserJId = FlyUtils.getJid(notificationMessageModel.fromUser)
        val toUserJid = FlyUtils.getJid(notificationMessageModel.toUser)
        if (fromUserJId == Prefs.getUserJID()) {
            return "You added " + getToUserDisplayName(notificationMessageModel)
        } else if (toUserJid == Prefs.getUserJID()) {
            return getFromUserDisplayName(notificationMessageModel) + "  added  you"
        }
        return getFromUserDisplayName(notificationMessageModel) + "  added  " + getToUserDisplayName(
            notificationMessageModel
        )
    }

    /**
     * A non-empty toUserName is decrypted with the normalized toUser JID as the key. When the name
     * is empty, the raw toUser string is shown instead, so the text can fall back to a bare JID.
     */
    private fun getToUserDisplayName(notificationMessageModel: NotificationMessageModel): String? {
        val jid = FlyUtils.getJid(notificationMessageModel.toUser)
        return if (notificationMessageModel.toUserName.isNotEmpty()) {
            FlyUtils.decryptProfileString(
                Utils.returnEmptyStringIfNull(notificationMessageModel.toUserName),
                jid
            )
        } else {
            notificationMessageModel.toUser
        }
    }

    /**
     * Returns removal or leave wording from the viewpoint of the current user, built with the same
     * JID normalization as getAddedText.
     */
    private fun getRemovedText(
        notificationMessageModel: NotificationMessageModel,
        context: Context
    ): String {
        // The empty initial value is always replaced by the if chain that follows.
        var notificationText = ""
        val fromUserJId = FlyUtils.getJid(notificationMessageModel.fromUser)
        val toUserJid = FlyUtils.getJid(notificationMessageModel.toUser)
        notificationText = if (fromUserJId == Prefs.getUserJID()) {
            // When fromUser equals toUser, the user removed themselves, so the wording is "left"
            // rather than the fly_removed string.
            if (fromUserJId == toUserJid) {
                "You left "
            } else {
                "You " + context.getString(R.string.fly_removed) + " " + getToUserDisplayName(notificationMessageModel)
            }
        } else if (toUserJid == Prefs.getUserJID()) {
            (getFromUserDisplayName(notificationMessageModel) + " " + context.getString(R.string.fly_removed) + " " + "you")
        } else {
            // For other members the same self-removal rule applies: "Alice left " when from equals
            // to, otherwise "Alice <removed> Bob".
            if (fromUserJId == toUserJid) {
                getFromUserDisplayName(notificationMessageModel) + " left "
            } else {
                (getFromUserDisplayName(notificationMessageModel)
                        + " " + context.getString(R.string.fly_removed) + " "
                        + getToUserDisplayName(notificationMessageModel))
            }
        }
        return notificationText
    }

    /**
     * Mirrors getToUserDisplayName for the actor. It decrypts fromUserName with the normalized
     * fromUser JID and falls back to the raw fromUser when the name is empty.
     */
    private fun getFromUserDisplayName(notificationMessageModel: NotificationMessageModel): String? {
        val jid = FlyUtils.getJid(notificationMessageModel.fromUser)
        return if (notificationMessageModel.fromUserName.isNotEmpty()) {
            FlyUtils.decryptProfileString(
                Utils.returnEmptyStringIfNull(notificationMessageModel.fromUserName),
                jid
            )
        } else {
            notificationMessageModel.fromUser
        }
    }

    /**
     * Only the actor matters here. If the current user made the change, the text is "You changed
     * ..."; otherwise the actor's display name is used.
     */
    private fun getGroupProfileChangeText(notificationMessageModel: NotificationMessageModel): String {
        return if (FlyUtils.getJid(notificationMessageModel.fromUser) == Prefs.getUserJID()) {
            "You changed this Group's profile"
        } else {
            getFromUserDisplayName(notificationMessageModel) + " changed this Group's profile "
        }
    }

    /**
     * Keyed on toUser, the member who became admin, not on the member who granted it.
     */
    private fun getAdminChangeText(notificationMessageModel: NotificationMessageModel): String {
        return if (FlyUtils.getJid(notificationMessageModel.toUser) == Prefs.getUserJID()) {
            "You are now admin "
        } else {
            getToUserDisplayName(notificationMessageModel) + " is  now admin "
        }
    }

    @JvmStatic
    @Synchronized
    fun insertGroupCreatedMessage(
        groupId: String, mgsStanzaId: String? = null,
        isGroupChat: Boolean, actuallyCreatedBy: String? = null
    ) {
        // Extracts the id and rebuilds the group JID, so a bare id and a full JID resolve to the
        // same groupJid and message id.
        val groupJid = FlyUtils.getGroupJid(FlyUtils.getIdFromJid(groupId))
        val groupCreatedMessageId = "groupcreated" + groupJid
        val firstMessage =
            FlyDatabaseManager.MESSAGE.getFirstMessage(groupId)
        // A stanza id containing ":" is converted to epoch time through FlyUtils.getEpochTime. Any
        // other non-null value is used as the time directly.
        var groupCreatedTime = mgsStanzaId
        if (mgsStanzaId != null && mgsStanzaId.contains(":")) {
            groupCreatedTime = FlyUtils.getEpochTime(mgsStanzaId)
        }

        LogMessage.i(TAG, "#groupCreate insertGroupCreatedMessage --> groupCreatedTime: $groupCreatedTime")

        if (mgsStanzaId != null) {
            // One is subtracted so the created notice sorts just before the message that carries
            // that time, for example "1000" becomes "999".
            groupCreatedTime = ((if (groupCreatedTime != null) groupCreatedTime.toLong() - 1 else null).toString())
            LogMessage.i(TAG, "#groupCreate Group created modify time -->"+groupCreatedTime+" actual message insertion time::"+firstMessage?.msgTime)
        }

        // Create group create notification text
        var notificationText: String? =
            ChatManager.applicationContext.getString(R.string.fly_info_group_created)

        // The "you created this group" text is used only when the actual creator is the current
        // user and the chat is a group chat. Every other case keeps the generic created text.
        if (actuallyCreatedBy == Prefs.getUserJID() && isGroupChat) {
            notificationText =
                ChatManager.applicationContext
                    .getString(R.string.fly_info_you_created_this_group)
        }

        // Check if the message already exists
        if (!FlyDatabaseManager.MESSAGE.isMessageExist(groupCreatedMessageId)) {
            // The first stored message's time is used only when groupCreatedTime is null, which
            // happens when no mgsStanzaId was passed.
            var msgTime = groupCreatedTime ?: firstMessage?.msgTime

            // Insert group created message to DB
            val groupMessage = Utils.getNotificationMessage(
                (groupCreatedMessageId),
                (groupJid),
                (notificationText),
                (msgTime)
            )

            // In group chats the creator is recorded as groupChatSender, and isSender is set when
            // the creator is the current user. Other chats only get status "S".
            if (isGroupChat) {
                groupMessage.setStatus("D")
                groupMessage.groupChatSender = actuallyCreatedBy
                groupMessage.setIsSender(actuallyCreatedBy == Prefs.getUserJID())
                groupMessage.setChatType("groupchat")
            } else {
                groupMessage.setStatus("S")
            }

            // The message row is skipped when chat history is both available as a feature and
            // enabled. The recent chat below is still updated in either case, with an unread flag
            // of 0.
            if (!(ChatManager.availableFeatures.isChatHistoryEnabled && ChatManager.chatHistoryEnabled())) {
                FlyDatabaseManager.MESSAGE.insertMessage(groupMessage)
            }
            FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
                groupMessage.mid,
                groupMessage.msgTime,
                groupId,
                0
            )
        }
    }

    /**
     * Inserts the participant removed notification message and updates the recent chat
     *
     * @param participant removed participant
     */
    fun generateAndInsertUserRemovedNotification(
        context: Context?,
        messageId: String?,
        recipientJid: String?,
        participant: Participant,
        sentUserUserJid: String?,
        updatedTimeStamp: String?
    ) {
        // The notification text comes from GroupUtils.getParticipantExitInfo, using the removed
        // participant and the acting user.
        val notificationMessage = Utils.getNotificationMessage(
            messageId,
            recipientJid,
            GroupUtils().getParticipantExitInfo(
                context,
                participant.jid,
                sentUserUserJid
            ),
            updatedTimeStamp
        )
        // The chat is flagged unread (1) only when someone other than the current user caused the
        // removal.
        val isUnreadChat = if (Prefs.getUserJID() != sentUserUserJid) 1 else 0
        // This path does no existence check, so the row is inserted on every call.
        FlyDatabaseManager.MESSAGE.insertMessage(notificationMessage)
        val id = notificationMessage.mid
        FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
            id,
            notificationMessage.msgTime,
            recipientJid,
            isUnreadChat
        )
        // The listener is read when the coroutine runs, and nothing happens if no listener is
        // registered at that point. Dispatchers.Main.immediate runs the callback without
        // re-dispatch when the caller is already on the main thread.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            ChatEventsManager.groupEventsListener?.let {
                it.onGroupNotificationMessage(
                    FlyMessenger.convertMessageToChatMessageModel(
                        notificationMessage
                    )
                )
            }
        }
    }

    @Synchronized
    fun handleGetGroupParticipantsResponse(
        groupJid: String,
        participantlist: List<Participant>,
        groupInfo: Contact?,
        stanzaResponseListener: StanzaResponseListener?
    ) {

        // A null groupInfo returns before any database write, so neither the listener nor
        // stanzaResponseListener is notified.
        val groupInfoContact = groupInfo ?: return
        val participantList = ArrayList<Participant>()
        participantList.addAll(participantlist)

        //filtering the participants, who is having affiliation
        val filteredRosterList = ArrayList<Participant>()
        // Only participants with a non-null, non-empty affiliation are written to the group user
        // table.
        for(value in participantList) {
            val group_user_affiliation = value.affiliation
            if(!(group_user_affiliation.isNullOrEmpty())) {
                filteredRosterList.add(value)
            }
        }

        // This mutates the Contact passed in by the caller, so the roster row is keyed by
        // groupJid.
        groupInfoContact.jid = groupJid

        // insert Group details to database
        FlyDatabaseManager.ROSTER.insertOrUpdateRoster(
            groupInfoContact,
            "groupchat"
        )

        // disable roster sync for the group
        UserOperations.disableRosterSync(groupJid)

        // clear existing group users then add as new list
        if (participantList.isNotEmpty())
            // The check uses the unfiltered list. If every participant lacks an affiliation, the
            // old members are still deleted and no new ones are inserted.
            FlyDatabaseManager.GROUP_USER.deleteGroupUsers(groupJid)

        // current user's jid, skipped when syncing participant rosters
        val senderId: String = Prefs.getUserJID()

        // insert all group members to group user table
        for (participantData in filteredRosterList) {
            // A participant's roster is refreshed only when UserOperations reports it needs sync
            // and the participant is not the current user. Its profile fields are decrypted with
            // its own JID before they are stored.
            if (UserOperations.doesRosterNeedSync(participantData.jid) && senderId != participantData.jid) {
                participantData.contact.jid = participantData.jid
                participantData.contact.name = FlyUtils.decryptProfileString(participantData.contact.name, participantData.jid)
                participantData.contact.nickName = FlyUtils.decryptProfileString(participantData.contact.nickName, participantData.jid)
                participantData.contact.mobileNumber = FlyUtils.decryptProfileString(participantData.contact.mobileNumber, participantData.jid)
                participantData.contact.email = FlyUtils.decryptProfileString(participantData.contact.email, participantData.jid)
                participantData.contact.isAdminBlocked = participantData.isAdminBlocked
                FlyDatabaseManager.ROSTER.insertOrUpdateRoster(participantData.contact, "chat")
                // Marks the participant's roster as synced so that later responses skip the
                // decrypt-and-store step for it.
                UserOperations.disableRosterSync(participantData.jid)

            }
            // The membership row is written for every filtered participant, whether or not its
            // roster was refreshed.
            FlyDatabaseManager.GROUP_USER.insertOrUpdateGroupUsers(
                (groupJid),
                (participantData.jid),
                participantData.affiliation,
                (participantData.id)
            )
        }
        // Clears the group's participants-sync flag after the member table has been rebuilt.
        // enableParticipantsSyncedNeeded is the setter that turns it back on.
        disableParticipantsSyncedNeeded(groupJid)

        // Both callbacks run on the main dispatcher after all database writes in this method have
        // been issued.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            ChatEventsManager.groupEventsListener?.onFetchingGroupMembersCompleted(groupJid)
            stanzaResponseListener?.onSuccess()
        }

    }

    /**
     * Nothing happens when no roster row exists for groupJid. Otherwise update() persists the flag
     * change.
     */
    @JvmStatic
    internal fun enableParticipantsSyncedNeeded(groupJid: String) {
        val rosterEntity = FlyDatabaseManager.ROSTER.getRoster(groupJid)
        rosterEntity?.setParticipantsSyncNeeded(true)
        rosterEntity?.update()
    }

    @JvmStatic
    internal fun disableParticipantsSyncedNeeded(groupJid: String) {
        val rosterEntity = FlyDatabaseManager.ROSTER.getRoster(groupJid)
        rosterEntity?.setParticipantsSyncNeeded(false)
        rosterEntity?.update()
    }

    /**
     * Scans the queued offline actions of the group-info update type and returns true on the first
     * one whose group_id matches groupJid. An empty queue or no match gives false.
     */
    private fun hasPendingGroupInfoUpdate(groupJid: String?): Boolean {
        var result = false
        val offlineActions =
            FlyDatabaseManager.OFFLINE_ACTION.getOfflineActionByActionType("com.contus.group.info.update")
        if (!offlineActions.isEmpty()) {
            for (action in offlineActions) {
                if (action.getJSONObjectData(
                        "group_id",
                        String::class.java
                    ) == groupJid
                ) {
                    return true
                }
            }
        }
        return result
    }

    /**
     * Reacts to a group profile change only when a vcard exists for the group and the
     * "group_creating" preference is empty. Otherwise it does nothing at all.
     */
    fun handleGroupProfileUpdate(
        context: Context,
        messageId: String?,
        groupJid: String?,
        sentUserJid: String?,
        groupInfo: com.norroria.flycommons.models.Contact,
        updatedTimeStamp: String?
    ) {
        val groupProcessingIds = SharedPreferenceManager.instance.getString("group_creating")
        val pendingGroupInfoUpdate = hasPendingGroupInfoUpdate(groupJid)
        val groupVcard =
            FlyDatabaseManager.VCARD.isVcardAvailable(groupJid)
        // Name, icon and icon-removal changes produce a chat notice. A change limited to settings
        // only updates the roster, and no detected change does nothing.
        if (groupVcard && groupProcessingIds.isEmpty()) {
            val updatedGroupIntervalText =
                getGroupUpdateText(context, groupJid, sentUserJid, groupInfo)
            if (updatedGroupIntervalText.isNotEmpty() && !updatedGroupIntervalText.contains(
                    context.getString(R.string.fly_info_channel_settings_updated)
                )
            ) {
                val notificationMessage = Utils.getNotificationMessage(
                    messageId,
                    groupJid,
                    updatedGroupIntervalText,
                    updatedTimeStamp
                )
                // The roster is written before the duplicate check, so a repeated messageId still
                // refreshes the stored group info.
                val rosterEntity = groupInfo
                FlyDatabaseManager.ROSTER.insertOrUpdateRoster(
                    rosterEntity,
                    "groupchat",
                    true
                )
                // The notice is skipped when a message with this id already exists or when an
                // offline group-info update for this group is still queued.
                if (!FlyDatabaseManager.MESSAGE.isMessageExist(messageId) && !pendingGroupInfoUpdate) {
                    // The unread flag is 1 unless the current user made the change.
                    val isUnreadChat = if (Prefs.getUserJID() != sentUserJid) 1 else 0

                    FlyDatabaseManager.MESSAGE.insertMessage(notificationMessage)

                    FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
                        notificationMessage.mid,
                        notificationMessage.msgTime,
                        groupJid,
                        isUnreadChat
                    )

                    GlobalScope.launch(Dispatchers.Main.immediate) {
                        ChatEventsManager.groupEventsListener?.let {
                            it.onGroupNotificationMessage(
                                FlyMessenger.convertMessageToChatMessageModel(
                                    notificationMessage
                                )
                            )
                        }
                    }
                }
            } else if (updatedGroupIntervalText.contains(context.getString(R.string.fly_info_channel_settings_updated))) {
                // When only settings changed, the roster is stored and no chat message or listener
                // callback follows.
                val rosterEntity = groupInfo
                FlyDatabaseManager.ROSTER.insertOrUpdateRoster(
                    rosterEntity,
                    "groupchat",
                    true
                )
            }
        }
    }
    /**
     * Returns false only when history, accessMode, messageMode, description and inviteUri all
     * match. A null history, accessMode or messageMode on the stored roster always counts as a
     * change.
     */
    private fun hasRosterChanged(rosterEntity: com.norroria.flydatabase.model.Roster, groupInfo: com.norroria.flycommons.models.Contact): Boolean {
        val isChanged = !(rosterEntity.history != null &&
                rosterEntity.history!!.equals(groupInfo.history) &&
                rosterEntity.accessMode != null &&
                rosterEntity.accessMode!!.equals(groupInfo.accessMode) &&
                rosterEntity.messageMode != null &&
                rosterEntity.messageMode!!.equals(groupInfo.messageMode) &&
                rosterEntity.description.equals(groupInfo.description) &&
                rosterEntity.inviteUri.equals(groupInfo.inviteUri))

        return isChanged;
    }

    /**
     * Priority order is name change, then icon set, then icon removed, then other settings
     * ("settings updated"), and finally "". A null stored roster always yields "".
     */
    private fun getGroupUpdateText(
        context: Context,
        groupId: String?,
        groupActionByJid: String?,
        groupInfo: com.norroria.flycommons.models.Contact
    ): String {
        val rosterEntity = FlyDatabaseManager.ROSTER.getRoster(groupId)
        val fromUserName = GroupUtils().getGroupOrParticipantName(groupActionByJid)

        // Compares the stored vcard nickname with the incoming one. For example, a stored "Team"
        // and an incoming "Team A" give the name-change text with both names filled in.
        return if (rosterEntity != null && rosterEntity.vcard != null && rosterEntity.vcard!!.nickName != groupInfo.nickName) {
            String.format(
                context.getString(R.string.fly_info_group_name_change),
                fromUserName, rosterEntity.vcard!!.getNickName(), groupInfo.getNickName()
            )
        } else if (rosterEntity != null && rosterEntity.vcard != null && groupInfo.image != (if(groupInfo.image == null) null else "") && CoreUtils.isDataModified(groupInfo.image, rosterEntity.vcard!!.image)) {
            // The branch condition reduces to an image that is non-null and non-empty. For
            // example, "abc" passes because it is compared with "", while null or "" fails.
            // CoreUtils.isDataModified must also report a difference from the stored image.
            String.format(
                context.getString(R.string.fly_info_group_icon_change),
                fromUserName
            )
        } else if (rosterEntity != null && rosterEntity.vcard != null && groupInfo.image == (if(groupInfo.image != null) "" else null) && CoreUtils.isDataModified(groupInfo.image, rosterEntity.vcard!!.image)) {
            // Here the image is null or "" and isDataModified reports a difference from the stored
            // image, so the icon is treated as removed.
            String.format(
                context.getString(R.string.fly_info_group_icon_remove),
                fromUserName
            )
        } else {
            // Reached when no name or icon change applies. hasRosterChanged decides whether to
            // return the settings-updated text or "".
            if (rosterEntity != null && hasRosterChanged(rosterEntity, groupInfo)) {
                context.getString(R.string.fly_info_channel_settings_updated)
            } else {
                ""
            }
        }
    }

    /**
     * Handles one added member. It stores the newcomer and inviter rosters when they need sync,
     * records membership, and adds a notice and status rows unless the member added themselves.
     */
    internal fun onNewUserAddProcessing(
        groupJid: String,
        newUserParticipantData: Participant,
        sentUserParticipantData: Participant,
        stanzaId: String,
        updatedTimeStamp: String,
        sentFrom: String
    ) {
        val newUserJid = newUserParticipantData.jid
        val invitedByJid = sentUserParticipantData.jid
        // The newcomer's profile fields are decrypted with its own JID and stored as a "chat"
        // roster, but only when it is not the current user and its roster needs sync.
        if(newUserJid != Prefs.getUserJID() && UserOperations.doesRosterNeedSync(newUserJid)) {
            newUserParticipantData.contact.name = FlyUtils.decryptProfileString(newUserParticipantData.contact.name, newUserJid)
            newUserParticipantData.contact.nickName = FlyUtils.decryptProfileString(newUserParticipantData.contact.nickName, newUserJid)
            newUserParticipantData.contact.mobileNumber = FlyUtils.decryptProfileString(newUserParticipantData.contact.mobileNumber, newUserJid)
            newUserParticipantData.contact.email = FlyUtils.decryptProfileString(newUserParticipantData.contact.email, newUserJid)
            FlyDatabaseManager.ROSTER.insertOrUpdateRoster(newUserParticipantData.contact, "chat")
        }

        // The inviter gets the same decrypt-and-store treatment under the same conditions.
        if(invitedByJid != Prefs.getUserJID() && UserOperations.doesRosterNeedSync(invitedByJid)) {
            sentUserParticipantData.contact.name = FlyUtils.decryptProfileString(sentUserParticipantData.contact.name, invitedByJid)
            sentUserParticipantData.contact.nickName = FlyUtils.decryptProfileString(sentUserParticipantData.contact.nickName, invitedByJid)
            sentUserParticipantData.contact.mobileNumber = FlyUtils.decryptProfileString(sentUserParticipantData.contact.mobileNumber, invitedByJid)
            sentUserParticipantData.contact.email = FlyUtils.decryptProfileString(sentUserParticipantData.contact.email, invitedByJid)
            FlyDatabaseManager.ROSTER.insertOrUpdateRoster(sentUserParticipantData.contact, "chat")
        }

        // When inviter and new member are the same JID, the row is stored with affiliation "o" and
        // no notice is created.
        if (invitedByJid == newUserJid) {
            FlyDatabaseManager.GROUP_USER.insertOrUpdateGroupUsers(
                (groupJid),
                (invitedByJid),
                "o",
                (sentUserParticipantData.id)
            )
        } else {
            // An added member is stored with affiliation "n" before the notice is inserted.
            FlyDatabaseManager.GROUP_USER.insertOrUpdateGroupUsers(
                (groupJid),
                (newUserJid),
                "n",
                newUserParticipantData.id
            )
            insertParticipantAddedMessage(
                ChatManager.applicationContext,
                stanzaId,
                groupJid,
                newUserParticipantData,
                updatedTimeStamp,
                sentFrom,
                sentUserParticipantData.contact
            )
            // Every message returned by getSentMessagesAfter, except notifications, gets a status
            // row for the new member under the "groupchat" type.
            val undoneMessages : List<Message> =
                FlyDatabaseManager.MESSAGE.getSentMessagesAfter(groupJid, updatedTimeStamp)
            for(message in undoneMessages) {
                if(message.msgType != "notification")
                FlyDatabaseManager.MESSAGE_STATUS.insertMessageStatus(
                    (message.mid),
                    (newUserJid),
                    "groupchat"
                )
            }
        }
    }

    /**
     * Delegates to the roster table's participants-sync flag for this JID.
     */
    @JvmStatic
    internal fun doesRosterNeedParticipantSync(jid: String): Boolean {
        return FlyDatabaseManager.ROSTER.doesThisRosterNeededParticipantsSync(jid)
    }

    /**
     * Inserts the "X added Y" notice. It bails out when the current user is not a member, when the
     * group already has a later message, or when stanzaId is already stored.
     */
    private fun insertParticipantAddedMessage(
        context: Context, stanzaId: String?,
        groupJid: String, participantUser: Participant,
        updatedTimeStamp: String, sentFrom: String,
        contact: com.norroria.flycommons.models.Contact
    ) {
        LogMessage.i(TAG, "#groupCreate is valid to skipping adding participant::: "+(!GroupManager.isMemberOfGroup(groupJid, ChatManager.getCurrentUserJid())))
        if (!GroupManager.isMemberOfGroup(groupJid, ChatManager.getCurrentUserJid())) {
            LogMessage.i(
                TAG,
                "#groupCreate current user is not a member of the group. So skipped the added message process for -->" + participantUser.jid
            )
            return
        } else {
            if (GroupManager.isMemberOfGroup(groupJid, ChatManager.getCurrentUserJid())) {
                val lastMessage: Message? =
                    FlyDatabaseManager.MESSAGE.getLastMessage(groupJid)
                LogMessage.i(
                    TAG,
                    "#groupCreate last message time-->" + lastMessage?.msgTime + ": new participant added time->:" + updatedTimeStamp
                )
                // msgTime and updatedTimeStamp are compared as Strings, so the order is
                // lexicographic. That matches numeric order only for strings of equal length, such
                // as two 13-digit epoch values.
                if (lastMessage != null && lastMessage.msgTime != null && lastMessage.msgTime > updatedTimeStamp) {
                    LogMessage.i(
                        TAG,
                        "#groupCreate is valid to avoid to add the new participant->" + (lastMessage.msgTime!! > updatedTimeStamp)
                    )
                    LogMessage.i(
                        TAG,
                        "#groupCreate avoided to add new participant user::" + participantUser.jid
                    )
                    return
                }
                LogMessage.e(TAG, "#groupCreate last msg time is empty-->")
            }
            // Duplicate stanzas are ignored, so replaying the same add event inserts nothing.
            if (FlyDatabaseManager.MESSAGE.isMessageExist(stanzaId)) {
                return
            }
            var participantName = GroupUtils().getGroupOrParticipantName(participantUser.jid)
            // Names containing "you" in any case are lowercased, for example "You" becomes "you",
            // so they read naturally mid-sentence.
            if (participantName.contains("you", true))
                participantName = participantName.lowercase(Locale.getDefault())
            val notificationTextMessage = getParticipantAddedText(
                context,
                sentFrom,
                participantName,
                contact
            )
            val notificationMessage = Utils.getNotificationMessage(
                (stanzaId),
                (groupJid),
                notificationTextMessage,
                (updatedTimeStamp)
            )
            notificationMessage.setChatType("groupchat")
            notificationMessage.setStatus("D")
            // When the added name contains "you", the sender is recorded and the chat is always
            // marked unread. Otherwise unread depends on whether sentFrom is the current user.
            if (!participantName.contains("you", true)) {
                val isUnreadChat = if (Prefs.getUserJID() != sentFrom) 1 else 0
                FlyDatabaseManager.MESSAGE.insertMessage(notificationMessage)
                FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
                    (notificationMessage.mid),
                    notificationMessage.msgTime,
                    groupJid,
                    isUnreadChat
                )
            } else {
                notificationMessage.setGroupChatSender(sentFrom)
                FlyDatabaseManager.MESSAGE.insertMessage(notificationMessage)
                FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
                    notificationMessage.mid,
                    notificationMessage.msgTime,
                    groupJid,
                    1
                )
            }
            // The listener is notified on the main dispatcher once the row and the recent chat
            // have been written.
            GlobalScope.launch(Dispatchers.Main.immediate) {
                ChatEventsManager.groupEventsListener?.let {
                    it.onGroupNotificationMessage(
                        FlyMessenger.convertMessageToChatMessageModel(
                            notificationMessage
                        )
                    )
                }
            }
        }
    }

    /**
     * Formats the added text with the actor's name first and the added user's name second.
     */
    private fun getParticipantAddedText(
        context: Context,
        actionDoneByJid: String,
        userName: String,
        contact: com.norroria.flycommons.models.Contact
    ): String {
        var updatedUserName: String? = GroupUtils().getGroupOrParticipantName(actionDoneByJid)
        // A resolved name that starts with the bare id of the JID is treated as having no real
        // name, so a fallback is chosen. The !! throws if the resolver returns null.
        if (updatedUserName!!.startsWith(FlyUtils.getIdFromJid(actionDoneByJid), true)) {

            val isTrailLicence = ChatManager.isTrailLicenceKey()

            val profileDetails = ContactManager.getProfileDetails(actionDoneByJid)

            // Fallback order: the nickname of a "live_contact" profile first. Under a trial
            // licence, contact.name is used, then contact.nickName if the name is null. Otherwise
            // a phone number formatted from the user part of the JID is used.
            if (profileDetails != null && profileDetails.contactType == "live_contact") {
                updatedUserName = profileDetails.nickName
            } else {
                if (isTrailLicence) {
                    updatedUserName = contact.name
                    if (updatedUserName == null)
                        updatedUserName = contact.nickName
                } else {
                    updatedUserName = Utils.getFormattedPhoneNumber(
                        ChatUtils.getUserFromJid
                            (actionDoneByJid))
                }
            }
        }

        val text: String = context.getString(R.string.fly_info_group_user_added)
        return String.format(text, updatedUserName, userName)
    }

}

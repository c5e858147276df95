package com.norroria.api

import com.norroria.R
import com.norroria.TAG
import com.norroria.emptyStringFE
import com.norroria.runOnUiThread
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.TypingStatus
import com.norroria.flydatabase.FlyDatabase
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.Message
import com.norroria.service.ReceivedMessageHandler
import com.norroria.utils.GroupUtils
import com.norroria.utils.Utils
import com.norroria.xmpp.chat.iqresponse.ResponseMuteDetails
import com.norroria.xmpp.chat.models.Participant
import kotlin.jvm.internal.Ref

/**
 * Each event is a function object that is run later, usually on the UI thread. Listeners are
 * looked up only when it runs.
 */
object ChatEventsManager {

    /**
     * The getter reads ChatManager on every access, so the listener current at invoke time is
     * used. If it is null, the event is dropped silently.
     */
    @JvmStatic
    private val messageEventListener get() = ChatManager.messageEventListener

    @JvmStatic
    private val groupEventsListener get() = ChatManager.groupEventsListener

    @JvmStatic
    private val typingEventListener get() = ChatManager.typingEventListener

    @JvmStatic
    private val profileEventsListener get() = ChatManager.profileEventsListener

    @JvmStatic
    private val muteEventsListener get() = ChatManager.muteEventsListener

    class MuteStatusUpdate(
        private val selectedJids: List<String>,
        private val updatedJids: ArrayList<String>,
        private val isMuted: Ref.BooleanRef
    ) : () -> Unit {
        /**
         * isMuted is a Ref, so the mute flag is read at invoke time, not when this object is
         * built.
         */
        override fun invoke() {
            // The listener is told only if at least one jid was selected, even when updatedJids is
            // empty.
            if (selectedJids.size > 0) {
                muteEventsListener?.onMuteStatusUpdated(success = true,
                    ChatManager.applicationContext.resources.getString(R.string.fly_mute_unmute_success_message),
                    updatedJids, isMuted.element)
            }
        }
    }

    class BusyStatusUpdate(private val isBusy: Boolean,
                           private val busyStatus: String) : () -> Unit {
        override fun invoke() {
            messageEventListener?.onUpdateBusyStatus(isBusy,busyStatus)
        }
    }

    class TypingStatusUpdate(
        private val chatJid: String,
        private val userJid: String,
        private val status: TypingStatus
        ) : () -> Unit {
        override fun invoke() {
            typingEventListener?.setTypingStatus(chatJid, userJid, status.toString())
        }
    }

    class ArchiveStatusUpdateTask(
        private val jid: String,
        private val archived: Boolean) : () -> Unit {
        override fun invoke() {
            messageEventListener?.updateArchiveUnArchiveChats(jid,archived)
        }
    }

    class ArchivedSettingsUpdate(private val isArchiveSettingEnabled: Boolean) : () -> Unit {
        override fun invoke() {
            messageEventListener?.updateArchivedSettings(isArchiveSettingEnabled)
        }
    }

    /**
     * Shared no-op callback for calls whose result is ignored.
     */
    object EmptyFlyCallback : FlyCallback {
        override fun flyResponse(isSuccess: Boolean, error: Throwable?, data: HashMap<String, Any>) {}
    }

    class MuteSettingsUpdate(private val details: ResponseMuteDetails?) : () -> Unit {
        override fun invoke() {
            // A null details makes the nullable equals return false, so the update reports
            // unmuted.
            muteEventsListener?.updateMuteSettings(true,
                ChatManager.applicationContext.resources.getString(R.string.fly_mute_unmute_success_message),
                details?.muteAction.equals("1"))
            LogMessage.d(" #muteStatus ", "#mute #status #Xmpp updateNotificationSettingsMuteStatus #callback send success..")
        }
    }

    class MessageReceivedOrEdited(
        private val message: Message
        ) : () -> Unit {
        override fun invoke() {
            // An edited message whose original is stored is reported as an edit. An edit with no
            // stored original is reported as a new message.
            if (message.isEdited) {
                if (message.isOriginalMessageAvailable) {
                    messageEventListener?.onMessageEdited(FlyMessenger.convertMessageToChatMessageModel(message))
                    // Replies that quote the edited message are re-sent as edits so their quoted
                    // text refreshes.
                    val messages = FlyMessenger.getRepliedMessagesOfEditedParentMessage(message.editMessageId)
                    if (!messages.isNullOrEmpty()) {
                        for (innerMessage in messages) {
                            LogMessage.e(ReceivedMessageHandler.TAG, "#chat refresh replied message-->")
                            messageEventListener?.onMessageEdited(innerMessage)
                        }
                    }
                } else {
                    messageEventListener?.onMessageReceived(
                        FlyMessenger.convertMessageToChatMessageModel(
                            message
                        )
                    )
                }
            } else {
                messageEventListener?.onMessageReceived(FlyMessenger.convertMessageToChatMessageModel(message))
            }
        }
    }

    class DeleteForMeNotify(private val messageIds: ArrayList<String>,
                            private val messageId: Ref.ObjectRef<String>) : () -> Unit {
        override fun invoke() {
            // The cleared event goes out with an empty jid before the per-message delete event.
            messageEventListener?.onMessagesClearedOrDeleted(messageIds, emptyStringFE())
            messageEventListener?.onMessageDeleted(
                messageId.element,
                messageIds,
                MessageDeleteType.DeleteForMe
            )
        }
    }

    class DeleteForEveryoneNotify(
        private val chatJid: String,
        private val messageId: String
        ) : () -> Unit {
        override fun invoke() {
            messageEventListener?.onMessageDeleted(
                chatJid,
                arrayListOf(messageId),
                MessageDeleteType.DeleteForEveryone
            )
        }
    }
    class ChatClearedNotify(private val userJid: String,) : () -> Unit {
        override fun invoke() {
            // An empty id list with a jid means the whole chat was cleared. The group profile
            // listener is also called, whether or not the jid is a group.
            messageEventListener?.onMessagesClearedOrDeleted(arrayListOf(), userJid)
            messageEventListener?.onChatCleared(userJid, ChatClearType.ClearChat)
            groupEventsListener?.onGroupProfileUpdated(userJid)
        }
    }
    object LogoutCallback : () -> Unit {
        override fun invoke() {
            profileEventsListener?.onLoggedOut()
            // Redirect happens only after the listener has been told of the logout.
            FlyCore.redirectToStartActivity()
        }
    }

    class BlockedByUsersNotify(private val users: List<String>) : () -> Unit {
        override fun invoke() {
            profileEventsListener?.usersWhoBlockedMeListFetched(users)
        }
    }

    class BlockedUsersNotify(private val users: List<String>) : () -> Unit {
        override fun invoke() {
            // The DAO session's cached entities are cleared before the blocked list is reported.
            FlyDatabase.getDaoSession().clear()
            profileEventsListener?.usersIBlockedListFetched(users)
        }
    }

    class BlockedUserNotify(private val jid: String) : () -> Unit {
        override fun invoke() {
            profileEventsListener?.blockedThisUser(jid)
        }
    }

    class RemoveUserDetailsJob(private val groupJid: String,
                               private val removedParticipant: Participant,
                               private val senderJid: String) {

        /**
         * The chat is unarchived first, then exactly one of left or removed is reported.
         */
        suspend operator fun invoke() {

            suspend fun removeFromArchiveStatus(groupJid: String) {
                val removeUserArchiveFlyCallback = object : FlyCallback {
                    override fun flyResponse(isSuccess: Boolean, error: Throwable?, data: HashMap<String, Any>) {}
                }
                if (FlyCore.isUserArchived(groupJid)) {
                    FlyCore.updateArchiveUnArchiveChat(groupJid, false, removeUserArchiveFlyCallback)
                }
            }

            suspend fun notifyGroupLeft(groupJid: String) {
                groupEventsListener?.onLeftFromGroup(groupJid, removedParticipant.getJid())
            }

            suspend fun notifyMemberRemoved(groupJid: String, userId: String) {
                groupEventsListener?.onMemberRemovedFromGroup(groupJid, userId,senderJid)
            }

            removeFromArchiveStatus(groupJid)

            // When the sender is the removed participant, they left by themselves. Otherwise an
            // admin removed them.
            if (removedParticipant.getJid() == senderJid) {
                notifyGroupLeft(groupJid)
            } else {
                notifyMemberRemoved(groupJid, removedParticipant.getJid())
            }
        }
    }

    class GroupRevokeAdminAccessJob(
        private val messageId: String,
        private val groupJid: String,
        private val participant: Participant,
        private val senderJid: String,
        private val revokedBy: String) {
        suspend operator fun invoke() {
            // An existing message id means this event was already handled. A group missing from
            // the roster is ignored too.
            val messageExist = FlyDatabaseManager.MESSAGE.isMessageExist(messageId)
            if (!messageExist && FlyDatabaseManager.ROSTER.isRosterAvailable(groupJid)) {
                val groupUser = FlyDatabaseManager.GROUP_USER.getGroupUser(groupJid, participant.jid)
                // Nothing is stored or reported unless the participant is currently an admin, so a
                // repeated revoke adds no second notice.
                if (groupUser?.isAdmin == true) {
                    val adminParticipantInfo = GroupUtils().getAdminParticipantInfo(context, participant.jid)
                    val notificationMessage = Utils.getNotificationMessage(
                        messageId,
                        groupJid,
                        String.format(context.getString(R.string.fly_info_group_no_longer_admin),
                            adminParticipantInfo),
                        senderJid
                    )

                    // Order: clear the admin flag, store the notice, bump the recent chat,
                    // unarchive, then notify.
                    fun makeParticipantAsAdmin() {
                        // "n" clears the participant's admin flag
                        FlyDatabaseManager.GROUP_USER.makeParticipantAsAdmin(groupJid, participant.jid, "n")
                        FlyDatabaseManager.MESSAGE.insertMessage(notificationMessage)
                        FlyDatabaseManager.RECENT_CHAT.updateRecentChat(notificationMessage.mid, notificationMessage.msgTime,
                            groupJid, true)

                        fun updateChatToArchivedStatus() {
                            val unArchiveFlyCallback = object : FlyCallback {
                                override fun flyResponse(isSuccess: Boolean, error: Throwable?, data: HashMap<String, Any>) {}
                            }
                            if (FlyCore.isUserArchived(groupJid)) {
                                // The chat is taken out of the archive so the new notice is
                                // visible. The result is ignored.
                                FlyCore.updateArchiveUnArchiveChat(groupJid, false, unArchiveFlyCallback)
                            }
                        }

                        updateChatToArchivedStatus()
                        // Listeners are called on the UI thread, apart from the database work
                        // above.
                        runOnUiThread {
                            messageEventListener?.onMessageReceived(
                                FlyMessenger.convertMessageToChatMessageModel(notificationMessage))
                        }
                        runOnUiThread {
                            groupEventsListener?.onRevokedAdminAccess(groupJid, participant.jid,revokedBy)
                        }
                    }

                    makeParticipantAsAdmin()
                }
            }
        }
    }


}

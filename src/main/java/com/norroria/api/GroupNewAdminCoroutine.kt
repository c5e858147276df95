package com.norroria.api

import com.norroria.R
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.runOnUiThread
import com.norroria.utils.GroupUtils
import com.norroria.utils.Utils
import com.norroria.xmpp.chat.models.Participant

/**
 * Makes [adminParticipant] an admin of the group, saves a "now admin" notification message,
 * updates the recent chat, unarchives the chat if needed and notifies the group listener.
 * Nothing happens if the message already exists, the group is not in the roster,
 * or the member is unknown or already an admin.
 */
internal fun groupNewAdminCoroutine(
    messageId: String,
    groupJid: String,
    adminParticipant: Participant,
    fromUserJid: String,
    currentUserJid: String
) {
    // The message id check turns a repeated delivery into a no-op, and groups missing from the
    // roster are ignored.
    if (FlyDatabaseManager.MESSAGE.isMessageExist(messageId) || !FlyDatabaseManager.ROSTER.isRosterAvailable(groupJid))
        return
    val groupUser = FlyDatabaseManager.GROUP_USER.getGroupUser(groupJid, adminParticipant.jid)
    // Returning before any write keeps an existing admin from getting a second notice.
    if (groupUser == null || groupUser.isAdmin)
        return
    val groupUserJid = adminParticipant.jid
    // Built before any write, so a formatting failure leaves the database unchanged.
    val groupMessage = Utils.getNotificationMessage(
        messageId,
        groupJid,
        String.format(
            ChatEventsManager.appContext.getString(R.string.fly_info_group_now_admin),
            GroupUtils().getAdminParticipantInfo(ChatEventsManager.appContext, groupUserJid)
        ),
        fromUserJid
    )
    FlyDatabaseManager.GROUP_USER.makeParticipantAsAdmin(
        groupJid,
        groupUserJid,
        "o"
    )
    FlyDatabaseManager.MESSAGE.insertMessage(groupMessage)
    FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
        groupMessage.mid,
        groupMessage.msgTime,
        groupJid,
        1
    )
    if (FlyCore.isUserArchived(groupJid))
        // Fire-and-forget, because the callback ignores the result and an unarchive failure goes
        // unreported.
        FlyCore.updateArchiveUnArchiveChat(groupJid, false, NoOpFlyCallback)

    // Queued ahead of the onMemberMadeAsAdmin post below.
    runOnUiThread {
        ChatEventsManager.groupEventsListener?.onGroupNotificationMessage(
            FlyMessenger.convertMessageToChatMessageModel(groupMessage)
        )
    }

    runOnUiThread {
        ChatEventsManager.groupEventsListener?.onMemberMadeAsAdmin(
            groupJid,
            groupUserJid,
            currentUserJid
        )
    }
}

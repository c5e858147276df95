/*
 * Builds participant lists, stores group membership rows and turns a participant-added group event
 * into a stored notification message. processParticipantAddedAction resolves the sender and member
 * names and formats the notification text. It then either records a new member together with the
 * message or, for an existing member, stores the message only when its id is new. In both cases it
 * notifies the group listener on the UI thread.
 */
package com.norroria.utils

import android.content.Context
import com.norroria.R
import com.norroria.TAG
import com.norroria.runOnUiThread
import com.norroria.api.ChatEventsManager
import com.norroria.api.FlyMessenger
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.xmpp.chat.models.Participant
import java.util.Locale

class GroupOperations {
    /**
     * Writes one row per participant, using that participant's own affiliation and id; an empty
     * list writes nothing.
     */
    fun addGroupParticipants(participants: List<Participant>, groupJid: String?) {
        for (participant in participants) {
            FlyDatabaseManager.GROUP_USER.insertOrUpdateGroupUsers(
                groupJid,
                participant.jid,
                participant.affiliation,
                participant.id
            )
        }
    }

    /**
     * Returns a one-element list for userJid with affiliation "n" and an empty id.
     */
    fun getParticipant(userJid: String?): List<Participant> {
        val participantList: MutableList<Participant> = ArrayList()
        val participant = Participant()
        participant.jid = userJid
        participant.affiliation = "n"
        participant.id = ""
        participantList.add(participant)
        return participantList
    }

    /**
     * Returns two entries: groupJid with affiliation "o", then the current user from shared
     * preferences with "n", both with empty ids.
     */
    fun getParticipants(groupJid: String?): List<Participant> {
        val participantList: MutableList<Participant> = ArrayList()
        val participant = Participant()
        participant.jid = groupJid
        participant.affiliation = "o"
        participant.id = ""
        participantList.add(participant)
        val currentUser = Participant()
        currentUser.jid = SharedPreferenceManager.instance.getCurrentUserJid()
        currentUser.affiliation = "n"
        currentUser.id = ""
        participantList.add(currentUser)
        return participantList
    }


    fun processParticipantAddedAction(
        context: Context,
        messageId: String?,
        groupJid: String?,
        participant: Participant,
        timestamp: String?,
        sentFrom: String?
    ) {
        LogMessage.i(
            TAG,
            "#groupCreate sentfrom-->$sentFrom::msg id:$messageId::added participant->${participant.jid}"
        )
        val senderName = GroupUtils().getGroupOrParticipantName(sentFrom)
        var memberName = GroupUtils().getGroupOrParticipantName(participant.jid)

        // A name equal to "you" in any letter case is lowercased before it is placed into the
        // formatted text.
        if (memberName.equals("you", true)) {
            memberName = memberName.lowercase(Locale.getDefault())
        }
        val actionInText =
            String.format(
                context.getString(R.string.fly_info_group_user_added),
                senderName,
                memberName
            )
        val metaMessage =
            Utils.getNotificationMessage(messageId, groupJid, actionInText, timestamp)
        // Status "D" is set before the branch below, so either insert stores it.
        metaMessage.status = "D"

        // groupJid must be non-null here, or the !! throws. A first-time member is stored with
        // affiliation "n" whatever participant.affiliation holds, and the recent chat is updated
        // with 0.
        if (!FlyDatabaseManager.GROUP_USER.isUserOfGroup(groupJid!!, participant.jid)) {
            FlyDatabaseManager.GROUP_USER.insertOrUpdateGroupUsers(
                groupJid,
                participant.jid,
                "n",
                participant.id
            )
            FlyDatabaseManager.MESSAGE.insertMessage(metaMessage)
            FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
                metaMessage.mid,
                metaMessage.msgTime,
                groupJid,
                0
            )
        }else{
            // For an existing member, the message id check keeps a repeated event from inserting
            // the notification twice. This branch also records the sender and passes 1 to
            // updateRecentChat.
            if (!FlyDatabaseManager.MESSAGE.isMessageExist(messageId)){
                metaMessage.groupChatSender = sentFrom
                FlyDatabaseManager.MESSAGE.insertMessage(metaMessage)
                FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
                    metaMessage.mid,
                    metaMessage.msgTime,
                    groupJid,
                    1
                )
            }
        }
        // Both callbacks are posted in every case, even when nothing was inserted; if the listener
        // is null, nothing is called.
        runOnUiThread {
            ChatEventsManager.groupEventsListener?.onGroupNotificationMessage(
                FlyMessenger.convertMessageToChatMessageModel(metaMessage)
            )
        }
        runOnUiThread {
            ChatEventsManager.groupEventsListener?.onNewMemberAddedToGroup(
                groupJid,
                participant.jid,
                sentFrom ?: ""
            )
        }
    }

}

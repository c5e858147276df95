/*
 * Removes one participant from a group when a removal event arrives, unless the event's message id
 * is already stored. Only the first participant in the list is handled. After the database
 * removal, any members who remain are passed to makeParticipantAdmin, a removal notification
 * message is built and stored under messageId, and handleParticipantRemoval finishes the work.
 */
package com.norroria.api

import com.norroria.TAG
import com.norroria.emptyString
import com.norroria.flycommons.LogMessage
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.service.GroupOperations
import com.norroria.xmpp.chat.models.Participant
import kotlinx.coroutines.CoroutineScope

suspend fun groupUserRemovedCoroutine(
    tag: CoroutineScope,
    messageId: String,
    participants: List<Participant>,
    toJid: String,
    eventType: String,
    fromJid: String,
    userToBeAddedOrRemovedOrMadeAdminOrOldName: String
) {
    // A stored message with this id means the event was seen, so the whole body is skipped.
    val isMessageExist = FlyDatabaseManager.MESSAGE.isMessageExist(messageId)
    if (!isMessageExist) {
        // participants must not be empty; first() throws on an empty list.
        val participant = participants.first()

        // A null jid is looked up as the emptyString() value.
        val groupUser = FlyDatabaseManager.GROUP_USER.getGroupUser(toJid, participants[0].jid ?: emptyString())
        groupUser?.let {
            LogMessage.e(tag.TAG, "#group onGroup removed user jid from db::${participant.jid}")
            FlyDatabaseManager.GROUP_USER.removeGroupParticipant(it)
        } ?: run {
            LogMessage.e(
                tag.TAG,
                "#group onGroup removed user ${participants.first().jid} is not found in db /already removed in db-->"
            )
        }

        // Members left after the removal go to makeParticipantAdmin, only if any remain.
        val groupParticipants = FlyDatabaseManager.GROUP_USER.getGroupUsers(toJid)
        if (groupParticipants.isNotEmpty()) {
            ChatEventsManager.makeParticipantAdmin(groupParticipants, eventType, toJid)
        }

        GroupOperations.generateAndInsertUserRemovedNotification(
            ChatEventsManager.getAppContext(),
            messageId,
            toJid,
            participants[0],
            fromJid,
            userToBeAddedOrRemovedOrMadeAdminOrOldName
        )
        ChatEventsManager.handleParticipantRemoval(toJid, fromJid, participant)
    }
}

/*
 * Unarchives the group if it is archived, then tells the group listener, if set, who added which
 * new member.
 */
package com.norroria.api

suspend fun newMemberAddedCoroutine(
    groupJid: String,
    newParticipantJid: String,
    sentUserJid: String
) {
    if (FlyCore.isUserArchived(groupJid)) {
        FlyCore.updateArchiveUnArchiveChat(
            groupJid,
            false,
            UnarchiveFlyCallbackAlt
        )
    }
    ChatEventsManager.getGroupEventsListener()?.onNewMemberAddedToGroup(groupJid, newParticipantJid, sentUserJid)
}

/*
 * Applies a group profile update event in one of two ways. If the group's roster needs a sync, the
 * group is saved as a live groupchat contact with a created message, marked for a participant sync
 * and announced as new, and its participants are fetched while XMPP is connected. Otherwise
 * GroupOperations applies the event, an archived group is unarchived, and both the group listener
 * and the offline action handler are told.
 */
package com.norroria.api

import com.norroria.R
import com.norroria.emptyStringFE
import com.norroria.getString
import com.norroria.flycommons.models.Contact
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.service.GroupOperations
import com.norroria.service.UserOperations
import com.norroria.xmpp.FlyXMPP
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun groupProfileUpdatedCoroutine(
    contact: Contact,
    groupJid: String,
    fromJid: String,
    eventType: String,
    userToBeAddedOrRemovedOrMadeAdminOrOldName: String
) {
    // Status stays at the emptyStringFE() value unless the sync path replaces it.
    contact.status = emptyStringFE()
    if (UserOperations.doesRosterNeedSync(groupJid)) {
        contact.status = getString(R.string.fly_live)
        FlyDatabaseManager.ROSTER.insertOrUpdateRoster(contact, "groupchat", true)
        GroupOperations.insertGroupCreatedMessage(groupJid, fromJid, false)
        GroupOperations.enableParticipantsSyncedNeeded(groupJid)
        // Listener calls go to the main dispatcher, right away if already on the main thread;
        // launch does not wait, so this function can return first.
        ChatEventsManager.serviceScope.launch(Dispatchers.Main.immediate) {
            ChatEventsManager.getGroupEventsListener()?.onNewGroupCreated(groupJid)
        }
        // With no connection the participant request is skipped here.
        if(FlyXMPP.isConnected())
            FlyXMPP.getXMPPController().getParticipants(groupJid)
    } else {
        GroupOperations.handleGroupProfileUpdate(
            ChatEventsManager.getAppContext(),
            eventType,
            groupJid,
            userToBeAddedOrRemovedOrMadeAdminOrOldName,
            contact,
            fromJid
        )
        // Unarchiving comes before the profile callback in the same launched block.
        ChatEventsManager.serviceScope.launch(Dispatchers.Main.immediate) {
            if (FlyCore.isUserArchived(groupJid)) {
                FlyCore.updateArchiveUnArchiveChat(
                    groupJid,
                    false,
                    UnarchiveFlyCallback
                )
            }
            ChatEventsManager.getGroupEventsListener()?.onGroupProfileUpdated(groupJid)
        }
        ChatEventsManager.getOfflineActionHandler().onGroupProfileUpdated(groupJid)
    }
}

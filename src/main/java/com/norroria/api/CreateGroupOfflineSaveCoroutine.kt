package com.norroria.api

import com.norroria.CoreUtils
import com.norroria.FlyExtensions
import com.norroria.R
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.models.Contact
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.helpers.ResourceHelper
import com.norroria.utils.Utils
import com.norroria.xmpp.chat.models.CreateGroupModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.HashMap

/**
 * Saves the create group request offline.
 *
 * This class handles the process of saving a create group request offline
 *
 * @param createGroupModel The CreateGroupModel representing the details of the group to be created offline.
 * @param callback The callback to be invoked with the result of the offline group creation request.
 */
internal class CreateGroupOfflineSaveCoroutine(
    private val createGroupModel: CreateGroupModel,
    private val callback: FlyCallback
) {
    operator fun invoke() {
        val data = HashMap<String, Any>()
        val jid = FlyUtils.getGroupJid(createGroupModel.groupId)
        // The whole model is stored as JSON under a fixed action key. The roster row and the
        // pending notice below are only local placeholders.
        FlyDatabaseManager.OFFLINE_ACTION.insertOfflineCreateGroup("com.contus.create.group", FlyUtils.getGSONInstance().toJson(createGroupModel))
        // add a roster item for the group if it is not available yet
        val contact = Contact()
        contact.jid = jid
        contact.nickName = createGroupModel.groupName
        contact.image = createGroupModel.groupProfileImage
        contact.status = ResourceHelper.getString(R.string.fly_offline)
        contact.isSyncNeeded = true
        // An existing roster entry is never overwritten, so a group already present keeps its name
        // and image. syncNeeded is set only on a newly inserted row.
        if (!FlyDatabaseManager.ROSTER.isRosterAvailable(jid)) {
            FlyDatabaseManager.ROSTER.insertOrUpdateRoster(contact, "groupchat")
        }
        // add a message indicating the status of the group creation in chat
        val message = Utils.getNotificationMessage(CoreUtils.getGroupCreationPendingMessageID(jid),
            jid,
            ResourceHelper.getString(R.string.fly_error_offline_group_msg),
            Utils.getCurrentTime()
        )
        // The message ID is derived from the group JID. OfflineGroupCreateCallback derives the
        // same ID to delete this notice once creation succeeds.
        FlyDatabaseManager.MESSAGE.insertMessage(message)
        FlyDatabaseManager.RECENT_CHAT.updateRecentChat(message.mid, message.msgTime, jid, 0)
        FlyExtensions.addData(data, createGroupModel)
        FlyExtensions.addMessage(data, ChatManager.applicationContext.getString(R.string.fly_info_offline_group_created))
        // This is reported as success even though only the local save has happened, not creation
        // on the server.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            callback.flyResponse(true, null, data)
        }
    }
}

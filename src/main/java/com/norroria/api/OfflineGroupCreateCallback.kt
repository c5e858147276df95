package com.norroria.api

import com.norroria.CoreUtils
import com.norroria.FlyExtensions
import com.norroria.flycommons.FlyCallback
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.OfflineAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.HashMap

/**
 * Callback for handling the response of a create group offline operation.
 *
 * This class implements the FlyCallback interface and handles the response of creating a new group.
 * If the group creation is successful, it deletes the corresponding pending message, removes the creation action
 * from offline actions, and invokes the callback with a success message.
 * In case of failure, it invokes the callback with the received exception and data.
 *
 * @param groupJid The JID (Jabber ID) of the group being created.
 * @param offLineAction The OfflineAction object representing the creation action that was performed offline.
 * @param createGroupData A HashMap containing data related to the group creation process.
 * @param callback The FlyCallback to be invoked upon the completion of the group creation process.
 */
internal class OfflineGroupCreateCallback(
    private val groupJid: String?, private val offLineAction: OfflineAction, private val createGroupData:
    HashMap<String, Any>,
    private val callback: FlyCallback
) : FlyCallback {
    override fun flyResponse(isSuccess: Boolean, throwable: Throwable?, data: HashMap<String, Any>) {
        // All handling, including the database deletes, runs on the main thread.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            if (isSuccess) {
                // This ID matches the pending notice the offline save inserted, so it removes that
                // placeholder.
                FlyDatabaseManager.MESSAGE.deleteMessage(
                    CoreUtils.getGroupCreationPendingMessageID(
                        groupJid!!
                    )
                )
                // Dropping the stored action keeps it out of the offline queue now that creation
                // went through.
                FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offLineAction)
                FlyExtensions.addMessage(createGroupData, "Group created online and users added to group")
                // On success the caller gets createGroupData, not the incoming map.
                callback.flyResponse(true, null, createGroupData)
                return@launch
            }
            // On failure the incoming throwable and map pass through unchanged, and the offline
            // action and pending notice stay in place.
            callback.flyResponse(false, throwable, data)
        }
    }
}

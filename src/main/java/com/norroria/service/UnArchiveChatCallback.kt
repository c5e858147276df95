/*
 * Removes the queued unarchive entry only after the unarchive request reports success, so a failed
 * request stays queued and is retried on the next replay.
 */
package com.norroria.service

import com.norroria.flycommons.FlyCallback
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.OfflineAction

class UnArchiveChatCallback(private val offlineAction: OfflineAction) : FlyCallback {
    override fun flyResponse(
        isSuccess: Boolean,
        throwable: Throwable?,
        response: HashMap<String, Any?>
    ) {
        if (isSuccess) {
            FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
        }
    }

}

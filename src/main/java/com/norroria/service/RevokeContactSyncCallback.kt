/*
 * Removes the queued contact-sync revoke entry once the server reports success; on failure the
 * entry stays queued for the next replay.
 */
package com.norroria.service

import com.norroria.flycommons.FlyCallback
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.OfflineAction

class RevokeContactSyncCallback(private val offlineAction: OfflineAction) : FlyCallback{
    override fun flyResponse(
        isSuccess: Boolean,
        throwable: Throwable?,
        data: HashMap<String, Any?>
    ) {
        if(isSuccess){
            FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
        }
    }
}

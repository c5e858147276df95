/*
 * Saves the new chat tag order to the database, then reports success with an empty response map.
 */
package com.norroria.api

import com.norroria.flycommons.FlyCallback
import com.norroria.flydatabase.FlyDatabaseManager
import java.util.HashMap

suspend fun reorderChatTags(
    reOrderLabels : List<ChatTag>,
    callback: FlyCallback,
) {
    FlyDatabaseManager.CHAT_TAG.reorderChatTags(reOrderLabels)
    // Success is reported only after the database call returns.
    callback.flyResponse(
        true,
        null,
        HashMap()
    )
}

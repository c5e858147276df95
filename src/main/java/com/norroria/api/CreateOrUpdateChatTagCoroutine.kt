/*
 * Saves a chat tag to the local database, then reports success with an empty map; if the save
 * throws, the callback is not called.
 */
package com.norroria.api

import com.norroria.flycommons.FlyCallback
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.ChatTagModel

internal suspend fun CreateOrUpdateChatTagCoroutine(
    chatTagModel: ChatTagModel,
    flyCallback: FlyCallback
) {
    FlyDatabaseManager.CHAT_TAG.insertOrUpdateChatTagData(chatTagModel)
    val tagData = HashMap<String, Any>()
    flyCallback.flyResponse(true, null, tagData)
}

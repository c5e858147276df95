/*
 * Searches stored message details for a key and passes each matching message, with the caller's
 * list, to FlyCore.addExportableMessage, then signals completion on the main thread. The database
 * query picks the candidates. Each candidate is loaded as a full message and, unless the search is
 * global, kept only if it belongs to the given chat. Results go through exportableMessages, not
 * through the callback map.
 */
package com.norroria.api

import com.norroria.flycommons.FlyCallback
import com.norroria.flydatabase.FlyDatabase
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.dao.MessageDetailDao
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MessageDetail
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun searchConversationCoroutine(
    searchKey: String,
    isSearchGlobal: Boolean,
    exportableMessages: ArrayList<Message>,
    jid: String,
    callback: FlyCallback,
    hashMap: HashMap<String, Any>
) {
    // Candidates are text, image, video or meet rows whose non-empty message text contains
    // searchKey as a substring; for example, the key "lo" matches "hello".
    val messageDetails = FlyDatabase.getDaoSession()
        .queryBuilder(MessageDetail::class.java)
        .whereOr(
            MessageDetailDao.Properties.MessageType.eq("text"),
            MessageDetailDao.Properties.MessageType.eq("image"),
            MessageDetailDao.Properties.MessageType.eq("video"),
            MessageDetailDao.Properties.MessageType.eq("meet")
        )
        .where(MessageDetailDao.Properties.Message.isNotNull())
        .where(MessageDetailDao.Properties.Message.notEq(""))
        .where(MessageDetailDao.Properties.Message.like("%$searchKey%"))
        .list()

    // The safe call tolerates a null list; an empty result goes straight to the callback.
    if (messageDetails?.isNotEmpty() == true) {
        for (messageDetail in messageDetails) {
            // Details whose message row can't be found are skipped.
            val message = FlyDatabaseManager.MESSAGE.getMessage(messageDetail.mid)
            if (message != null) {
                // Global searches keep every match; otherwise a match is kept only when its
                // chatUser equals jid.
                if (isSearchGlobal) FlyCore.addExportableMessage(message, exportableMessages)
                else {
                    if (message.chatUser == jid) {
                        FlyCore.addExportableMessage(message, exportableMessages)
                    }
                }
            }
        }
    }
    // The callback runs on the main dispatcher and receives the caller's hashMap exactly as passed
    // in.
    withContext(Dispatchers.Main){
        callback.flyResponse(true, null, hashMap)
    }
}

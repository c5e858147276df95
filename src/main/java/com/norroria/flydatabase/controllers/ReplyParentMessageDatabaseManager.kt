package com.norroria.flydatabase.controllers

import androidx.annotation.Keep
import com.norroria.flycommons.LogMessage
import com.norroria.flydatabase.FlyDatabase
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.dao.ReplyParentMessageDao
import com.norroria.flydatabase.model.ReplyParentMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Keep
class ReplyParentMessageDatabaseManager {
    /**
     * Deletes all records of parent messages against a root message from the reply_parent_message table.
     */
    fun deleteAllParentMessage() {
        // Clears the whole table in one statement.
        FlyDatabase.daoSession.replyMessageDao.deleteAll()
    }

    /**
     * Deletes the ReplyParentMessage entry from reply_parent_message table matching `msgId`.
     *
     * @param msgId The ID of the ReplyParentMessage entry to delete
     */
    fun deleteParentMessagesOfMsgId(msgId: String?) {
        // Runs on a new IO scope with no lifecycle. The method returns before any row is deleted,
        // and a failure there does not reach the caller.
        CoroutineScope(Dispatchers.IO).launch {
            val list =
                FlyDatabase.daoSession.queryBuilder(ReplyParentMessage::class.java).where(
                    ReplyParentMessageDao.Properties.ParentMid.eq(msgId)
                ).list()
            if (list.isNotEmpty()) {
                for (replyParentMessage in list) {
                    // Deletes every row with this parent ID, one statement each.
                    FlyDatabase.daoSession.replyMessageDao.delete(replyParentMessage)
                }
            }
        }
    }

    /**
     * Retrieves a ReplyParentMessage object based on the provided parent message ID.
     * This method includes messages that have been marked as deleted in the search results.
     *
     * @param parentMid The ID of the parent message to be retrieved.
     * @return The ReplyParentMessage object if found, otherwise null.
     */
    fun getParentMessageIncludingDeleted(parentMid: String?): ReplyParentMessage? {
        val list: List<ReplyParentMessage>? =
            FlyDatabase.daoSession.queryBuilder(ReplyParentMessage::class.java).where(
                ReplyParentMessageDao.Properties.ParentMid.eq(parentMid)
            ).list()
        // When several rows share the parent ID, only the first returned is used.
        return if (list.isNullOrEmpty()) null else list[0]
    }

    /**
     * Inserts both MessageDetail and parent message(ReplyParentMessage) into database.
     *
     * @param message The ReplyParentMessage entity containing parent message and its body.
     */
    fun insertMessage(message: ReplyParentMessage) {
        //inserting into message_detail
        FlyDatabaseManager.MESSAGE_DETAIL.insertMessageDetail(message.parentMessageMsgBody)
        //inserting into reply_parent_message
        try {
            // The message detail is inserted first and outside the try, so its failure propagates.
            // A failure here is only logged, which can leave the detail without a matching reply
            // row.
            FlyDatabase.daoSession.insert(message)
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    companion object {
        private const val TAG = "ReplyParentMessageDatabaseManager"
    }
}

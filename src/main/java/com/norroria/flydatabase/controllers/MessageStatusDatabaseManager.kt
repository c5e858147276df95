package com.norroria.flydatabase.controllers

import android.text.TextUtils
import androidx.annotation.Keep
import com.norroria.TAG
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flydatabase.FlyDatabase
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.dao.GroupUserDao
import com.norroria.flydatabase.dao.MsgStatusDao
import com.norroria.flydatabase.model.GroupUser
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MsgStatus
import org.greenrobot.greendao.async.AsyncOperationListener

/**
 * Manages operations related to message status database in FlyDatabase.
 */
@Keep
class MessageStatusDatabaseManager {

    /**
     * Retrieves the count of delivered receipts for a group message.
     *
     * @param messageId The ID of the message.
     * @return The count of delivered receipts.
     */
    private fun getGroupMessageDeliveredReceiptsCount(messageId: String): Long {
        // Counts receipt rows whose ReceivedTime or SeenTime is set. updateGroupMessage compares this
        // count with the participant count.
        val queryBuilder = FlyDatabase.daoSession.queryBuilder(MsgStatus::class.java)
        return queryBuilder.where(
            MsgStatusDao.Properties.Mid.eq(messageId),
            queryBuilder.or(
                MsgStatusDao.Properties.ReceivedTime.isNotNull,
                MsgStatusDao.Properties.SeenTime.isNotNull
            )
        ).count()
    }

    /**
     * Retrieves the count of seen receipts for a group message.
     *
     * @param messageId The ID of the message.
     * @return The count of seen receipts.
     */

    private fun getGroupMessageSeenReceiptsCount(messageId: String): Long {
        // Counts only rows with SeenTime set. A participant who has seen a message but has no
        // ReceivedTime is counted here and also in the delivered count.
        return FlyDatabase.daoSession.queryBuilder(MsgStatus::class.java).where(
            MsgStatusDao.Properties.Mid.eq(messageId),
            MsgStatusDao.Properties.SeenTime.isNotNull
        ).count()
    }

    /**
     * Internal to check if participants' message sync is needed for a given message.
     *
     * @param message The message to check.
     * @return `true` if participants' message sync is needed, otherwise `false`.
     */
    private fun getsParticipantsMessageSyncNeeded(message: Message): Boolean {
        val roster = FlyDatabaseManager.ROSTER.getRoster(message.chatUser)
        // Throws if no roster exists for the message's chat user. Callers reach this only for
        // group messages with no receipt row for the participant.
        return roster!!.isParticipantsSyncNeeded
    }

    /**
     * Sets the message status for the given MsgStatus object based on the provided message status.
     *
     * @param messageStatus The message status to set.
     * @param status  The MsgStatus object to update.
     * @param timestamp The timestamp to set.
     */
    private fun setMessageStatus(messageStatus: String, status : MsgStatus, timestamp: String?) {
        LogMessage.d(this.TAG, "#chat #fetchmsg setMessageStatus messageStatus---$messageStatus msgStatus:$status timestamp:$timestamp")
        // Any code other than "A", "S" or "D" leaves the row unchanged. The row is still inserted
        // or updated by the caller.
        when (messageStatus) {
            "A" -> {
                status.ackTime = timestamp
            }
            "S" -> {
                status.seenTime = timestamp
            }
            "D" -> {
                status.receivedTime = timestamp
            }
        }
    }

    /**
     * Updates the status of a group message based on the provided message status and timestamp.
     *
     * @param message The message to update.
     * @param status  The MsgStatus object to update.
     * @param messageStatus The message status to set.
     * @param timestamp The timestamp to set.
     */
    private fun updateGroupMessageStatus(
        message: Message,
        status: MsgStatus,
        messageStatus: String,
        timestamp: String?
    ) {
        LogMessage.d(this.TAG, "updateGroupMessageStatus#MessageId: " + message.mid)
        // A null status becomes "", so it never equals an incoming code and the update proceeds.
        val existingMessageStatus = FlyUtils.returnEmptyStringIfNull(message.status)
            // When the incoming code equals the message's current status, nothing is written, not
            // even the participant's receipt timestamp. "A" has no group branch and is ignored
            // here.
            if (existingMessageStatus != messageStatus) {
                when (messageStatus) {
                    "S" -> {
                        status.seenTime = timestamp
                        FlyDatabase.daoSession.msgStatusDao.update(status)
                        // Seen always triggers a recount. The message turns "S" only when every
                        // other participant has a seen time.
                        updateGroupMessage(message)
                    }
                    "D" -> {
                        status.receivedTime = timestamp
                        FlyDatabase.daoSession.msgStatusDao.update(status)
                        // Once the message is "S", a delivery receipt records its time but never
                        // moves the message back to "D".
                        if (existingMessageStatus != "S") {
                            updateGroupMessage(message)
                        }
                    }

                }
            }
    }

    /**
     * Updates the status of an individual message based on the provided message status and timestamp.
     *
     * @param message The message to update.
     * @param status  The MsgStatus object to update.
     * @param messageStatus The message status to set.
     * @param timestamp The timestamp to set.
     */
    private fun updateIndividualMessageStatus(
        message: Message,
        status: MsgStatus,
        messageStatus: String,
        timestamp: String?
    ) {
        LogMessage.d(this.TAG, "updateIndividualMessageStatus#MessageId: " + message.mid)
        // A null status becomes "", so the first receipt always differs from it.
        val existingMessageStatus = FlyUtils.returnEmptyStringIfNull(message.status)
        // Status only moves forward: A < D < S. The receipt row gets its timestamp in every
        // branch, but the message status is never downgraded.
        if (existingMessageStatus != messageStatus) {
                when (messageStatus) {
                    "A" -> {
                        status.ackTime = timestamp
                        FlyDatabase.daoSession.msgStatusDao.update(status)
                        // A late ack must not overwrite a delivered or seen message.
                        if (existingMessageStatus != "D" && existingMessageStatus != "S") {
                            updateMessageStatus(message, messageStatus)
                        }
                    }
                    "D" -> {
                        status.receivedTime = timestamp
                        FlyDatabase.daoSession.msgStatusDao.update(status)
                        if (existingMessageStatus != "S") {
                            updateMessageStatus(message, messageStatus)
                        }
                    }
                    "S" -> {
                        status.seenTime = timestamp
                        FlyDatabase.daoSession.msgStatusDao.update(status)
                        updateMessageStatus(message, messageStatus)
                    }
                }
            }
    }

    /**
     * Retrieves the list of message statuses for a given message ID.
     *
     * @param messageId The ID of the message.
     * @return The list of message statuses.
     */
    fun getMessageStatusList(messageId: String?): List<MsgStatus> {
        return FlyDatabase.daoSession.queryBuilder(MsgStatus::class.java)
            .where(MsgStatusDao.Properties.Mid.eq(messageId)).list()
    }

    /**
     * Retrieves the list of delivered receipts for a message.
     *
     * @param messageId The ID of the message.
     * @return The list of delivered message statuses.
     */
    fun getDeliveredMsgStatuses(messageId: String?): List<MsgStatus> {
        return FlyDatabase.daoSession.queryBuilder(MsgStatus::class.java).where(
            MsgStatusDao.Properties.Mid.eq(messageId),
            MsgStatusDao.Properties.ReceivedTime.isNotNull
        ).list()
    }

    /**
     * Retrieves the list of broadcast message statuses for a given broadcast message ID.
     *
     * @param broadcastMsgId The ID of the broadcast message.
     * @return The list of broadcast message statuses.
     */
    fun getBroadcastMsgStatuses(broadcastMsgId: String?): List<MsgStatus> {
        return FlyDatabase.daoSession.msgStatusDao.queryBuilder()
            .where(MsgStatusDao.Properties.BroadcastMsgId.eq(broadcastMsgId))
            .list()
    }

    /**
     * Retrieves the list of seen message statuses for a given message ID.
     *
     * @param messageId The ID of the message.
     * @return The list of seen message statuses.
     */
    fun getSeenMsgStatuses(messageId: String?): List<MsgStatus> {
        return FlyDatabase.daoSession.queryBuilder(MsgStatus::class.java).where(
            MsgStatusDao.Properties.Mid.eq(messageId),
            MsgStatusDao.Properties.SeenTime.isNotNull
        ).list()
    }

    /**
     * Deletes all message statuses for a given message ID.
     *
     * @param messageId The ID of the message.
     */
    fun deleteMessageStatusList(messageId: String?) {
        // Deletes one row at a time, one statement per participant row.
        for (msgStatus in getMessageStatusList(messageId)) {
            FlyDatabase.daoSession.msgStatusDao.delete(msgStatus)
        }
    }

    /**
     * Deletes all message statuses from the database.
     */
    fun deleteAll() {
        FlyDatabase.daoSession.msgStatusDao.deleteAll()
    }

    /**
     * Retrieves the status of a message based on its ID.
     *
     * @param messageId The ID of the message.
     * @return The status of the message.
     */
    fun getMessageStatus(messageId: String?): MsgStatus? {
        // Returns the first matching row of any participant. The order is whatever the query
        // yields. Returns null when the message has no rows.
        val msgStatusList =
            FlyDatabase.daoSession.queryBuilder(MsgStatus::class.java)
                .where(MsgStatusDao.Properties.Mid.eq(messageId)).list()
        if (msgStatusList != null && !msgStatusList.isEmpty()) {
            return msgStatusList[0]
        }
        return null
    }

    /**
     * Retrieves the list of message statuses for a given message ID.
     *
     * @param messageId The ID of the message.
     * @param jId The JID of the participant.
     * @param message The message.
     * @return The list of message statuses.
     */
    fun getMessageStatusList(messageId: String?, jId: String, message: Message): List<MsgStatus> {

        var list = FlyDatabase.daoSession.queryBuilder(MsgStatus::class.java)
            .where(MsgStatusDao.Properties.Mid.eq(messageId), MsgStatusDao.Properties.Jid.eq(jId))
            .list()

        // Only group messages create a missing receipt row here, and only when the roster's
        // isParticipantsSyncNeeded is set. Otherwise an empty list is returned.
        if (message.chatType == "groupchat") {
            if (!FlyUtils.isListExist(list)) {
                if (getsParticipantsMessageSyncNeeded(message)) {
                    FlyDatabaseManager.MESSAGE_STATUS.insertMessageStatus(
                        messageId,
                        jId,
                        "groupchat"
                    )
                    // Re-queried so the caller gets the row as stored, with its generated key.
                    list =
                        FlyDatabase.daoSession.queryBuilder(MsgStatus::class.java)
                            .where(
                                MsgStatusDao.Properties.Mid.eq(messageId),
                                MsgStatusDao.Properties.Jid.eq(jId)
                            ).list()
                }
            }
        }
        return list

    }

    /**
     * Retrieves the count of message statuses for a given message ID.
     *
     * @param messageId The ID of the message.
     * @return The count of message statuses.
     */
    fun getMsgStatusesCount(messageId: String?): Long {
        return FlyDatabase.daoSession.msgStatusDao.queryBuilder()
            .where(MsgStatusDao.Properties.Mid.eq(messageId)).count()
    }

    /**
     * Retrieves the count of participants in a group excluding login user.
     *
     * @param groupJid The JID of the group.
     * @return The count of group participants excluding the logged-in user.
     */
    fun getGroupParticipantsCountExcludingLoginUser(groupJid: String?): Long {
        // Subtracts one for the logged-in user, assuming they are a member row. A group with no
        // rows yields -1. Example: 4 GroupUser rows give 3.
        return FlyDatabase.daoSession.queryBuilder(GroupUser::class.java)
            .where(GroupUserDao.Properties.Jid.eq(groupJid)).count() - 1
    }

    /**
     * Updates the group message status based on the received receipts.
     *
     * @param message The message to update.
     */
    fun updateGroupMessage(message: Message) {
        // Seen is checked before delivered, so "S" wins when both counts match. Example: 3 other
        // participants with 3 seen rows gives "S". With 3 delivered and 2 seen it gives "D", and
        // with 2 delivered it gives "".
        val participantsCount = getGroupParticipantsCountExcludingLoginUser(message.chatUser).toInt()
        val status = if (participantsCount == getGroupMessageSeenReceiptsCount(message.mid).toInt()) {
            "S"
        } else if (participantsCount == getGroupMessageDeliveredReceiptsCount(message.mid).toInt()) {
            "D"
        } else {
            ""
        }

        // A partial count leaves the message status as it is rather than clearing it.
        if (!TextUtils.isEmpty(status)) {
            updateMessageStatus(message, status)
        }
    }

    /**
     * Inserts a message status into the database with the given details.
     *
     * @param messageId The message ID.
     * @param jId       The JID of the participant.
     * @param chatType  The chat type.
     * @param broadcastMsgId The ID of the broadcast message, if any.
     */
    @JvmOverloads
    fun insertMessageStatus(
        messageId: String?,
        jId: String?,
        chatType: String?,
        broadcastMsgId: String? = null
    ) {
        // All time fields stay null. Receipts fill them later through setMessageStatus or the
        // update methods.
        val status = MsgStatus()
        status.mid = messageId
        status.jid = jId
        status.chatType = chatType
        status.broadcastMsgId = broadcastMsgId
        FlyDatabase.daoSession.insert(status)

    }

    /**
     * Inserts a new message status record into the database for each group participant except the current user.
     *
     * @param groupJid: The JID of the group to which the message belongs.
     * @param message : The message object for which the status is being inserted.
     * @param chatType : The chat type ("chat" for individual chat, "groupchat" for group chat).
     */
    fun insertMessageStatusAsync(groupJid: String, message: Message, chatType: String) {
        // The current user is excluded so that row counts match
        // getGroupParticipantsCountExcludingLoginUser.
        val queryBuilder = FlyDatabase.daoSession.groupUserDao
            .queryBuilder()
            .where(GroupUserDao.Properties.Jid.eq(groupJid)).where(
                GroupUserDao.Properties.UserJid.notEq(SharedPreferenceManager.instance.currentUserJid)
            )
        val asyncSession = FlyDatabase.daoSession.startAsyncSession()
        // Runs when the async query completes, not on the caller's thread. This method returns
        // before any row is inserted.
        asyncSession.listener = AsyncOperationListener {
            if (it != null) {
                val groupUsers = it.result as List<GroupUser>
                for (groupUser in groupUsers) {
                    // One insert per participant, each outside a shared transaction.
                    insertMessageStatus(message.mid, groupUser.userJid, chatType)
                }
            }
        }
        asyncSession.queryList(queryBuilder.build())
    }

    /**
     * Internal to update the status of a message based on its ID, JID, and status.
     *
     * @param messageId The ID of the message.
     * @param jId The JID of the participant.
     * @param ackTime The time of acknowledgment.
     */
    @Synchronized
    fun updateGroupMsgAckStatus(messageId: String?, jId: String?, ackTime: String?) {
            val list =
                FlyDatabase.daoSession.queryBuilder(MsgStatus::class.java).where(MsgStatusDao.Properties.Mid.eq(messageId)).list()

            // Every participant's row for the message gets the same ackTime, whatever jId is. The
            // rows are written in one transaction.
            if (FlyUtils.isListExist(list)) {
                for (i in list.indices) {
                    val statusList = list[i]
                    statusList.ackTime = ackTime
                }
                FlyDatabase.daoSession.msgStatusDao.updateInTx(list)
            }
        // Throws if either argument is null. This runs even when no receipt rows exist.
        FlyDatabaseManager.MESSAGE.updateMessageStatus(messageId!!, jId!!)
    }

    /**
     * Internal to update the status of a message based on its ID, JID, and status.
     *
     * @param jId The JID of the participant.
     * @param messageId The ID of the message.
     * @param messageStatus The status of the message.
     * @param timestamp The timestamp of the status update.
     */
    @Synchronized
    fun updateMessageStatus(
        jId: String,
        messageId: String?,
        messageStatus: String,
        timestamp: String
    ) {
        // @Synchronized serialises status updates on this instance, so the read-compare-write on
        // message.status is not interleaved.
        val message = FlyDatabaseManager.MESSAGE.getMessage(messageId)
        // An unknown message ID is ignored.
        if (message != null) {
            // For groups this call may insert the participant's missing row first.
            val msgStatusList = getMessageStatusList(messageId, jId, message)
            if (FlyUtils.isListExist(msgStatusList)) {
                // Only the first row for this participant is used. Chat types other than
                // "groupchat" and "chat" are ignored.
                when (message.chatType) {
                    "groupchat" -> {
                        updateGroupMessageStatus(
                            message,
                            msgStatusList[0],
                            messageStatus,
                            timestamp
                        )
                    }

                    "chat" -> {
                        updateIndividualMessageStatus(
                            message,
                            msgStatusList[0],
                            messageStatus,
                            timestamp
                        )
                    }
                }
            } else {
                // With no receipt row, an outgoing group message is re-derived from the counts.
                // Any other message takes messageStatus directly, even if that is a downgrade.
                if (message.isSender && message.chatType != "chat") {
                    updateGroupMessage(message)
                } else {
                    updateMessageStatus(message, messageStatus)
                }

            }
        }

    }


    /**
     * Updates the receipt status of a message based on the provided JID, message ID, and message status.
     *
     * @param messageId The ID of the message.
     * @param jId The JID of the participant.
     * @param chatType The chat type.
     * @param message The message.
     * @param messageStatus The status of the message.
     * @param timestamp The timestamp of the status update.
     */
    fun insertAndUpdateMessageStatus(messageId: String?, jId: String?, chatType: String?, message: Message, messageStatus: String, timestamp: String?) {
        // Throws if jId is null. For groups this call may already create the row, so the update
        // branch then runs.
        val msgStatusList = getMessageStatusList(messageId, jId!!, message)
        if (!FlyUtils.isListExist(msgStatusList)) {
            val status = MsgStatus()
            status.mid = messageId
            status.jid = jId
            status.chatType = chatType
            status.broadcastMsgId = null
            setMessageStatus(messageStatus, status, timestamp)
            // A new row always has a null broadcastMsgId, unlike insertMessageStatus with its
            // optional argument.
            FlyDatabase.daoSession.insert(status)
        } else {
            val status = msgStatusList[0]
            setMessageStatus(messageStatus, status, timestamp)
            FlyDatabase.daoSession.msgStatusDao.update(status)
        }

    }

    /**
     * Updates the status of a message.
     *
     * @param message The message to update.
     * @param messageStatus The status of the message.
     */
    private fun updateMessageStatus(message: Message, messageStatus: String) {
        // Writes the status unconditionally. The forward-only checks live in the callers.
        message.status = messageStatus
        FlyDatabase.daoSession.messageDao.update(message)
    }

    companion object {
        private const val TAG = "MessageStatusDatabaseManager"
        private const val MESSAGE_ID = "MessageId: "
    }
}

package com.norroria.flydatabase.controllers

import android.content.Context
import android.util.Log

import androidx.annotation.Keep

import com.norroria.R
import com.norroria.TAG
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flydatabase.DatabaseUtils
import com.norroria.flydatabase.FlyDatabase
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.dao.BackupDao
import com.norroria.flydatabase.dao.MessageDao
import com.norroria.flydatabase.dao.MessageDetailDao
import com.norroria.flydatabase.dao.TempMessageDao
import com.norroria.flydatabase.model.Backup
import com.norroria.flydatabase.model.ContactMessage
import com.norroria.flydatabase.model.LocationMessage
import com.norroria.flydatabase.model.MediaDetail
import com.norroria.flydatabase.model.MeetingMessage
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MessageDetail
import com.norroria.flydatabase.model.MsgStatus
import org.greenrobot.greendao.async.AsyncOperationListener

@Keep
class MessageDatabaseManager {

    fun getMessages(): List<Message> {
        val getMessage = FlyDatabase.getDaoSession().messageDao.queryBuilder()
            .where(MessageDao.Properties.IsDeleted.notEq(true))
            .list()
        return getMessage
    }

    fun getMessagesForUser(chatUser: String?): List<Message> {
        val messagesForUser = FlyDatabase.getDaoSession().messageDao.queryBuilder()
            .where(MessageDao.Properties.IsDeleted.eq(false))
            .orderAsc(MessageDao.Properties.MsgTime)
            .where(MessageDao.Properties.ChatUser.eq(chatUser)).list()
        return messagesForUser
    }

    fun getMessagesForUser(chatUser: String?, listener: AsyncOperationListener?) {
        val messages = FlyDatabase.getDaoSession().messageDao.queryBuilder()
            .where(MessageDao.Properties.IsDeleted.eq(false))
            .orderAsc(MessageDao.Properties.MsgTime)
            .where(MessageDao.Properties.ChatUser.eq(chatUser))
        val session = FlyDatabase.getDaoSession().startAsyncSession()
        session.setListenerMainThread(listener)
        session.queryList(messages.build())
    }

    private fun getLastMessageForUser(chatUser: String): List<Message> {
        return FlyDatabase.getDaoSession().messageDao.queryBuilder()
            .where(MessageDao.Properties.IsDeleted.eq(false))
            .orderDesc(MessageDao.Properties.MsgTime)
            .where(MessageDao.Properties.ChatUser.eq(chatUser)).list()
    }

    fun isJidExist(chatUser: String?): List<Message>? {
        var isJidExist: MutableList<Message>? = null
        if (chatUser != null) {
            isJidExist = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
                .where(MessageDao.Properties.ChatUser.eq(chatUser)).list()
        }
        return isJidExist
    }

    fun getMessagesForUserByTime(
        toUser: String,
        msgTime: String,
        inclusive: Boolean,
        limit: Int,
        orderAsc: Boolean
    ): List<Message> {
        LogMessage.d(
            "TAG",
            "#chat #fetchmsg getMessagesForUserByTime  orderAsc:$orderAsc limit:$limit msgTime:$msgTime inclusive:$inclusive"
        )
        val qb = FlyDatabase.getDaoSession().messageDao
            .queryBuilder().where(MessageDao.Properties.ChatUser.eq(toUser))
        if (orderAsc) {
            if (inclusive) {
                val eqMsg = MessageDao.Properties.MsgTime.eq(msgTime)
                val gtMsg = MessageDao.Properties.MsgTime.gt(msgTime)
                qb.where(qb.or(eqMsg, gtMsg))
            } else {
                qb.where(MessageDao.Properties.MsgTime.gt(msgTime))
            }
            qb.orderAsc(MessageDao.Properties.MsgTime)
        } else {
            if (inclusive) {
                val eqMsg = MessageDao.Properties.MsgTime.eq(msgTime)
                val ltMsg = MessageDao.Properties.MsgTime.lt(msgTime)
                qb.where(qb.or(eqMsg, ltMsg))
            } else {
                qb.where(MessageDao.Properties.MsgTime.lt(msgTime))
            }
            qb.orderDesc(MessageDao.Properties.MsgTime)
        }
        val list = qb.limit(limit).list()
        return if (orderAsc) {
            list
        } else {
            list.reversed()
        }
    }

    fun getPreviousMessagesForUserByTime(
        toUser: String,
        msgTime: String,
        limit: Int,
        orderAsc: Boolean
    ): List<Message> {
        LogMessage.d(
            "TAG",
            "#chat #fetchmsg getPreviousMessagesForUserByTime  msgTime:$msgTime orderAsc:$orderAsc limit:$limit "
        )
        val messageQueryBuilder = FlyDatabase.getDaoSession().messageDao
            .queryBuilder().where(MessageDao.Properties.ChatUser.eq(toUser))
        if (orderAsc) {
            val message = messageQueryBuilder.where(MessageDao.Properties.MsgTime.lt(msgTime))
                .orderAsc(MessageDao.Properties.MsgTime).limit(limit).list()
            return message.reversed()
        } else {

            return messageQueryBuilder.where(MessageDao.Properties.MsgTime.lt(msgTime))
                .orderDesc(MessageDao.Properties.MsgTime).limit(limit).list()
        }
    }

    fun getNextMessagesForUserByTime(
        toUser: String,
        msgTime: String,
        limit: Int,
        orderAsc: Boolean
    ): List<Message> {
        LogMessage.d(
            "TAG",
            "#chat #fetchmsg getNextMessagesForUserByTime  msgTime:$msgTime orderAsc:$orderAsc limit:$limit "
        )
        val messageQueryBuilder = FlyDatabase.getDaoSession().messageDao
            .queryBuilder().where(MessageDao.Properties.ChatUser.eq(toUser))
        if (orderAsc) {
            return messageQueryBuilder.where(MessageDao.Properties.MsgTime.gt(msgTime))
                .orderAsc(MessageDao.Properties.MsgTime).limit(limit).list()
        } else {
            var messageId: String? = null
            val recentChatOfUser = FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(toUser)
            recentChatOfUser?.let {
                messageId = recentChatOfUser.unreadMessageId
            }
            if (messageId != null && recentChatOfUser!!.serverUnreadMessageCount > 0) {
                val getMessage = getMessage(messageId!!)
                return messageQueryBuilder.where(MessageDao.Properties.MsgTime.gt(msgTime))
                    .where(MessageDao.Properties.MsgTime.le(if (getMessage != null) getMessage.getMsgTime() else null))
                    .list().reversed()
            }
            return messageQueryBuilder.where(MessageDao.Properties.MsgTime.gt(msgTime))
                .orderAsc(MessageDao.Properties.MsgTime).limit(limit).list().reversed()
        }
    }

    fun getNextMessagesForUserByUnreadMessageID(
        toUser: String,
        msgId: String,
        limit: Int,
        orderAsc: Boolean
    ): List<Message> {
        LogMessage.d(
            "TAG",
            "#chat #fetchmsg getNextMessagesForUserByUnreadMessageId  msgId:$msgId orderAsc:$orderAsc limit:$limit "
        )
        val getMessage = getMessage(msgId)
        val timeStamp: Any = getMessage?.run {
            msgTime ?: 0
        } ?: 0
        if (timeStamp == 0) {
            return emptyList()
        } else {
            return FlyDatabase.getDaoSession().messageDao.queryBuilder()
                .where(MessageDao.Properties.ChatUser.eq(toUser))
                .whereOr(
                    MessageDao.Properties.MsgTime.eq(timeStamp),
                    MessageDao.Properties.MsgTime.gt(timeStamp)
                )
                .orderAsc(MessageDao.Properties.MsgTime).limit(limit).list()
        }
    }

    fun getMessagesForUserByMessage(
        toUser: String,
        msgId: String,
        inclusive: Boolean,
        limit: Int,
        orderAsc: Boolean
    ): List<Message> {
        LogMessage.d(
            "TAG",
            "#chat #fetchmsg getMessagesForUserByMessage  orderAsc:$orderAsc limit:$limit inclusive:$inclusive msgId:$msgId"
        )
        val getMessage = getMessage(msgId)
        return if (getMessage == null) getInitialMessagesForUser(
            toUser,
            limit,
            orderAsc
        ) else getMessagesForUserByTime(
            toUser,
            getMessage.getMsgTime(),
            inclusive,
            limit,
            orderAsc
        )
    }


    fun getMessagesForUserWithLimitInitialData(
        chatUser: String?,
        limit: Int,
        orderAsc: String?
    ): List<Message> {
        val limitMessageList = FlyDatabase.getDaoSession().messageDao.queryBuilder()
            .where(MessageDao.Properties.IsDeleted.eq(false))
            .orderDesc(MessageDao.Properties.MsgTime)
            .where(MessageDao.Properties.ChatUser.eq(chatUser)).limit(limit).list()
        return limitMessageList
    }

    fun getInitialMessagesForUser(
        toUser: String,
        limit: Int,
        orderAsc: Boolean
    ): List<Message> {
        LogMessage.d(
            "TAG",
            "#chat #fetchmsg getInitialMessagesForUser  orderAsc:$orderAsc limit:$limit"
        )
        val messageQueryBuilder = FlyDatabase.getDaoSession().messageDao
            .queryBuilder().where(MessageDao.Properties.ChatUser.eq(toUser))
        if (orderAsc) {
            return messageQueryBuilder.orderAsc(MessageDao.Properties.MsgTime).limit(limit).list()
        }
        return messageQueryBuilder.orderDesc(MessageDao.Properties.MsgTime).limit(limit).list().reversed()
    }

    fun getFirstMessage(chatUser: String?): Message? {
        val firstMessage = FlyDatabase.getDaoSession()
            .queryBuilder(Message::class.java)
            .orderAsc(MessageDao.Properties.MsgTime)
            .where(MessageDao.Properties.ChatUser.eq(chatUser))
            .where(MessageDao.Properties.IsDeleted.notEq(true)).list()
        if (firstMessage != null && firstMessage.isNotEmpty()) {
            return firstMessage[0]
        }
        return null
    }

    fun getLastMessage(chatUser: String?): Message? {
        val lastMessage = FlyDatabase.getDaoSession()
            .queryBuilder(Message::class.java)
            .orderAsc(MessageDao.Properties.MsgTime)
            .where(MessageDao.Properties.ChatUser.eq(chatUser))
            .where(MessageDao.Properties.IsDeleted.notEq(true)).list()
        if (lastMessage != null && lastMessage.isNotEmpty()) {
            return lastMessage[lastMessage.size - 1]
        }
        return null
    }

    fun getLastMessageExcludingNotificationType(chatUser: String?): Message? {
        val lastMessage = FlyDatabase.getDaoSession()
            .queryBuilder(Message::class.java)
            .orderAsc(MessageDao.Properties.MsgTime)
            .where(MessageDao.Properties.ChatUser.eq(chatUser))
            .where(MessageDao.Properties.IsDeleted.notEq(true))
            .where(MessageDao.Properties.MsgType.notEq("notification"))
            .list()
        if (lastMessage != null && lastMessage.isNotEmpty()) {
            return lastMessage[lastMessage.size - 1]
        }
        return null
    }

    fun getLastMessageByTopicId(chatUser: String?, topicId: String?): Message? {
        val lastMessage = FlyDatabase.getDaoSession()
            .queryBuilder(Message::class.java)
            .orderAsc(MessageDao.Properties.MsgTime)
            .where(MessageDao.Properties.ChatUser.eq(chatUser))
            .where(MessageDao.Properties.TopicId.eq(topicId))
            .where(MessageDao.Properties.IsDeleted.notEq(true)).list()
        if (lastMessage != null && lastMessage.isNotEmpty()) {
            return lastMessage[lastMessage.size - 1]
        }
        return null
    }

    fun getLastMessageExcludingNotificationTypeByTopicId(chatUser: String?, topicId: String?): Message? {
        val lastMessage = FlyDatabase.getDaoSession()
            .queryBuilder(Message::class.java)
            .orderAsc(MessageDao.Properties.MsgTime)
            .where(MessageDao.Properties.ChatUser.eq(chatUser))
            .where(MessageDao.Properties.IsDeleted.notEq(true))
            .where(MessageDao.Properties.TopicId.eq(topicId))
            .where(MessageDao.Properties.MsgType.notEq("notification"))
            .list()
        if (lastMessage != null && lastMessage.isNotEmpty()) {
            return lastMessage[lastMessage.size - 1]
        }
        return null
    }

    fun getLastAcknowledgedMessage(toUser: String): Message? {
        val lastAcknowledgedMeassage = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
            .where(MessageDao.Properties.ChatUser.eq(toUser))
            .where(MessageDao.Properties.IsDeleted.notEq(true))
            .where(MessageDao.Properties.Status.notEq("N"))
            .orderDesc(MessageDao.Properties.MsgTime)
            .list()
        if (lastAcknowledgedMeassage != null && lastAcknowledgedMeassage.isNotEmpty()) {
            return lastAcknowledgedMeassage[0]
        }
        return null
    }

    fun getMessage(mid: String?): Message? {
        val message = FlyDatabase.getDaoSession()
            .queryBuilder(Message::class.java)
            .where(MessageDao.Properties.Mid.eq(mid))
            .where(MessageDao.Properties.IsDeleted.notEq(true)).list()
        if (message != null && message.isNotEmpty()) {
            return message[0]
        }
        return null
    }

    fun getMessageBodyForReplyId(mid: String?): Message {
        return FlyDatabase.getDaoSession()
            .queryBuilder(Message::class.java)
            .where(MessageDao.Properties.Mid.eq(mid))
            .where(MessageDao.Properties.ChatType.eq("broadcast"))
            .where(MessageDao.Properties.IsDeleted.notEq(true)).unique()
    }

    fun getMessageByTopicId(mid: String?, topicId: String?): Message? {
        val message = FlyDatabase.getDaoSession()
            .queryBuilder(Message::class.java)
            .where(MessageDao.Properties.Mid.eq(mid))
            .where(MessageDao.Properties.TopicId.eq(topicId))
            .where(MessageDao.Properties.IsDeleted.notEq(true)).list()
        if (message != null && message.isNotEmpty()) {
            return message[0]
        }
        return null
    }

    fun getMessageIncludingDeleted(mid: String?): Message? {
        val message = FlyDatabase.getDaoSession()
            .queryBuilder(Message::class.java)
            .where(MessageDao.Properties.Mid.eq(mid)).list()
        if (message != null && message.isNotEmpty()) {
            return message[0]
        }
        return null
    }

    fun getTopicIdBasedMessageIncludingDeleted(mid: String?, topicId: String?): Message? {
        val message = FlyDatabase.getDaoSession()
            .queryBuilder(Message::class.java)
            .where(MessageDao.Properties.Mid.eq(mid))
            .where(MessageDao.Properties.TopicId.notEq(""))
            .where(MessageDao.Properties.TopicId.eq(topicId)).list()
        if (message != null && message.isNotEmpty()) {
            return message[0]
        }
        return null
    }

    fun getAvailableMessageCountIncludedDeletedMessages(toUser: String): Long {
        return FlyDatabase.getDaoSession().messageDao.queryBuilder()
            .where(MessageDao.Properties.ChatUser.eq(toUser))
            .count()
    }

    fun filterRecalledMessages(messageIdList: List<String>): List<String> {
        val availableMessages = ArrayList<String>()
        for (mid in messageIdList) {
            val message = getMessage(mid)!!
            if (message.recall) {
                availableMessages.add(mid)
            }
        }
        return availableMessages
    }

    fun getTopicIdBasedMessagesForUser(chatUser: String?, topicId: String?): List<Message> {
        val messageQueryBuilder = FlyDatabase.getDaoSession().messageDao.queryBuilder()
            .where(MessageDao.Properties.IsDeleted.eq(false))
            .orderAsc(MessageDao.Properties.MsgTime).where(MessageDao.Properties.TopicId.notEq(""))
            .where(MessageDao.Properties.TopicId.eq(topicId))

        return messageQueryBuilder.where(MessageDao.Properties.ChatUser.eq(chatUser))
            .list()
    }

    fun getPreviousMessageId(toUser: String, msgId: String): List<Message> {
        val getMessage = getMessage(msgId)
        if (getMessage == null || getMessage.getMsgTime() == null) {
            return emptyList()
        } else {
            return FlyDatabase.getDaoSession().messageDao.queryBuilder()
                .where(MessageDao.Properties.ChatUser.eq(toUser))
                .where(MessageDao.Properties.MsgTime.gt(getMessage.getMsgTime()))
                .orderAsc(MessageDao.Properties.MsgTime).list()
        }
    }

    fun hasPreviousMessages(toUser: String, msgTime: String, orderAsc: Boolean): Long {

        val messageQueryBuilder = FlyDatabase.getDaoSession().messageDao
            .queryBuilder().where(MessageDao.Properties.ChatUser.eq(toUser))
            .where(MessageDao.Properties.MsgType.notEq("notification"))
        if (orderAsc) {
            messageQueryBuilder.where(MessageDao.Properties.MsgTime.lt(msgTime))
            messageQueryBuilder.orderDesc(MessageDao.Properties.MsgTime)
            messageQueryBuilder.where(MessageDao.Properties.IsDeleted.eq(false))
            return messageQueryBuilder.count()
        } else {
            messageQueryBuilder.where(MessageDao.Properties.MsgTime.lt(msgTime))
            messageQueryBuilder.orderAsc(MessageDao.Properties.MsgTime)
            messageQueryBuilder.where(MessageDao.Properties.IsDeleted.eq(false))
            return messageQueryBuilder.count()
        }
    }

    fun hasPreviousMessagesByTopicId(
        toUser: String,
        msgTime: String,
        orderAsc: Boolean,
        topicId: String?
    ): Long {
        val messageQueryBuilder = FlyDatabase.getDaoSession().messageDao
            .queryBuilder().where(MessageDao.Properties.ChatUser.eq(toUser))
            .where(MessageDao.Properties.MsgType.notEq("notification"))
            .where(MessageDao.Properties.TopicId.eq(topicId))
        if (orderAsc) {
            messageQueryBuilder.where(MessageDao.Properties.MsgTime.lt(msgTime))
            messageQueryBuilder.orderDesc(MessageDao.Properties.MsgTime)
            messageQueryBuilder.where(MessageDao.Properties.IsDeleted.eq(false))
            return messageQueryBuilder.count()
        } else {
            messageQueryBuilder.where(MessageDao.Properties.MsgTime.lt(msgTime))
            messageQueryBuilder.orderAsc(MessageDao.Properties.MsgTime)
            messageQueryBuilder.where(MessageDao.Properties.IsDeleted.eq(false))
            return messageQueryBuilder.count()
        }
    }

    fun hasNextMessages(toUser: String, msgTime: String, orderAsc: Boolean): Long {

        val messageQueryBuilder = FlyDatabase.getDaoSession().messageDao
            .queryBuilder().where(MessageDao.Properties.ChatUser.eq(toUser))
        if (orderAsc) {
            messageQueryBuilder.where(MessageDao.Properties.MsgTime.gt(msgTime))
            messageQueryBuilder.orderAsc(MessageDao.Properties.MsgTime)
            messageQueryBuilder.where(MessageDao.Properties.IsDeleted.eq(false))
            return messageQueryBuilder.count()
        } else {
            messageQueryBuilder.where(MessageDao.Properties.MsgTime.gt(msgTime))
            messageQueryBuilder.orderDesc(MessageDao.Properties.MsgTime)
            messageQueryBuilder.where(MessageDao.Properties.IsDeleted.eq(false))
            return messageQueryBuilder.count()
        }
    }

    fun hasNextMessagesByTopicId(
        toUser: String,
        msgTime: String,
        orderAsc: Boolean,
        topicId: String?
    ): Long {
        val messageQueryBuilder = FlyDatabase.getDaoSession().messageDao
            .queryBuilder().where(MessageDao.Properties.ChatUser.eq(toUser))
            .where(MessageDao.Properties.TopicId.eq(topicId))
        if (orderAsc) {
            messageQueryBuilder.where(MessageDao.Properties.MsgTime.gt(msgTime))
            messageQueryBuilder.orderAsc(MessageDao.Properties.MsgTime)
            messageQueryBuilder.where(MessageDao.Properties.IsDeleted.eq(false))
            return messageQueryBuilder.count()
        } else {
            messageQueryBuilder.where(MessageDao.Properties.MsgTime.gt(msgTime))
            messageQueryBuilder.orderDesc(MessageDao.Properties.MsgTime)
            messageQueryBuilder.where(MessageDao.Properties.IsDeleted.eq(false))
            return messageQueryBuilder.count()
        }
    }

    fun getTopicIdBasedInitialMessagesForUser(
        toUser: String,
        limit: Int,
        orderAsc: Boolean,
        topicId: String?
    ): List<Message> {
        val messageQueryBuilder = FlyDatabase.getDaoSession().messageDao
            .queryBuilder().where(MessageDao.Properties.ChatUser.eq(toUser))
            .where(MessageDao.Properties.TopicId.eq(topicId))
        if (orderAsc) {
            return messageQueryBuilder.orderAsc(MessageDao.Properties.MsgTime).limit(limit).list()
        }
        return messageQueryBuilder.orderDesc(MessageDao.Properties.MsgTime).limit(limit).list()
            .reversed()
    }

    fun getTopicIdBasedMessagesForUserByMessage(
        toUser: String,
        msgId: String,
        inclusive: Boolean,
        limit: Int,
        orderAsc: Boolean,
        topicId: String?
    ): List<Message> {
        val getMessage = getMessage(msgId)
        return if (getMessage == null) getTopicIdBasedInitialMessagesForUser(
            toUser,
            limit,
            orderAsc,
            topicId
        ) else getTopicIdBasedMessagesForUserByTime(
            toUser,
            getMessage.getMsgTime(),
            inclusive,
            limit,
            orderAsc,
            topicId
        )
    }

    fun getTopicIdBasedMessagesForUserByTime(
        toUser: String,
        msgTime: String,
        inclusive: Boolean,
        limit: Int,
        orderAsc: Boolean,
        topicId: String?
    ): List<Message> {
        val qb = FlyDatabase.getDaoSession().messageDao
            .queryBuilder().where(MessageDao.Properties.ChatUser.eq(toUser)).where(
                MessageDao.Properties.TopicId.eq(topicId)
            )
        if (orderAsc) {
            if (inclusive) {
                val eqMsg = MessageDao.Properties.MsgTime.eq(msgTime)
                val gtMsg = MessageDao.Properties.MsgTime.gt(msgTime)
                qb.where(qb.or(eqMsg, gtMsg))
            } else {
                qb.where(MessageDao.Properties.MsgTime.gt(msgTime))
            }
            qb.orderAsc(MessageDao.Properties.MsgTime)
        } else {
            if (inclusive) {
                val eqMsg = MessageDao.Properties.MsgTime.eq(msgTime)
                val ltMsg = MessageDao.Properties.MsgTime.lt(msgTime)
                qb.where(qb.or(eqMsg, ltMsg))
            } else {
                qb.where(MessageDao.Properties.MsgTime.lt(msgTime))
            }
            qb.orderDesc(MessageDao.Properties.MsgTime)
        }
        val list = qb.limit(limit).list()
        return if (orderAsc) {
            list
        } else {
            list.reversed()
        }
    }

    fun getTopicIdBasedNextMessagesForUserByTime(
        toUser: String,
        msgTime: String,
        limit: Int,
        orderAsc: Boolean,
        topicId: String?
    ): List<Message> {
        val messageQueryBuilder = FlyDatabase.getDaoSession().messageDao
            .queryBuilder().where(MessageDao.Properties.ChatUser.eq(toUser))
            .where(MessageDao.Properties.TopicId.eq(topicId))
        if (orderAsc) {
            return messageQueryBuilder.where(MessageDao.Properties.MsgTime.gt(msgTime))
                .orderAsc(MessageDao.Properties.MsgTime).limit(limit).list()
        } else {
            return messageQueryBuilder.where(MessageDao.Properties.MsgTime.gt(msgTime))
                .orderAsc(MessageDao.Properties.MsgTime).limit(limit).list().reversed()
        }
    }

    fun getTopicIdBasedPreviousMessagesForUserByTime(
        toUser: String,
        msgTime: String,
        limit: Int,
        orderAsc: Boolean,
        topicId: String?
    ): List<Message> {
        val messageQueryBuilder = FlyDatabase.getDaoSession().messageDao
            .queryBuilder().where(MessageDao.Properties.ChatUser.eq(toUser))
            .where(MessageDao.Properties.TopicId.eq(topicId))
        if (orderAsc) {
            return messageQueryBuilder.where(MessageDao.Properties.MsgTime.lt(msgTime))
                .orderAsc(MessageDao.Properties.MsgTime).limit(limit).list().reversed()
        } else {
            return messageQueryBuilder.where(MessageDao.Properties.MsgTime.lt(msgTime))
                .orderDesc(MessageDao.Properties.MsgTime).limit(limit).list()
        }
    }

    fun insertMessage(message: Message) {
        LogMessage.d(
            TAG,
            "#groupCreate insert messageid-->" + message.mid + " message type::-->" + message.msgType + "::message--->" + message.msgBody?.message + "::message time::" + message.msgTime
        )
        FlyDatabaseManager.MESSAGE_DETAIL.insertMessageDetail(message.msgBody!!)
        val list = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
            .where(MessageDao.Properties.Mid.eq(message.mid)).list()
        if (list == null || list.isEmpty()) {
            message.isDeleted = false
            message.recall = false
            try {
                FlyDatabase.getDaoSession().insert(message)
            } catch (e: Exception) {
                LogMessage.e(TAG, e)
            }
        }
    }

    fun insertMessages(message: Message?, messageDetail: MessageDetail?, mediaDetail: MediaDetail?, locationMessage: LocationMessage?, contactMessage: ContactMessage?, meetingMessage: MeetingMessage?, statues: List<MsgStatus>) {

        messageDetail?.run {
            FlyDatabase.getDaoSession().messageDetailDao.insertOrReplaceInTx(messageDetail)
        }
        mediaDetail?.run {
            FlyDatabase.getDaoSession().mediaDetailDao.insertOrReplaceInTx(mediaDetail)
        }
        locationMessage?.run {
            FlyDatabase.getDaoSession().locationMessageDao.insertOrReplaceInTx(locationMessage)
        }
        contactMessage?.run {
            FlyDatabase.getDaoSession().contactMessageDao.insertOrReplaceInTx(contactMessage)
        }
        meetingMessage?.run {
            FlyDatabase.getDaoSession().meetingMessageDao.insertOrReplaceInTx(meetingMessage)
        }
        FlyDatabase.getDaoSession().msgStatusDao.insertOrReplaceInTx(statues)

        message?.let {
            FlyDatabase.getDaoSession().messageDao.insertOrReplaceInTx(message)
        }
    }

    fun insertLastMessage(message: Message) {
        FlyDatabaseManager.MESSAGE_DETAIL.insertMessageDetail(message.msgBody!!)
        try {
            FlyDatabase.getDaoSession().insert(message)
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    fun insertGroupCreatedInfo(groupJid: String?, notificationMessage: String, notificationUserJid: String?) {
        val messagesForUser = FlyDatabaseManager.MESSAGE.getMessagesForUser(groupJid)
        if (messagesForUser.isNotEmpty()) {
            val messageDetail = messagesForUser[0].msgBody
            // Skip when the first message already carries this notification
            if (messageDetail.message != notificationMessage) {
                FlyDatabaseManager.MESSAGE.insertMessage(
                    DatabaseUtils.getNotificationMessage(groupJid!!, notificationMessage, notificationUserJid)
                )
            }
        } else {
            FlyDatabaseManager.MESSAGE.insertMessage(
                DatabaseUtils.getNotificationMessage(groupJid!!, notificationMessage, notificationUserJid)
            )
        }
    }

    /**
     * modify - Mark messages as deleted instead of deleting actual rows
     */
    fun deleteMessage(mid: String?) {
        val list = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
            .where(MessageDao.Properties.Mid.eq(mid)).list()
        if (list != null && list.isNotEmpty()) {
            val message = list[0]
            message.isDeleted = true
            FlyDatabase.getDaoSession().messageDao.update(message)
        }
    }

    fun deleteAll() {
        FlyDatabase.getDaoSession().messageDao.deleteAll()
    }

    fun deleteOfflineMessage(mid: String?) {
        val deleteQuery = FlyDatabase.getDaoSession().tempMessageDao.queryBuilder()
            .where(TempMessageDao.Properties.Mid.eq(mid)).buildDelete()
        deleteQuery?.executeDeleteWithoutDetachingEntities()
    }

    fun deleteMessagesOfUser(chatUser: String?) {
        val list = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
            .where(MessageDao.Properties.IsDeleted.eq(false))
            .where(MessageDao.Properties.ChatUser.eq(chatUser)).list()
        if (!list.isNullOrEmpty()) {
            for (message in list) {
                message.isDeleted = true
                FlyDatabase.getDaoSession().messageDao.update(message)
            }
        }
    }

    fun deleteLeastLikedMessagesOfUser(chatUser: String?) {
        val favouriteMessages = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
            .where(
                MessageDao.Properties.ChatUser.eq(chatUser),
                MessageDao.Properties.IsFavourite.eq(false)
            ).list()
        if (!favouriteMessages.isNullOrEmpty()) {
            for (message in favouriteMessages) {
                message.isDeleted = true
                FlyDatabase.getDaoSession().messageDao.update(message)
            }
        }
        val lastMessage = getLastMessage(chatUser)
        lastMessage?.let {
            FlyDatabaseManager.RECENT_CHAT.updateRecentChat(lastMessage!!.mid, lastMessage.msgTime, chatUser, 0)
        }
    }

    fun updateMessage(message: Message) {
        FlyDatabase.getDaoSession().messageDao.update(message)
        FlyDatabaseManager.MESSAGE_DETAIL.updateMessageDetail(message.msgBody!!)
    }

    fun getFavouriteMessages(): List<Message> {
        return FlyDatabase.getDaoSession().messageDao.queryBuilder()
            .where(MessageDao.Properties.IsFavourite.eq(true))
            .where(MessageDao.Properties.IsDeleted.notEq(true))
            .orderDesc(MessageDao.Properties.MsgTime).list()
    }

    fun getMessagesAfter(chatUser: String?, msgTime: String?): List<Message> {
        return FlyDatabase.getDaoSession().messageDao.queryBuilder()
            .orderAsc(MessageDao.Properties.MsgTime)
            .where(MessageDao.Properties.IsDeleted.eq(false))
            .where(MessageDao.Properties.MsgTime.gt(msgTime))
            .where(MessageDao.Properties.ChatUser.eq(chatUser)).list()
    }

    fun getMessagesBefore(msgTime: String?, chatUser: String?, noOfItems: Int): List<Message> {
        return FlyDatabase.getDaoSession().messageDao.queryBuilder().orderDesc(MessageDao.Properties.MsgTime)
            .where(MessageDao.Properties.IsDeleted.eq(false))
            .where(MessageDao.Properties.MsgTime.lt(msgTime))
            .where(MessageDao.Properties.ChatUser.eq(chatUser))
            .limit(noOfItems).list()
    }

    @Synchronized
    fun updateMessageStatus(messageId: String, msgStatus: String) {
        val list = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
            .where(MessageDao.Properties.Mid.eq(messageId)).list()
        if (list != null && list.isNotEmpty()) {
            val message = list[0]
            message.status = msgStatus
            FlyDatabase.getDaoSession().messageDao.update(message)
            LogMessage.d(
                TAG,
                "Message status updated for messageID: " + messageId + "#msgstatus:" + msgStatus + "#message: " + message.getMsgBody()
            )
        } else {
            LogMessage.d(TAG, "Cannot update the message status. Message is not found.")
        }
    }

    fun getMediaMessages(chatUser: String?): List<Message> {
        val mediaUserList = FlyDatabase.getDaoSession().messageDao.queryBuilder()
            .where(MessageDao.Properties.IsDeleted.eq(false))
            .where(MessageDao.Properties.IsRecall.eq(false))
            .where(MessageDao.Properties.Status.notEq("N"))
            .orderDesc(MessageDao.Properties.MsgTime)
            .where(MessageDao.Properties.ChatUser.eq(chatUser))
            .list()
        val availableMessageList: MutableList<Message> = ArrayList()
        for (message in mediaUserList) {
            val messageBody = message.msgBody
            if (messageBody != null) {
                val messageType = messageBody.messageType
                if (messageType != null) {
                    when (messageType) {
                        "audio",
                        "video",
                        "image" -> availableMessageList.add(message)
                    }
                }
            }
        }
        return availableMessageList
    }

    fun getAllMediaMessages(): List<Message> {
        val getAllMessages =
            FlyDatabase.getDaoSession().messageDao.queryBuilder()
                .where(MessageDao.Properties.IsDeleted.eq(false))
                .where(MessageDao.Properties.IsRecall.eq(false))
                .orderAsc(MessageDao.Properties.MsgTime).list()
        val availableMessageList: MutableList<Message> = ArrayList()
        for (message in getAllMessages) {
            val messageBody = message.msgBody
            if (messageBody != null) {
                val messageType = messageBody.messageType
                if (messageType != null) {
                    when (messageType) {
                        "audio",
                        "video",
                        "image",
                        "file" -> availableMessageList.add(message)
                    }
                }
            }
        }
        return availableMessageList
    }

    fun getRefreshNeededRepliedMessages(replyTo: String?): List<Message>? {
        val refreshNeededReplyMessages = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
            .where(MessageDao.Properties.ReplyTo.eq(replyTo))
            .where(MessageDao.Properties.IsDeleted.notEq(true)).list()
        if (refreshNeededReplyMessages != null && refreshNeededReplyMessages.isNotEmpty()) {
            return refreshNeededReplyMessages
        }
        return null
    }

    fun getMessageDeliveryStatus(mid: String?): String? {
        val list = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
            .where(MessageDao.Properties.Mid.eq(mid)).list()
        if (list != null && list.isNotEmpty()) {
            return list[0].status
        }
        return null
    }

    fun deleteMessages(messageList: List<String>) {
        if (messageList != null && !messageList.isEmpty()) {
            for (mid in messageList) {
                val list = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
                    .where(MessageDao.Properties.Mid.eq(mid)).list()
                if (list != null && !list.isEmpty()) {
                    val message = list[0]
                    message.isDeleted = true
                    FlyDatabase.getDaoSession().messageDao.update(message)
                }
            }
        }
    }

    fun deleteMessagesForStarredMessage(messageList: List<String>) {
        if (messageList != null && !messageList.isEmpty()) {
            for (mid in messageList) {
                val list = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
                    .where(MessageDao.Properties.Mid.eq(mid)).list()
                if (list != null && !list.isEmpty()) {
                    val message = list[0]
                    message.isDeleted = true
                    FlyDatabase.getDaoSession().messageDao.update(message)
                }

                var userId: String? = null
                userId = FlyDatabaseManager.MESSAGE.getMessageUser(mid)
                if (userId != null) {
                    Log.d(TAG, "deleteMessagesForStarredMessage: $userId")
                    val tempMessage = getLastMessageForUser(userId)
                    if (tempMessage.isNotEmpty()) {
                        FlyDatabaseManager.RECENT_CHAT.updateRecentChat(tempMessage[0].mid, tempMessage[0].msgTime, tempMessage[0].chatUser, 0)
                    }
                }
            }
        }
    }

    fun getLast5Messages(chatUser: String?, limit: Int): List<Message> {
        return FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
            .orderDesc(MessageDao.Properties.MsgTime)
            .where(MessageDao.Properties.ChatUser.eq(chatUser))
            .where(MessageDao.Properties.IsDeleted.notEq(true))
            .where(MessageDao.Properties.MsgType.notEq("notification"))
            .where(MessageDao.Properties.Status.notEq("N"))
            .limit(limit).list()
    }
    /**
     * modify - Mark messages as deleted instead of deleting actual rows
     */
    fun deleteMessagesBeforeTime(time: String, toUser: String, isFavourite: String) {
        if (isFavourite == "0") {
            val sqlQuery =
                (UPDATE + "MESSAGE" + SET
                        + MessageDao.Properties.IsDeleted.columnName + "==?"
                        + WHERE + MessageDao.Properties.ChatUser.columnName +
                        "==?" + AND + MessageDao.Properties.MsgTime.columnName + "<=?")
            FlyDatabase.getDaoSession().database.execSQL(
                sqlQuery,
                arrayOf<Any>(1, toUser, time)
            )
        } else {
            val sqlQuery =
                (UPDATE + "MESSAGE" + SET
                        + MessageDao.Properties.IsDeleted.columnName + "==?"
                        + WHERE + MessageDao.Properties.ChatUser.columnName +
                        "==?" + AND + MessageDao.Properties.IsFavourite.columnName +
                        "==?" + AND + MessageDao.Properties.MsgTime.columnName + "<=?")
            FlyDatabase.getDaoSession().database.execSQL(
                sqlQuery,
                arrayOf<Any>(1, toUser, 0, time)
            )
        }
    }

    fun isMessageExist(mid: String?): Boolean {
        var isMessageExist: MutableList<Message>? = null
        if (mid != null) {
            isMessageExist = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
                .where(MessageDao.Properties.Mid.eq(mid))
                .where(MessageDao.Properties.IsDeleted.notEq(true)).list()
        }
        return isMessageExist != null && isMessageExist.isNotEmpty()
    }

    fun isMessageExistWithDeleteIncluded(mid: String?): Boolean {
        var isMessageExist: MutableList<Message>? = null
        if (mid != null) {
            isMessageExist = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
                .where(MessageDao.Properties.Mid.eq(mid)).list()
        }
        return isMessageExist != null && isMessageExist.isNotEmpty()
    }


    fun getMessageCountForAUser(chatUser: String?): Long {
        return FlyDatabase.getDaoSession().messageDao.queryBuilder()
            .where(MessageDao.Properties.IsDeleted.eq(false))
            .where(MessageDao.Properties.ChatUser.eq(chatUser)).count()
    }



    fun getMessageCountForAUserIncludingDeleted(chatUser: String?): Long {
        return FlyDatabase.getDaoSession().messageDao.queryBuilder().where(MessageDao.Properties.ChatUser.eq(chatUser)).count()
    }

    fun getAllMessagesIncludingDeleted(): List<Message> {
        return FlyDatabase.getDaoSession().messageDao.queryBuilder().list()
    }

    fun getMessagesAndRecentCount(): Long {
        return (FlyDatabase.getDaoSession().messageDao.queryBuilder().count()
                + FlyDatabase.getDaoSession().recentDao.queryBuilder()
            .count())
    }

    fun getDocsMessages(chatUser: String?): List<Message> {
        val docList: MutableList<Message> = ArrayList()
        val docUserList = FlyDatabase.getDaoSession().messageDao.queryBuilder()
            .where(MessageDao.Properties.IsDeleted.eq(false))
            .where(MessageDao.Properties.IsRecall.eq(false))
            .where(MessageDao.Properties.Status.notEq("N"))
            .where(MessageDao.Properties.ChatUser.eq(chatUser))
            .orderDesc(MessageDao.Properties.MsgTime)
            .list()
        for (message in docUserList) {
            if (message.msgBody != null) {
                val messageType = message.msgBody!!.messageType
                if (messageType != null) {
                    when (messageType) {
                        "file" -> docList.add(message)
                    }
                }
            }
        }
        return docList
    }

    fun getTextLinkMessages(chatUser: String?): List<Message> {
        val textLinkList: MutableList<Message> = ArrayList()
        val textLinkMessages =
            FlyDatabase.getDaoSession().messageDao.queryBuilder().where(MessageDao.Properties.IsDeleted.eq(false))
                .where(MessageDao.Properties.IsRecall.eq(false))
                .where(MessageDao.Properties.Status.notEq("N"))
                .where(MessageDao.Properties.ChatUser.eq(chatUser))
                .orderDesc(MessageDao.Properties.MsgTime).list()
        for (message in textLinkMessages) {
            val messageBody = message.msgBody
            if (messageBody != null) {
                val messageType = messageBody.messageType
                if (messageType != null) {
                    if (DatabaseUtils.isMessageContainLink(messageType, messageBody)) textLinkList.add(
                        message
                    )
                }
            }
        }
        return textLinkList
    }

    fun getRecalledMessagesOfAnUser(chatUser: String?): List<Message> {
        return FlyDatabase.getDaoSession().messageDao.queryBuilder()
            .where(MessageDao.Properties.IsDeleted.eq(false))
            .where(MessageDao.Properties.IsRecall.eq(true))
            .where(MessageDao.Properties.ChatUser.eq(chatUser)).list()
    }

    fun getRecalledMessageIdsOfAnUser(chatUser: String?): List<String> {
        val recalledMessageList: MutableList<String> = ArrayList()
        val getRecalledMessages = FlyDatabase.getDaoSession().messageDao.queryBuilder()
            .where(MessageDao.Properties.IsDeleted.eq(false))
            .where(MessageDao.Properties.IsRecall.eq(true))
            .where(MessageDao.Properties.ChatUser.eq(chatUser)).list()
        for (i in getRecalledMessages.indices) {
            recalledMessageList.add(getRecalledMessages[i].mid)
        }
        return recalledMessageList
    }

    fun getMidUsingMessageBody(messagebody: MessageDetail, chatUser: String?, msgTime: String?): String {
        val queryBuilder = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
            .where(MessageDao.Properties.IsDeleted.notEq(true))
            .where(MessageDao.Properties.MsgTime.eq(msgTime))
            .where(MessageDao.Properties.ChatUser.eq(chatUser))
        queryBuilder.join(MessageDao.Properties.Mid, MessageDetail::class.java, MessageDetailDao.Properties.MId)
            .where(MessageDao.Properties.Mid.eq(messagebody.mid))
        return queryBuilder.unique().mid
    }

    fun getReportMessages(chatUser: String?, messagesNo: Int, messageId: String?): List<Message> {
        val messageList = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
            .where(MessageDao.Properties.Mid.eq(messageId)).list()
        if (messageList[0].msgTime != null && messageList[0].msgTime.length > 0) {
            val list = FlyDatabase.getDaoSession().messageDao.queryBuilder()
                .orderDesc(MessageDao.Properties.MsgTime)
                .where(MessageDao.Properties.MsgType.notEq("notification"))
                .where(MessageDao.Properties.IsDeleted.notEq(true))
                .where(MessageDao.Properties.MsgTime.lt(messageList[0].msgTime))
                .where(MessageDao.Properties.Status.notEq("N"))
                .where(MessageDao.Properties.ChatUser.eq(chatUser))
                .limit(messagesNo - 1).list()
            messageList.addAll(list)
        }
        return messageList
    }

    fun hardDeleteMessagesOfUser(chatUser: String?) {
        FlyDatabase.getDaoSession().messageDao.queryBuilder().where(MessageDao.Properties.ChatUser.eq(chatUser)).buildDelete()?.executeDeleteWithoutDetachingEntities()
    }

    fun hasFavoriteMessages(chatUser: String?): Boolean {
        val messages = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
            .where(
                MessageDao.Properties.ChatUser.eq(chatUser),
                MessageDao.Properties.IsFavourite.eq(true),
                MessageDao.Properties.IsDeleted.eq(false)
            ).list()
        return messages.isNotEmpty()
    }

    fun deleteUnreadMessageSeparator(chatJid: String) {
        // The unread separator row uses the chat JID prefixed with "M" as its message id
        val unReadSeparatorMessageId = "M" + chatJid
        val queryBuilder = FlyDatabase.getDaoSession().queryBuilder(Message::class.java).where(MessageDao.Properties.Mid.eq(unReadSeparatorMessageId))
        val asyncsession = FlyDatabase.getDaoSession().startAsyncSession()
        asyncsession.setListener(AsyncOperationListener { operation ->
            if (operation.result is List<*>) {
                val list = operation.result as MutableList<Message>?
                if (list != null && list.size > 0) {
                    val message = list[0]
                    message.isDeleted = true
                    FlyDatabase.getDaoSession().messageDao.update(message)
                }
            }
        })
        asyncsession.queryList(queryBuilder.build())
        FlyDatabaseManager.MESSAGE_DETAIL.deleteUnreadMessageSeparator(chatJid)
    }

    fun deleteChatSummaryMessage(chatJid: String) {
        LogMessage.d("TAG", "#chatsummary deleteChatSummaryMessageSeparator  chatJid: " + chatJid + " ")
        // The chat summary row uses the chat JID prefixed with "CS" as its message id
        val chatSummaryMessageID = "CS" + chatJid
        val queryBuilder = FlyDatabase.getDaoSession().queryBuilder(Message::class.java).where(MessageDao.Properties.Mid.eq(chatSummaryMessageID))
        val asyncsession = FlyDatabase.getDaoSession().startAsyncSession()
        asyncsession.setListener(AsyncOperationListener { operation ->
            if (operation.result is List<*>) {
                val list = operation.result as MutableList<Message>?
                if (list != null && list.size > 0) {
                    val message = list[0]
                    message.isDeleted = true
                    FlyDatabase.getDaoSession().messageDao.update(message)
                }
            }
        })
        asyncsession.queryList(queryBuilder.build())
    }

    @Synchronized
    fun insertChatSummaryMessageSeparator(chatJid: String, chatSummaryText: String) {
        LogMessage.d("TAG", "#chatsummary insertChatSummaryMessageSeparator  chatJid: $chatJid ")
        LogMessage.d("TAG", "#chatsummary insertChatSummaryMessageSeparator  chatSummaryText: $chatSummaryText ")
        val chatSummaryMessageId = "CS" + chatJid
        val unReadSeparatorMessageId = "M" + chatJid
        val unreadSeparatorMessage = FlyDatabaseManager.MESSAGE.getMessage(unReadSeparatorMessageId)!!
        val msgTime = unreadSeparatorMessage.msgTime
        LogMessage.d("TAG", "#chatsummary insertChatSummaryMessageSeparator  unReadSeparatorMessageId: $unReadSeparatorMessageId ")
        LogMessage.d("TAG", "#chatsummary insertChatSummaryMessageSeparator  unReadSeparatorMessageId msgTime: $msgTime ")
        if (FlyDatabaseManager.MESSAGE.getMessage(chatSummaryMessageId) != null) {
            val separatorMessage = FlyDatabaseManager.MESSAGE.getMessage(chatSummaryMessageId)!!
            val separatorMessageDetail = separatorMessage.msgBody
            // The summary is placed just after the unread separator
            separatorMessage.msgTime = (msgTime.toLong() + 10).toString()
            separatorMessageDetail.message = chatSummaryText
            separatorMessageDetail.messageType = "chat_summary"
            separatorMessage.msgBody = separatorMessageDetail
            separatorMessage.msgType = "chat_summary"
            FlyDatabaseManager.MESSAGE.updateMessage(separatorMessage)
        } else {
            val message = Message()
            message.chatUser = chatJid
            message.mid = chatSummaryMessageId
            message.msgTime = (msgTime.toLong() + 10).toString()
            val messageDetail = MessageDetail(chatSummaryMessageId)
            messageDetail.message = chatSummaryText
            messageDetail.messageType = "chat_summary"
            message.msgBody = messageDetail
            message.msgType = "chat_summary"
            FlyDatabaseManager.MESSAGE.insertMessage(message)
        }
    }

    @Synchronized
    fun insertUnreadMessageSeparator(
        context: Context,
        chatJid: String,
        msgTime: String,
        unreadMsgCount: Int,
        messageId: String ="") {

        val unReadSeparatorMessageId = "M" + chatJid

        val separatorMessage = FlyDatabaseManager.MESSAGE.getMessage(unReadSeparatorMessageId)
        if (separatorMessage != null) {
            LogMessage.d(TAG, "#chat  insertUnreadMessageSeparator separatorMessageId present!!")
            val messageDetail = separatorMessage.msgBody
            val separatorMessageText = separatorMessage.msgBody!!.message
            // The separator text starts with the current unread count
            val wordList = separatorMessageText.split("\\s".toRegex()).toTypedArray()
            val unreadMessageCount = wordList[0].toInt() + unreadMsgCount
            val separatorNewMessageTime = msgTime.toLong() - 100
            if (separatorMessage != null && separatorMessage.msgTime != null && separatorMessage.msgTime.isNotEmpty()) {
                if (separatorNewMessageTime < separatorMessage.msgTime.toLong()) {
                    separatorMessage.msgTime = separatorNewMessageTime.toString()
                }
            } else {
                separatorMessage.msgTime = separatorNewMessageTime.toString()
            }

            messageDetail!!.message = unreadMessageCount.toString() + " " + context.resources.getString(R.string.fly_unread_messages)
            messageDetail.messageType = "notification"
            separatorMessage.msgBody = messageDetail
            separatorMessage.msgType = "notification"
            LogMessage.e(TAG, "#chat new msg unread separatorMessageId present-->" + messageDetail.message)
            FlyDatabaseManager.MESSAGE.updateMessage(separatorMessage)
        } else {
            LogMessage.d(TAG, "#chat  insertUnreadMessageSeparator separatorMessageId not present!!")

            val message = Message()
            message.chatUser = chatJid
            message.mid = unReadSeparatorMessageId
            val recentChat = FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(chatJid)
            var combinedCount = unreadMsgCount
            if (recentChat != null) {
                if (recentChat.getUnReadCount() != 0 && recentChat.getUnreadMessageId() != null) {
                    val unread_message_id = recentChat.getUnreadMessageId()
                    val unreadMessage = FlyDatabaseManager.MESSAGE.getMessage(unread_message_id)
                    message.setMsgTime((unreadMessage!!.getMsgTime().toLong() - 100).toString())
                    combinedCount = recentChat.getUnReadCount() + unreadMsgCount
                } else {
                    recentChat.setUnreadMessageId(messageId)
                    FlyDatabaseManager.RECENT_CHAT.updateRecentChat(recentChat)
                    message.setMsgTime((msgTime.toLong() - 100).toString())
                }
            } else {
                message.setMsgTime((msgTime.toLong() - 100).toString())
            }

            val messageDetail = MessageDetail(unReadSeparatorMessageId)
            messageDetail.setMessage(combinedCount.toString() + " " + context.resources.getString(R.string.fly_unread_message))
            messageDetail.setMessageType("notification")
            message.setMsgBody(messageDetail)
            message.setMsgType("notification")
            LogMessage.e(TAG, "#chat new msg unread separatorMessageId not present-->" + messageDetail.message)
            FlyDatabaseManager.MESSAGE.insertMessage(message)
        }
    }

    @Synchronized
    fun insertUnreadMessageSeparatorFromServer(context: Context, chatJid: String, msgTime: String, count: Int) {
        val unReadSeparatorMessageId = "M" + chatJid
        val separatorMessage = FlyDatabaseManager.MESSAGE.getMessage(unReadSeparatorMessageId)
        if (separatorMessage != null) {
            LogMessage.d(TAG, "#chat  insertUnreadMessageSeparator separatorMessageId present!!")
            val messageDetail = separatorMessage.msgBody
            val unreadMessageTime = msgTime.toLong() - 100
            if (unreadMessageTime < separatorMessage.msgTime.toLong()) {
                separatorMessage.msgTime = unreadMessageTime.toString()
            }
            messageDetail!!.messageType = "notification"
            separatorMessage.msgBody = messageDetail
            separatorMessage.msgType = "notification"
            FlyDatabaseManager.MESSAGE.updateMessage(separatorMessage)
        } else {
            LogMessage.d(TAG, "#chat  insertUnreadMessageSeparator separatorMessageId not present!!")
            val message = Message()
            message.chatUser = chatJid
            message.mid = unReadSeparatorMessageId
            message.msgTime = (msgTime.toLong() - 100).toString()
            val messageDetail = MessageDetail(unReadSeparatorMessageId)
            messageDetail.message = count.toString() + " " + context.resources.getString(R.string.fly_unread_message)
            messageDetail.messageType = "notification"
            message.msgBody = messageDetail
            message.msgType = "notification"
            LogMessage.e(TAG, "#chat new msg unread separatorMessageId not present-->" + messageDetail.message)
            FlyDatabaseManager.MESSAGE.insertMessage(message)
        }
    }

    val offlineMessage: List<Message> get() {
        return FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
            .where(MessageDao.Properties.IsSender.eq(true))
            .where(MessageDao.Properties.Status.eq("N"))
            .where(MessageDao.Properties.IsDeleted.notEq(true)).list()
    }

    @Synchronized
    fun updateUnreadMessageSeparator(context: Context, chatJid: String, msgTime: String, count: Int) {
        val unReadSeparatorMessageId = "M" + chatJid
        if (FlyDatabaseManager.MESSAGE.getMessage(unReadSeparatorMessageId) != null) {
            val separatorMessage = FlyDatabaseManager.MESSAGE.getMessage(unReadSeparatorMessageId)!!
            val messageDetail = separatorMessage.msgBody
            val unreadMessageTime = msgTime.toLong() + 100
            separatorMessage.msgTime = unreadMessageTime.toString()
            messageDetail!!.message = count.toString() + " " + context.resources.getString(R.string.fly_unread_messages)
            messageDetail.messageType = "notification"
            separatorMessage.msgBody = messageDetail
            separatorMessage.msgType = "notification"
            FlyDatabaseManager.MESSAGE.updateMessage(separatorMessage)
        } else {
            CallLogger.unReadLog("updateUnreadMessageSeparator separator is null--->")
        }
    }

    fun getUnSeenMessagesUsingFromTimeStampAndToTimeStamp(toUser: String, fromMessageTimeStamp: String, toMessageTimeStamp: String): List<Message> {
        val messageQueryBuilder = FlyDatabase.getDaoSession().messageDao.queryBuilder()
        return messageQueryBuilder.where(
            messageQueryBuilder.or(MessageDao.Properties.Status.eq("D"), MessageDao.Properties.Status.eq("A")),
            MessageDao.Properties.IsSender.eq(false),
            MessageDao.Properties.ChatUser.eq(toUser),
            MessageDao.Properties.MsgTime.between(fromMessageTimeStamp, toMessageTimeStamp)
        ).where(MessageDao.Properties.IsDeleted.notEq(true)).orderAsc(MessageDao.Properties.MsgTime).list()
    }

    fun getLastSentMessageForAChatUser(chatUser: String?): String? {
        val conversationList = FlyDatabase.getDaoSession().messageDao.queryBuilder()
            .orderDesc(MessageDao.Properties.MsgTime)
            .where(MessageDao.Properties.IsDeleted.eq(false))
            .where(MessageDao.Properties.Status.`in`("A", "S", "D"))
            .where(MessageDao.Properties.ChatUser.eq(chatUser)).list()
        return if (conversationList != null && !conversationList.isEmpty()) conversationList[0].mid else null
    }

    fun getUnseenMessages(chatUser: String?): List<Message> {
        val messageQueryBuilder = FlyDatabase.getDaoSession().messageDao.queryBuilder()
        return messageQueryBuilder
            .where(MessageDao.Properties.ChatUser.eq(chatUser))
            .where(
                messageQueryBuilder.or(MessageDao.Properties.Status.eq("D"), MessageDao.Properties.Status.eq("A")),
                MessageDao.Properties.IsSender.eq(false)
            )
            .where(MessageDao.Properties.IsDeleted.notEq(true)).orderAsc(MessageDao.Properties.MsgTime)
            .list()
    }

    fun getUnSeenSentMessages(chatUser: String?): List<Message> {
        val messageQueryBuilder = FlyDatabase.getDaoSession().messageDao.queryBuilder()
        return messageQueryBuilder
            .where(
                messageQueryBuilder.or(MessageDao.Properties.Status.eq("D"), MessageDao.Properties.Status.eq("A")),
                MessageDao.Properties.IsSender.eq(false),
                MessageDao.Properties.ChatUser.eq(chatUser)
            )
            .where(MessageDao.Properties.IsDeleted.notEq(true))
            .orderAsc(MessageDao.Properties.MsgTime)
            .list()
    }

    val allUnseenMessagesOfUser: List<Message> get() {
        val messageQueryBuilder = FlyDatabase.getDaoSession().messageDao.queryBuilder()
        return messageQueryBuilder
            .where(
                messageQueryBuilder.or(MessageDao.Properties.Status.eq("D"), MessageDao.Properties.Status.eq("A")),
                MessageDao.Properties.IsSender.eq(false),
                MessageDao.Properties.MsgType.notEq("notification")
            )
            .where(MessageDao.Properties.IsDeleted.notEq(true)).orderAsc(MessageDao.Properties.MsgTime).list()
    }

    fun getMessageUser(mid: String?): String? {
        val selectedMessageUser = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
            .where(MessageDao.Properties.Mid.eq(mid)).list()
        return if (selectedMessageUser != null && !selectedMessageUser.isEmpty()) selectedMessageUser[0].chatUser else null
    }

    fun getBroadcastReplyMid(broadcastMid: String?): Message? {
        val replyMessageUser = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
            .where(MessageDao.Properties.BroadcastMid.eq(broadcastMid)).list()
        return if (replyMessageUser != null && !replyMessageUser.isEmpty()) replyMessageUser[0] else null
    }

    fun getRequiredMessage(chatUser: String?, messageTypes: String?): List<Message> {
        return FlyDatabase.getDaoSession().messageDao.queryBuilder()
            .where(MessageDao.Properties.ChatUser.eq(chatUser))
            .where(MessageDao.Properties.MsgType.eq(messageTypes))
            .where(MessageDao.Properties.IsDeleted.notEq(true))
            .orderDesc(MessageDao.Properties.MsgTime).list()
    }

    fun getSentMessagesAfter(chatUser: String?, msgTime: String?): List<Message> {
        return FlyDatabase.getDaoSession().messageDao.queryBuilder().orderAsc(MessageDao.Properties.MsgTime)
            .where(MessageDao.Properties.IsDeleted.eq(false))
            .where(MessageDao.Properties.IsSender.eq(true))
            .where(MessageDao.Properties.MsgTime.gt(msgTime))
            .where(MessageDao.Properties.ChatUser.eq(chatUser)).list()
    }

    fun unFavouriteAllFavouriteMessages() {
        val favouriteMessageList = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
            .where(MessageDao.Properties.IsFavourite.eq(true)).list()
        if (favouriteMessageList != null && !favouriteMessageList.isEmpty()) {
            for (favouriteMessageIndex in favouriteMessageList.indices) {
                favouriteMessageList[favouriteMessageIndex].isFavourite = false
                FlyDatabase.getDaoSession().messageDao.update(favouriteMessageList[favouriteMessageIndex])
            }
        }
    }

    fun unFavouriteAllMessagesOfUser(chatUser: String?) {
        val favouriteMessageList = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
            .where(
                MessageDao.Properties.ChatUser.eq(chatUser),
                MessageDao.Properties.IsFavourite.eq(true)
            )
            .list()
        if (!favouriteMessageList.isNullOrEmpty()) {
            for (favouriteMessageIndex in favouriteMessageList.indices) {
                favouriteMessageList[favouriteMessageIndex].isFavourite = false
                FlyDatabase.getDaoSession().messageDao.update(favouriteMessageList[favouriteMessageIndex])
            }
        }
    }

    fun unStarAllMessage() {
        val favouriteMsgList = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
            .where(MessageDao.Properties.IsFavourite.eq(1)).list()
        for (favouriteMsgIndex in favouriteMsgList.indices) {
            favouriteMsgList[favouriteMsgIndex].isFavourite = false
            FlyDatabase.getDaoSession().messageDao.update(favouriteMsgList[favouriteMsgIndex])
        }
    }

    fun updateRecallMessageContent(messageList: List<String>) {
        if (messageList != null && !messageList.isEmpty()) {
            for (mid in messageList) {
                val list = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
                    .where(MessageDao.Properties.Mid.eq(mid)).list()
                if (list != null && !list.isEmpty()) {
                    val message = list[0]
                    message.recall = true
                    message.isFavourite = false
                    FlyDatabase.getDaoSession().messageDao.update(message)
                }
            }
        }
    }

    fun isMessageRecall(messageIdList: List<String>): Boolean {
        var success = true
        val messageList =
            if (messageIdList.isNotEmpty()) {
                val recallTime =
                    SharedPreferenceManager.instance.getString("recallTime").toInt() * 1000
                val recallTimeStamp = ((System.currentTimeMillis() - recallTime) * 1000)
                FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
                    .where(MessageDao.Properties.Mid.`in`(messageIdList))
                    .where(MessageDao.Properties.IsSender.eq(true))
                    .where(MessageDao.Properties.ChatType.notEq("broadcast"))
                    .where(MessageDao.Properties.IsRecall.eq(false))
                    .where(MessageDao.Properties.Status.notEq("N"))
                    .where(MessageDao.Properties.MsgTime.ge(recallTimeStamp)).list()
            } else {
                null
            }
        if (messageList == null || messageList.isEmpty() || messageIdList.size != messageList.size) {
            success = false
        }

        return success
    }

    fun updateMessageFavouriteOrUnFavouriteStatus(messageIds: List<String>, status: Boolean) {
        for (mid in messageIds) {
            val list = FlyDatabase.getDaoSession().queryBuilder(Message::class.java)
                .where(MessageDao.Properties.Mid.eq(mid)).list()
            if (list != null && !list.isEmpty()) {
                val message = list[0]
                message.isFavourite = status
                FlyDatabase.getDaoSession().messageDao.update(message)
            }
        }
    }

    fun getRecentlyBackedUpInfo(): Backup? {
        val info = FlyDatabase.getDaoSession().backupDao.queryBuilder()
            .orderDesc(BackupDao.Properties.BackupTime).list()
        return if (info != null && info.isNotEmpty()) {
            info[0]
        } else null
    }

    companion object {
        private val TAG = MessageDatabaseManager::class.java.simpleName
        private const val WHERE = " where "
        private const val AND = " and "
        private const val SET = " set "
        private const val UPDATE = " update "
    }

}

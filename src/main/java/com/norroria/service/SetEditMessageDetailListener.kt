/*
 * Handles the server's reply to a fetch made for an edited message. On success it builds a new
 * Message from the reply and the pending edit data in ReceivedEditData.INSTANCE, stores it,
 * applies the received edit detail to it, and completes the deferred with it. On failure it
 * completes the deferred with null, and awaitEditedMessage then falls back to the existing
 * message.
 */
package com.norroria.service

import com.norroria.flycommons.LogMessage
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MessageDetail
import com.norroria.utils.Utils
import com.norroria.xmpp.StanzaResponseListener
import com.norroria.xmpp.chat.iqresponse.ResponseGetMessage
import com.norroria.xmpp.chat.models.ReceivedEditData
import kotlinx.coroutines.CompletableDeferred

class SetEditMessageDetailListener(
    private val messageModel: Message,
    private val decodedMessageBody: String,
    private val receivedEditedMessageDeferred: CompletableDeferred<Message?>
) : StanzaResponseListener {
    override fun onSuccess(responseObject: Any?) {
        // A reply of any other type throws here. Pending edit data must already be set in
        // ReceivedEditData, or the next line throws.
        val responseGetMessage = responseObject as ResponseGetMessage
        val message =Message()
        val receivedEditedData = ReceivedEditData.INSTANCE.receivedEditedData!!
        message.isCarbon = receivedEditedData.messageModel.isCarbon
        message.isSender = receivedEditedData.messageModel.isSender
        message.isOriginalMessageAvailable = false
        // The deleted and edited flags are true only when the matching status string is "1".
        message.isDeleted =  responseGetMessage.messageModel.deletedStatus == "1"
        message.isTranslated = false
        message.chatType = receivedEditedData.messageModel.chatType
        message.chatUser =receivedEditedData.messageModel.chatUser
        // The group sender is copied only for "groupchat" messages.
        if(message.chatType == "groupchat") {
            message.groupChatSender =receivedEditedData.messageModel.groupChatSender
        }
        message.mid =responseGetMessage.messageModel.messageId
        message.topicId = responseGetMessage.messageModel.topicId ?: ""
        ReceivedMessageHandler.setMetaDataFromResponse(message, responseGetMessage)
        message.editMessageId = responseGetMessage.messageModel.editMessageId
        message.isEdited = responseGetMessage.messageModel.editMessageStatus == "1"
        message.msgTime = Utils.getEpochTime(responseGetMessage.messageModel.messageTime)
        ReceivedMessageHandler.setMessageDetail(
            responseGetMessage.messageModel.messageBody,
            message,
            message.isCarbon
        )
        // The message is inserted before the edit detail JSON is parsed and applied with the
        // incoming edit's id.
        FlyDatabaseManager.MESSAGE.insertMessage(message)
        val messageDetail = Utils.getGSONInstance().fromJson(
            receivedEditedData.receivedMessageDetailJson,
            MessageDetail::class.java
        )
        ReceivedMessageHandler.updateExistingMessage(
            message,
            messageDetail,
            receivedEditedData.messageModel.editMessageId
        )
        // The deferred is completed only after the database work; an exception earlier in this
        // method leaves it uncompleted.
        receivedEditedMessageDeferred.complete(message)
    }

    /**
     * Logs and completes the deferred with null, so the waiting caller goes on.
     */
    override fun onFailure(message: String) {
        LogMessage.e(ReceivedMessageHandler.TAG, message)
        receivedEditedMessageDeferred.complete(null)
    }

}

/*
 * Builds and sends outgoing XMPP stanzas for stored chat messages and for group call or meeting
 * status signals. A resend pass starts at sendOfflineMessages, which reads the stored offline
 * messages and walks them with sendMessageFromIndex. Each message picked there has its id stored
 * in shared preferences under an offline message key and is then passed to
 * sendUserMessageToServer. That method serializes and encodes the body, then routes "chat" and
 * "broadcast" messages to sendChatMessage and every other chat type to sendGroupChatMessage. The
 * public methods are synchronized on this object, so only one of them runs at a time.
 */
package com.norroria.service

import android.text.TextUtils
import com.norroria.convertMessageBodyModel
import com.norroria.api.ChatManager
import com.norroria.api.FlyCore
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.GroupCallDetails
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.models.CallMetaData
import com.norroria.flydatabase.FlyDatabaseManager.MESSAGE
import com.norroria.flydatabase.FlyDatabaseManager.MESSAGE_STATUS
import com.norroria.flydatabase.model.Message
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.packet.MessageBuilder
import org.jivesoftware.smack.packet.StanzaBuilder
import com.norroria.utils.ChatUtils
import com.norroria.utils.MediaChecker
import com.norroria.utils.Utils
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.chat.ChatContentExtension
import com.norroria.xmpp.chat.GroupChatContentExtension
import com.norroria.xmpp.chat.models.GroupCallMessageParams
import com.norroria.xmpp.chat.models.SendMeetingStatusMessageParams
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.stringprep.XmppStringprepException

/**
 * This class is used to handle the outgoing packet
 */
object OutgoingMessageHandler {

    private const val TAG = "OutgoingMessageHandler"

    @Synchronized
    fun sendOfflineMessages() {
        LogMessage.d(TAG, "sendOfflineMessages")
        val offlineMessages = MESSAGE.offlineMessage
        // The empty check matters because sendMessageFromIndex reads messages[0] straight away and
        // would throw on an empty list.
        if (offlineMessages.isNotEmpty()) {
            sendMessageFromIndex(offlineMessages, 0)
        } else {
            LogMessage.d(TAG, "There is no offline messages")
        }
    }

    /**
     * Scans forward from index i for the first message that can go out now, and the scan stops
     * once a message is sent. A media message is sent only when its upload status is 2; any other
     * status moves to the next index. A non-media message is sent at once. Example: for [media
     * with status 1, text, media with status 2] and i = 0, index 0 is skipped, index 1 is sent,
     * and index 2 is not visited in this call.
     */
    private fun sendMessageFromIndex(messages: List<Message>, i: Int) {
        val messageModel = messages[i]
        messageModel.setDaoSession(ChatManager.getDaoSession())
        val messageBody = messageModel.msgBody
        // A stored message with a null body throws here and ends the pass.
        val messageType = messageBody!!.messageType
        if (MediaChecker.isMediaType(messageType)) {
            // A media message with no media object ends the scan here, with no send and no move to
            // the next index.
            val media = messageBody.media ?: return
            val mediaUploadStatus = media.mediaUploadStatus
            if(mediaUploadStatus==2) {
                val sharedPref = SharedPreferenceManager.instance
                // The id is recorded before the send, under the same key that logAndSendMessage
                // uses.
                sharedPref.storeString("com.norroria.offline_message_id", messageModel.mid)
                sendUserMessageToServer(messageModel)
            } else {
                // The scan moves on only while a next index exists, so a pending upload at the
                // last index ends the scan silently.
                if(messages.size-1 > i) {
                    sendMessageFromIndex(messages, i + 1)
                }
            }
        } else {
            logAndSendMessage(messageType, messageModel)
        }

    }

    /**
     * For contact, location and meet types (case-insensitive), logs that payload as JSON. It then
     * records the id and sends the message, as the media branch does.
     */
    private fun logAndSendMessage(messageType: String, messageModel: Message) {
        if (messageType.equals("contact", ignoreCase = true))
            LogMessage.d(TAG, "#chat sendUserMessageToServer() Contact: " + Utils.getGSONInstance().toJson(messageModel.msgBody!!.contact))
        if (messageType.equals("location", ignoreCase = true))
            LogMessage.d(TAG, "#chat sendUserMessageToServer() Location: " + Utils.getGSONInstance().toJson(messageModel.msgBody!!.location))
        if (messageType.equals("meet", ignoreCase = true))
            LogMessage.d(TAG, "#chat sendUserMessageToServer() Meeting: " + Utils.getGSONInstance().toJson(messageModel.msgBody!!.meet))
        SharedPreferenceManager.instance.storeString("com.norroria.offline_message_id", messageModel.mid)
        sendUserMessageToServer(messageModel)
    }

    /*
    * send group call message or meeting status message to server
    * */
    @Synchronized
    fun sendGroupCallMessageToServer(details: GroupCallDetails, users : List<String>,
                                     invitedUsers : List<String>, callMetaDataArray: Array<CallMetaData> = arrayOf()) {
        // "CALLING" and "INVITEUSERS" send a full group call message with participants, invited
        // users and metadata. Any other status sends only a meeting status message, which carries
        // no group id, link, caller name or participant lists.
        when (details.callStatus) {
            "CALLING", "INVITEUSERS" -> {
                val sendGroupCallMessageParams = GroupCallMessageParams()
                sendGroupCallMessageParams.roomId = details.roomId
                sendGroupCallMessageParams.groupId = details.groupId
                sendGroupCallMessageParams.callType = details.callType
                sendGroupCallMessageParams.callMode = details.callMode
                sendGroupCallMessageParams.callTime = details.callTime
                sendGroupCallMessageParams.startTime = details.startTime
                sendGroupCallMessageParams.endTime = details.endTime
                sendGroupCallMessageParams.callStatus = details.callStatus
                sendGroupCallMessageParams.callFrom = details.callFrom
                sendGroupCallMessageParams.callLink = details.callLink
                sendGroupCallMessageParams.participants = users
                sendGroupCallMessageParams.invitedParticipants = invitedUsers
                sendGroupCallMessageParams.callerName = details.callerName
                sendGroupCallMessageParams.callMetaDataArray = callMetaDataArray
                CallLogger.callLog(
                    TAG,
                    " #callsametime  can stop outgoing call->${CallManager.isIncomingCallPayloadReceived()}"
                )
                LogMessage.e(TAG, "can stop outgoing call-->${CallManager.isIncomingCallPayloadReceived()}")
                // If an incoming call payload was already received and the group call is not
                // connected, the outgoing call is dropped and the outgoing-sent flag stays unset.
                // If the call is connected, sending goes ahead.
                if (CallManager.isIncomingCallPayloadReceived()) {
                    if(!GroupCallUtils.isCallConnected()) {
                        CallLogger.callLog(TAG, " #callsametime  not allowed to outgoing call")
                        return
                    }
                }
                CallManager.setIsOutgoingCallPayloadSent(true)
                CallLogger.callLog(TAG, " #callsametime  allowed to outgoing call")
                FlyXMPP.getXMPPController().sendGroupCallMessage(sendGroupCallMessageParams)
            }
            else -> {
                val sendMeetingStatusMessageParams = SendMeetingStatusMessageParams()
                sendMeetingStatusMessageParams.roomId = details.roomId
                sendMeetingStatusMessageParams.callType = details.callType
                sendMeetingStatusMessageParams.callMode = details.callMode
                sendMeetingStatusMessageParams.callTime = details.callTime
                sendMeetingStatusMessageParams.startTime = details.startTime
                sendMeetingStatusMessageParams.endTime = details.endTime
                sendMeetingStatusMessageParams.callStatus = details.callStatus
                sendMeetingStatusMessageParams.sessionStatus = details.sessionStatus
                sendMeetingStatusMessageParams.callFrom = details.callFrom
                FlyXMPP.getXMPPController().sendMeetingStatusMessage(sendMeetingStatusMessageParams)
            }
        }
    }

    /**
     * This method sends a user message to the server
     */
    @JvmStatic
    @Synchronized
    fun sendUserMessageToServer(message: Message) {
        // The body is converted to its payload model and serialized with Gson; a null body throws
        // here.
        val body = Utils.getGSONInstance().toJson(convertMessageBodyModel(message.msgBody!!))

        LogMessage.d(" #messageSent ", "sendUserMessageToServer#--> ToUser: ${message.chatUser}"
                + "message id:${message.mid}" + "::message content->${message.msgBody!!.message}")

        LogMessage.d("tag", "#meet sendUserMessageToServer: " + body)
        // Each '+' in the encoded text is replaced with "%20" before the text is encrypted in the
        // send methods.
        val content = Utils.convertUtfEncodedText(body).replace("+", "%20")
        // With no meet payload, this yields the literal string "null", because toString on a null
        // value returns "null".
        val time = message.msgBody.meet?.meetScheduledDateTime.toString()
        val editMessageId = message.editMessageId
        // Any chat type other than "chat" or "broadcast", such as "groupchat", takes the group
        // path.
        if ((message.chatType != "chat") && (message.chatType != "broadcast")) {
            sendGroupChatMessage(message.msgType, message, content, time,editMessageId)
        } else {
            var sentByMe = ""
            var broadCastMessageId = ""
            // If the status record holds a non-empty broadcast id, sentByMe becomes the user part
            // of the JID stored for that broadcast message. Otherwise both values stay empty. A
            // broadcast id with no stored user throws.
            val messageStatusModel = MESSAGE_STATUS.getMessageStatus(message.mid)
            if (messageStatusModel != null) {
                broadCastMessageId = messageStatusModel.broadcastMsgId ?: ""
                if (!TextUtils.isEmpty(broadCastMessageId)) {
                    val broadcastmshId = MESSAGE.getMessageUser(broadCastMessageId)
                    sentByMe = ChatUtils.getUserFromJid(broadcastmshId!!)
                } else {
                    broadCastMessageId = ""
                }
            }
            sendChatMessage(message, content, message.msgType, sentByMe, broadCastMessageId, time,editMessageId)
        }
    }

    /**
     * This method used to send chat message to one to one
     */
    private fun sendChatMessage(
        messageModel: Message,
        content: String,
        msgType: String,
        sentByMe: String,
        broadCastMessageId: String?,
        time: String,
        editMessageId: String?)
    {
        try {
            // The message id serves both as the stanza id and as the key passed to encryptString
            // for the body.
            val messageBuilder: MessageBuilder = StanzaBuilder.buildMessage(messageModel.mid)
            messageBuilder.setBody(FlyUtils.encryptString(content, messageModel.mid))
            messageBuilder.to(JidCreate.entityBareFrom(messageModel.chatUser))
            // A from address is set only when a group chat sender is present; otherwise it is left
            // unset.
            if(messageModel.groupChatSender!=null){
                messageBuilder.from(JidCreate.entityBareFrom(messageModel.groupChatSender))
            }
            messageBuilder.ofType(org.jivesoftware.smack.packet.Message.Type.chat)
            // Broadcast origin data goes into the extension only when a broadcast id is present;
            // otherwise empty strings are sent in its place.
            if (!broadCastMessageId.isNullOrEmpty()) {
                messageBuilder.addExtension(ChatContentExtension(msgType, sentByMe, broadCastMessageId, messageModel.topicId,
                        messageModel.metaData, time,editMessageId ))
            } else {
                messageBuilder.addExtension(ChatContentExtension(msgType, "", "", messageModel.topicId,
                        messageModel.metaData, time,editMessageId))
            }
            // A missing roster entry throws a NullPointerException here. The catch blocks below do
            // not handle it, so it reaches the caller.
            val activeType = FlyCore.getRoster(messageModel.chatUser)!!.isActiveType
            // For an unknown contact, a profile fetch is requested while connected. Its result is
            // not awaited, and the message is sent either way.
            if(activeType == "unknown_contact") {
                if(FlyXMPP.isConnected())
                FlyXMPP.getXMPPController().getProfile(messageModel.chatUser,false, null)
            }
            FlyXMPP.sendMessage(messageBuilder.build())
        } catch (e: SmackException.NotConnectedException) {
            LogMessage.d(TAG, e.message ?: e.toString())
        } catch (e: InterruptedException) {
            LogMessage.d(TAG, e.message ?: e.toString())
        } catch (e: XmppStringprepException) {
            LogMessage.d(TAG, e.message ?: e.toString())
        }
    }

    /**
     * This method used to send chat message to group through XMPP
     */
    private fun sendGroupChatMessage(msgType: String, messageItem: Message, content: String?, time: String, editMessageId : String?) {
        try {
            // Group stanzas use the normal type, carry the message type as the subject, and always
            // set the group chat sender as the from address.
            val messageBuilder: MessageBuilder = StanzaBuilder.buildMessage(messageItem.mid)
            messageBuilder.to(JidCreate.entityBareFrom(messageItem.chatUser))
            messageBuilder.from(JidCreate.entityBareFrom(messageItem.groupChatSender))
            messageBuilder.ofType(org.jivesoftware.smack.packet.Message.Type.normal)
            messageBuilder.addExtension(GroupChatContentExtension(msgType, time, editMessageId, messageItem.metaData))
            messageBuilder.setSubject(msgType)
            messageBuilder.setBody(FlyUtils.encryptString(content, messageItem.mid))
            FlyXMPP.sendMessage(messageBuilder.build())
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }
}

package com.norroria.xmpp

import logging.TagMessageLogger
import strings.StringSearch
import android.util.Log
import com.norroria.R
import com.norroria.FlyExtensions
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.MessageBuilder
import org.jivesoftware.smack.packet.StanzaBuilder
import org.jivesoftware.smackx.chatstates.ChatState
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension
import com.norroria.utils.CallMetaDataUtils
import com.norroria.xmpp.call.CallContentExtension
import com.norroria.xmpp.call.CallDetails
import com.norroria.xmpp.call.IQGroupCall
import com.norroria.xmpp.call.IQMeetingStatus
import com.norroria.xmpp.chat.StatusExtension
import com.norroria.xmpp.chat.iqs.IQArchiveUnArchiveChats
import com.norroria.xmpp.chat.iqs.IQClearAllChat
import com.norroria.xmpp.chat.iqs.IQClearMessage
import com.norroria.xmpp.chat.iqs.IQDeleteCallLog
import com.norroria.xmpp.chat.iqs.IQDeleteGroup
import com.norroria.xmpp.chat.iqs.IQDeleteMessages
import com.norroria.xmpp.chat.iqs.IQGroupComposing
import com.norroria.xmpp.chat.iqs.IQNotifyRosters
import com.norroria.xmpp.chat.iqs.LastSeenIQ
import com.norroria.xmpp.chat.iqs.RegisterNotifyIQ
import com.norroria.xmpp.chat.models.GroupCallMessageParams
import com.norroria.xmpp.chat.models.SendMeetingStatusMessageParams
import org.json.JSONObject
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.stringprep.XmppStringprepException

/**
 * This class builds chat, call, receipt and IQ stanzas and hands them to FlyXMPP. Send errors are
 * caught here and either logged or passed to the listener, never rethrown.
 */
class XMPPController: IXMPPController {
    override fun sendCallMessage(callDetails: CallDetails) {
        try {
            // The stanza id comes from callDetails.msgId. The other messages in this class use
            // randomStanzaId.
            val messageBuilder = StanzaBuilder.buildMessage(callDetails.msgId)
            val socketId = callDetails.socketId
            val callId = callDetails.callId
            val callStatus = callDetails.callStatus
            val callType = callDetails.callType
            val callerDevice = callDetails.callerDevice
            val callAttendedStatus = callDetails.callAttendedStatus
            messageBuilder.to(JidCreate.entityBareFrom(callDetails.toUser))
            messageBuilder.ofType(Message.Type.chat)
            messageBuilder.addExtension(
                CallContentExtension(socketId,
                    callId,
                    callStatus,
                    callType,
                    callerDevice,
                    callAttendedStatus)
            )

            val message = messageBuilder.build()
            FlyXMPP.sendMessage(message)
        } catch (e: java.lang.Exception) {
            LogMessage.e(TAG, e)
        }
    }

    override fun sendChatTypingStatus(messageTo: String, chatState: ChatState) {
        try {
            // A typing state gets a fresh random stanza id and no response callback, so nothing
            // reports whether it arrived.
            val messageBuilder = StanzaBuilder.buildMessage(randomStanzaId)
            messageBuilder.to(JidCreate.entityBareFrom(messageTo))
            messageBuilder.ofType(Message.Type.chat)
            messageBuilder.addExtension(ChatStateExtension(chatState))
            val message = messageBuilder.build()
            FlyXMPP.sendMessage(message)
        } catch (e: java.lang.Exception) {
            LogMessage.d(TAG, e.message!!)
        }
    }


    override fun sendClearAllMessages(chatType: String, listener: StanzaResponseListener) {
        LogMessage.d(TAG, "#chat#group send sendClearAllMessages IQ")
        try {
            // The callback is passed without arguments and never receives the listener, so a later
            // error response for this IQ cannot reach the caller.
            FlyXMPP.sendIqWithResponseCallback(IQClearAllChat(chatType), SendClearAllMessagesCallback)
            // success is reported once the IQ is sent, without waiting for the response
            listener.onSuccess()
        } catch (e: SmackException.NotConnectedException) {
            listener.onFailure(e.message!!)
            LogMessage.d(TAG, e.message!!)
        } catch (e: InterruptedException) {
            listener.onFailure(e.message!!)
            LogMessage.d(TAG, e.message!!)
        }
    }

    override fun sendClearMessage(
        jid: String,
        chatType: String,
        favourite: String,
        deleteType: String,
        lastMsgId: String,
        listener: StanzaResponseListener,
    ) {
        LogMessage.d(TAG, "sendClearMessage IQ for jid: $jid")
        try {
            // The jid is given to ClearMessageCallback as well as to the IQ, so the response can
            // be matched to the cleared chat.
            FlyXMPP.sendIqWithResponseCallback(
                IQClearMessage(
                    jid,
                    chatType,
                    favourite,
                    deleteType,
                    lastMsgId
                ), ClearMessageCallback(jid, listener)
            )
        } catch (e: SmackException.NotConnectedException) {
            // A missing exception message reaches the listener as an empty text.
            listener.onFailure(e.message ?: "")
            LogMessage.d(TAG, e.message!!)
        } catch (e: InterruptedException) {
            listener.onFailure(e.message ?: "")
            LogMessage.d(TAG, e.message!!)
        }
    }

    override fun sendDeleteCallLog(
        callLogIds: String,
        status: String,
        toUser: String,
        listener: StanzaResponseListener,
    ) {
        LogMessage.d(TAG, "#DeleteCallLog sendDeleteCallLog IQ")
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQDeleteCallLog(callLogIds, status, toUser),
                DeleteCallLogCallback(listener)
            )
        } catch (e: SmackException.NotConnectedException) {
            listener.onFailure(e.message!!)
            LogMessage.d(TAG, e.message!!)
        } catch (e: InterruptedException) {
            listener.onFailure(e.message!!)
            LogMessage.d(TAG, e.message!!)
        }
    }

    override fun sendDeleteGroup(groupJid: String, listener: StanzaResponseListener) {
        LogMessage.d(TAG, "#chat#group send sendDeleteGroup IQ for group jid: $groupJid")
        try {
            // The groupJid is given to DeleteGroupCallback together with the listener, so the
            // response is tied to the deleted group.
            FlyXMPP.sendIqWithResponseCallback(IQDeleteGroup(groupJid), DeleteGroupCallback(groupJid, listener))
        } catch (e: SmackException.NotConnectedException) {
            listener.onFailure(e.localizedMessage!!)
            LogMessage.d(TAG, e.message!!)
        } catch (e: InterruptedException) {
            listener.onFailure(e.localizedMessage!!)
            LogMessage.d(TAG, e.message!!)
        }
    }

    override fun sendDeleteMessage(
        keyId: String?,
        deleteFor: String?,
        messageFor: String?,
        listener: StanzaResponseListener,
    ) {
        LogMessage.d(TAG, "sendDeleteMessage IQ for jid: $keyId")
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQDeleteMessages(deleteFor, messageFor, keyId),
                DeleteMessageCallback(listener))
        } catch (e: SmackException.NotConnectedException) {
            listener.onFailure(e.message!!)
            LogMessage.d(TAG, e.message!!)
        } catch (e: InterruptedException) {
            listener.onFailure(e.message!!)
            LogMessage.d(TAG, e.message!!)
        }
    }

    override fun sendGroupCallMessage(groupCallMessageParams: GroupCallMessageParams) {
        LogMessage.d(TAG, "#avcall sendGroupCallMessage IQ request")
        try {
            LogMessage.d(TAG, "#avcall sendGroupCallMessage IQ request ")

            val metaData =
                CallMetaDataUtils.convertMetaDataArray(groupCallMessageParams.callMetaDataArray)
            LogMessage.d(TAG, "#avcall sendGroupCallMessage IQ request callMetaData:$metaData")
            val quotedCallMetaData = JSONObject.quote(metaData)
            LogMessage.d(TAG,
                "#avcall sendGroupCallMessage IQ request quotedCallMetaData:$quotedCallMetaData")
            // strip the double quotes that JSONObject.quote adds
            val finalCallMetaData = StringSearch.removeAll(quotedCallMetaData, "\"")
            LogMessage.d(TAG,
                "#avcall sendGroupCallMessage IQ request quotedCallMetaData:$finalCallMetaData")

            CallLogger.callLog(TAG,
                " #callflow  SDK sendGroupCallMessage IQ metaData:$finalCallMetaData \nroomId:${groupCallMessageParams.roomId} " +
                        "\n participants: ${groupCallMessageParams.participants} " +
                        "\n invitedParticipants: ${groupCallMessageParams.invitedParticipants}",
                false
                )



            FlyXMPP.sendIqWithResponseCallback(
                IQGroupCall(
                    groupCallMessageParams.roomId,
                    groupCallMessageParams.groupId,
                    groupCallMessageParams.callType,
                    groupCallMessageParams.callMode,
                    groupCallMessageParams.callTime,
                    groupCallMessageParams.startTime,
                    groupCallMessageParams.endTime,
                    groupCallMessageParams.callStatus,
                    groupCallMessageParams.callFrom,
                    groupCallMessageParams.callLink,
                    groupCallMessageParams.participants,
                    groupCallMessageParams.invitedParticipants,
                    groupCallMessageParams.callerName,
                    finalCallMetaData),
                GroupCallMessageCallback(groupCallMessageParams)
            )
        } catch (e: SmackException.NotConnectedException) {
            Log.d(TAG, e.message!!)
            CallLogger.callLog(TAG, " #callflow  SDK sent the call IQ FAILURE NotConnectedException", true)
            // On failure the call action error goes to CallManager rather than to a listener. The
            // code 100630 marks a lost connection and 100631 an interrupted send.
            CallManager.sendCallActionMessage(FlyExtensions.getString(R.string.fly_info_action_make_call_error_process_call),false,100630,true)
        } catch (e: InterruptedException) {
            Log.d(TAG, e.message!!)
            CallLogger.callLog(TAG, " #callflow  SDK sent the call IQ FAILURE InterruptedException", true)
            CallManager.sendCallActionMessage(FlyExtensions.getString(R.string.fly_info_action_make_call_error_process_call),false,100631,true)
        }
    }

    override fun sendGroupRecallStatus(
        jid: String,
        status: String,
        mid: String,
        listener: StanzaResponseListener,
    ) {
        try {
            // The mid of the recalled message travels in the same IQ used for group typing. Any
            // exception, not only connection errors, is turned into a listener failure.
            FlyXMPP.sendIqWithResponseCallback(IQGroupComposing(jid, status, mid),
                GroupRecallStatusCallback(listener)
            )
        } catch (e: Exception) {
           listener.onFailure(e.message?:"")
            LogMessage.e(TAG, e)
        }
    }

    override fun sendGroupTypingStatus(jid: String, status: ChatState) {
        LogMessage.i(TAG, "#typing sendGroupTypingStatus")
        try {
            // The same IQ class is used for the group recall status, here with an empty mid.
            // Typing is sent with sendStanza, which registers no response callback and reports no
            // result.
            FlyXMPP.sendStanza(IQGroupComposing(jid, status.toString(), ""))
        } catch (e: java.lang.Exception) {
            LogMessage.e(TAG, e)
        }
    }

    override fun sendLastSeenStatus(forWho: String?, listener: StanzaResponseListener?) {
        try {
            val iq: IQ = LastSeenIQ(forWho)
            // The type is set to set on the IQ before it is handed to FlyXMPP. The listener may be
            // null, so failures reach it only through a safe call.
            iq.type = IQ.Type.set
            FlyXMPP.sendIqWithResponseCallback(iq, LastSeenCallback(listener))
        } catch (e: SmackException.NotConnectedException) {
            LogMessage.d(TAG, e.message!!)
            listener?.onFailure(e.localizedMessage!!)
        } catch (e: InterruptedException) {
            LogMessage.d(TAG, e.message!!)
            listener?.onFailure(e.localizedMessage!!)
        }
    }

    override fun sendMeetingStatusMessage(meetingStatusMessageParams: SendMeetingStatusMessageParams) {
        LogMessage.d(TAG, "#avcall sendMeetingStatusMessage IQ request")
        try {
            // MeetingStatusCallback is shared and has no listener, so a failed send is only logged
            // and the caller gets no result.
            FlyXMPP.sendIqWithResponseCallback(
                IQMeetingStatus(
                    meetingStatusMessageParams.roomId,
                    meetingStatusMessageParams.callType,
                    meetingStatusMessageParams.callMode,
                    meetingStatusMessageParams.callTime,
                    meetingStatusMessageParams.startTime,
                    meetingStatusMessageParams.endTime,
                    meetingStatusMessageParams.callStatus,
                    meetingStatusMessageParams.sessionStatus,
                    meetingStatusMessageParams.callFrom
                ), MeetingStatusCallback
            )
        } catch (e: SmackException.NotConnectedException) {
            Log.d(TAG, e.message!!)
        } catch (e: InterruptedException) {
            Log.d(TAG, e.message!!)
        }
    }

    /**
     * This method and sendMessageReadReceipt are both synchronized on the same controller
     * instance, so delivered and read receipts are never built and sent at the same time from two
     * threads.
     */
    @Synchronized
    override fun sendMessageDeliveredReceipt(
        messageId: String,
        toUser: String,
        groupId: String,
        listener: StanzaResponseListener?,
    ) {
        try {
            LogMessage.d(TAG, "#receipt sendMessageDeliveredReceipt() messageId: $messageId")
            // When the connection is down, no receipt is sent and the listener is never called,
            // neither with success nor with failure.
            if (FlyXMPP.isConnected()) {
                val messageBuilder: MessageBuilder = StanzaBuilder.buildMessage(randomStanzaId)
                messageBuilder.to(JidCreate.entityBareFrom(toUser))
                messageBuilder.ofType(Message.Type.chat)
                messageBuilder.addExtension(StatusExtension("delivered", messageId, groupId))
                // The filter is keyed on the acknowledged messageId, so only the response for this
                // receipt reaches MessageDeliveredReceiptCallback.
                val filter = DeliveredStanzaFilter(messageId)
                val message = messageBuilder.build()
                FlyXMPP.sendStanzaWithResponseCallback(message, filter,
                    MessageDeliveredReceiptCallback(messageId, toUser, listener)
                )
            }
        } catch (e: Exception) {
            // A failure reaches the listener only when the exception carries a message. Otherwise
            // it is only logged.
            if (e.message != null && listener != null)
                listener.onFailure(e.message!!)
            LogMessage.e(TAG, e)
        }
    }

    @Synchronized
    override fun sendMessageReadReceipt(
        messageId: String, toUser: String, groupId: String, listener: StanzaResponseListener?,
    ) {
        try {
            LogMessage.d(TAG, "#receipt sendMessageReadReceipt() messageId: $messageId")
            // Nothing is sent while disconnected, and the listener is not called in that case.
            if (FlyXMPP.isConnected()) {
                // The filter is keyed on messageId, so only the matching seen response reaches
                // MessageReadReceiptCallback.
                val filter = ReadStanzaFilter(messageId)
                val messageBuilder = StanzaBuilder.buildMessage(randomStanzaId)
                messageBuilder.to(JidCreate.entityBareFrom(toUser))
                messageBuilder.ofType(Message.Type.chat)
                messageBuilder.addExtension(StatusExtension("seen", messageId, groupId))
                val message = messageBuilder.build()
                FlyXMPP.sendStanzaWithResponseCallback(message,
                    filter,
                    MessageReadReceiptCallback(messageId, toUser, listener))
            }
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
            if (e.message != null && listener != null)
                listener.onFailure(e.message!!)
        }
    }

    override fun sendNotifyAllRosters(userJid: String) {
        try {
            // The roster notification is sent without a response callback, so failures are only
            // logged.
            FlyXMPP.sendStanza(IQNotifyRosters(userJid))
        } catch (e: SmackException.NotConnectedException) {
            LogMessage.d(TAG, e.message!!)
        } catch (e: InterruptedException) {
            LogMessage.d(TAG, e.message!!)
        }
    }

    override fun sendRecallStatusForSingleChat(messageId: String, toUser: String, listener: StanzaResponseListener) {
        try {
            LogMessage.d(TAG, "sendRecallStatusForSingleChat() for messageId: $messageId toUser: $toUser")
            val messageBuilder: MessageBuilder = StanzaBuilder.buildMessage(randomStanzaId)
            messageBuilder.to(JidCreate.entityBareFrom(toUser))
            messageBuilder.ofType(Message.Type.chat)
            // A single chat recall carries an empty group id in the status extension.
            messageBuilder.addExtension(StatusExtension("recall", messageId, ""))
            // The filter is keyed on messageId so that RecallStatusCallback receives only the
            // response to this recall.
            val filter = RecallStanzaFilter(messageId)
            val message = messageBuilder.build()
            FlyXMPP.sendStanzaWithResponseCallback(message, filter, RecallStatusCallback(messageId, toUser, listener))
        } catch (e: Exception) {
            listener.onFailure(e.message?:"")
            LogMessage.e(TAG, e)
        }
    }

    override fun sendRegisterSuccess(toJid: String?) {
        try {
            val registerNotifyIq: IQ =
                RegisterNotifyIQ("register_notify")
            registerNotifyIq.type = IQ.Type.set
            // A JID that cannot be prepared throws XmppStringprepException, which is caught below
            // and only logged.
            registerNotifyIq.to = JidCreate.entityBareFrom(toJid)
            // The register notification is sent without a response callback.
            FlyXMPP.sendStanza(registerNotifyIq)
        } catch (e: SmackException.NotConnectedException) {
            LogMessage.d(TAG, e.message!!)
        } catch (e: InterruptedException) {
            LogMessage.d(TAG, e.message!!)
        } catch (e: XmppStringprepException) {
            LogMessage.d(TAG, e.message!!)
        }
    }

    override fun setArchiveUnArchiveChat(
        jid: String?,
        isArchive: Boolean,
        listener: StanzaResponseListener,
    ) {
        TagMessageLogger.log("#chat #ArchiveUnArchiveChat jid => ", jid, TAG)
        // The archive state goes to the server as the string "1" for archive and "0" for
        // unarchive.
        val archiveStatus = if (isArchive) "1" else "0"
        try {
            // Any exception, not only connection errors, is reported to the listener with an empty
            // text when it has no message.
            FlyXMPP.sendIqWithResponseCallback(IQArchiveUnArchiveChats(jid, archiveStatus),
                ArchiveUnArchiveChatCallback(listener)
            )
        } catch (e: Exception) {
            listener.onFailure(e.message?:"")
            LogMessage.e(TAG, e)
        }
    }


    companion object {
        /**
         * The log tag is the simple class name, XMPPController.
         */
        private val TAG = XMPPController::class.java.simpleName
    }

}

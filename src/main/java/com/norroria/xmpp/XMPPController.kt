package com.norroria.xmpp

import android.util.Log
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.iqrequest.IQRequestHandler
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import com.norroria.xmpp.call.CallContentExtension
import com.norroria.xmpp.call.CallListener
import com.norroria.xmpp.call.GroupCallExtension
import com.norroria.xmpp.chat.iqresponse.ResponseCarbonBlockUser
import com.norroria.xmpp.chat.iqresponse.ResponseCarbonReceived
import com.norroria.xmpp.chat.iqresponse.ResponseCarbonSent
import com.norroria.xmpp.chat.iqresponse.ResponseCarbonUnblockUser
import com.norroria.xmpp.chat.iqresponse.ResponseClearOrDeleteMessage
import com.norroria.xmpp.chat.iqresponse.ResponseDeletedUser
import com.norroria.xmpp.chat.listener.BroadcastListener
import com.norroria.xmpp.chat.listener.GroupCallListener
import com.norroria.xmpp.chat.listener.GroupListener
import com.norroria.xmpp.chat.listener.MessageListener
import com.norroria.xmpp.chat.listener.RecentChatListener
import com.norroria.xmpp.chat.listener.RosterCallbackListener
import com.norroria.xmpp.chat.listener.TimeOffsetListener
import com.norroria.xmpp.chat.listener.TypingStatusListener
import com.norroria.xmpp.chat.utils.XmppUtils
import java.security.SecureRandom
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class XMPPController : IXMPPController {

    private var messageListener: MessageListener? = null

    private var groupListener: GroupListener? = null

    private var typingStatusListener: TypingStatusListener? = null
    private var recentChatListener: RecentChatListener? = null

    private var groupCallListener: GroupCallListener? = null

    private var timeOffsetListener: TimeOffsetListener? = null
    private var rosterListener: RosterCallbackListener? = null
    private var callListener: CallListener? = null

    private var broadcastListener: BroadcastListener? = null

    private var loginListener: com.norroria.xmpp.chat.listener.LoginListener? = null



    private val random = SecureRandom()
    internal val messageQueue = LinkedBlockingQueue<Stanza>()

    private val coroutineScope = CoroutineScope(Dispatchers.b())

    /**
     * Any stanza this listener is registered for is reported as an existing user session. The
     * stanza's content is only logged.
     */
    inner class LoginListener : StanzaListener {
        override fun processStanza(packet: Stanza) {
            Log.e(TAG, "LoginListener: " + FlyUtils.getGSONInstance().s(packet))
            // With no login listener set, the stanza is logged and otherwise ignored.
            if (loginListener != null) {
                loginListener!!.onUserSessionExists()
            }
        }
    }



    /**
     * Registered for IQs of type set with a block element in urn:xmpp:blocking. The handler runs
     * in async mode and answers with the request itself.
     */
    private val blockIQRequestHandler = object : IQRequestHandler {
        override fun handleIQRequest(iqRequest: IQ): IQ {
            val response = iqRequest as ResponseCarbonBlockUser
            rosterListener?.onBlockContact(false, response.getUserJid())
            return iqRequest

        }

        override fun getMode(): IQRequestHandler.Mode {
            return IQRequestHandler.Mode.async
        }

        override fun getType(): IQ.Type {
            return IQ.Type.set
        }

        override fun getNamespace(): String {
            return "urn:xmpp:blocking"
        }

        override fun getElement(): String {
            return "block"
        }
    }

    /**
     * Same contract as the block handler, but for the unblock element.
     */
    private val unBlockIQRequestHandler = object : IQRequestHandler {
        override fun handleIQRequest(iqRequest: IQ): IQ {
            val response = iqRequest as ResponseCarbonUnblockUser
            rosterListener?.onUnBlockContact(false, response.getUserJid())
            return iqRequest

        }

        override fun getMode(): IQRequestHandler.Mode {
            return IQRequestHandler.Mode.async
        }

        override fun getType(): IQ.Type {
            return IQ.Type.set
        }

        override fun getNamespace(): String {
            return "urn:xmpp:blocking"
        }

        override fun getElement(): String {
            return "unblock"
        }
    }


    /**
     * A null last message id is passed on as an empty string, so the listener always gets a
     * non-null id.
     */
    private fun clearMessages(message: ResponseClearOrDeleteMessage) {
        var lastMsgId = ""
        if (message.getLastMessageId() != null) {
            lastMsgId =  message.getLastMessageId()
        }
        // messageListener must be set before clear events arrive, or this throws.
        messageListener!!.onMessagesCleared(message.getRemoveMessageUser(), lastMsgId, message.getIsFavourite())
    }

    /**
     * Reads getLastMsgId, not getLastMessageId like the clear and recent-chat paths, and passes an
     * empty string when it is null.
     */
    private fun deleteMessage(message: ResponseClearOrDeleteMessage) {
        var lastMsgId = ""
        if (message.getLastMsgId() != null) {
            lastMsgId =  message.getLastMsgId()
        }
        messageListener!!.onMessagesDeleted(message.getMessageIds(), lastMsgId)
    }

    private fun deleteRecentChat(message: ResponseClearOrDeleteMessage) {
        var lastMsgId = ""
        if (message.getLastMessageId() != null) {
            lastMsgId =  message.getLastMessageId()
        }
        messageListener!!.onRecentChatDeleted(message.getRemoveMessageUser(), lastMsgId)
    }

    // Six random digits followed by the current time in milliseconds
    private fun getRandomStanzaId(): String {
        // nextInt(900000) gives 0..899999, so adding 100000 keeps the prefix at exactly six digits
        // (100000..999999). For example, 123456 followed by a millisecond value of 42 gives
        // "12345642".
        return (random.nextInt(900000) + 100000).toString() + System.currentTimeMillis()
    }

    private fun handleCallMessages(message: Message) {
        val from = message.getFrom()
        val to = message.getTo()
        Log.d("AVCALLS", "processStanza: from $from to: $to")
        // The message must carry a mediacall extension in urn:xmpp:call, or the cast throws.
        val groupCallExtension = message.getExtensionElement("mediacall", "urn:xmpp:call") as GroupCallExtension
        val callStatus = groupCallExtension.callStatus
        // CALLING is always passed on. ENDED and INVITEUSERS are passed on only when from and to
        // are not the same object.
        if ((callStatus == "CALLING")
                || ((callStatus == "ENDED") && (from !== to))) {
            if (groupCallListener != null) {
                // Passes true here and false in handleCarbonCallMessages, so the listener can tell
                // a direct call message from a carbon copy.
                groupCallListener!!.onCallMessageReceived(
                        groupCallExtension.roomId,
                        FlyUtils.returnEmptyStringIfNull(groupCallExtension.groupId),
                        groupCallExtension.callMode, groupCallExtension.callTime,
                        groupCallExtension.callType, groupCallExtension.callStatus,
                        groupCallExtension.sessionStatus,
                        XmppUtils.getJidWithoutResource(message.from.toString()), true,
                        groupCallExtension.users as java.util.ArrayList<String?>, groupCallExtension.inviteUsers, groupCallExtension.callerName?:"",
                        groupCallExtension.callMetaData)
            }
        } else if ((callStatus == "INVITEUSERS") && (from !== to)) {
            if (groupCallListener != null) {
                groupCallListener!!.onCallInviteMessageReceived(
                        groupCallExtension.roomId,
                        FlyUtils.returnEmptyStringIfNull(groupCallExtension.groupId),
                        groupCallExtension.callMode, groupCallExtension.callTime,
                        groupCallExtension.callType, groupCallExtension.callStatus,
                        groupCallExtension.sessionStatus,
                        XmppUtils.getJidWithoutResource(message.from.toString()), true,
                        groupCallExtension.users as java.util.ArrayList<String?>, groupCallExtension.inviteUsers, groupCallExtension.callMetaData)
            }
        } else {
            LogMessage.e("CALLS","Unknown call status received: $callStatus")
        }
    }

    private fun handleCarbonCallMessages( message: Message) {
        Log.d("AVCALLS", "forwardedMessage: else :processStanza: group call received  MEDIA_CALL")
        val groupCallExtension = message.getExtensionElement("mediacall", "urn:xmpp:call") as GroupCallExtension
        if (groupCallListener != null) {
            groupCallListener!!.onCallMessageReceived(
                groupCallExtension.roomId, groupCallExtension.groupId,
                groupCallExtension.callMode, groupCallExtension.callTime,
                groupCallExtension.callType, groupCallExtension.callStatus,
                groupCallExtension.sessionStatus,
                XmppUtils.getJidWithoutResource(message.from.toString()), false,
                groupCallExtension.users as java.util.ArrayList<String?>, groupCallExtension.inviteUsers, groupCallExtension.callerName?:"", groupCallExtension.callMetaData
            )
        }
    }

    internal fun handleCarbonCopyMessages(timeStampExtension: ExtensionElement?, stanza: Stanza,
                                          message: Message, connection: XMPPTCPConnection, delayInformationElement: ExtensionElement) {
        val forwardedMessage: Message
        // A non-null timestamp marks a received carbon; otherwise the carbon is treated as sent.
        // Either way the stanza must carry a urn:xmpp:carbons:2 extension of the matching class,
        // or the cast throws.
        if (timeStampExtension != null) {
            val forwardedExtension = stanza.getExtension("urn:xmpp:carbons:2") as ResponseCarbonReceived
            val forwarded = forwardedExtension.forwarded
            forwardedMessage = forwarded.forwardedStanza as Message
        } else {
            val forwardedExtension = stanza.getExtension("urn:xmpp:carbons:2") as ResponseCarbonSent
            val forwarded = forwardedExtension.forwarded
            forwardedMessage = forwarded.forwardedStanza as Message
        }

        // Error messages are dropped. Normal-type messages go only to the headline handler.
        // Headline messages pass on composing state and then fall through to the checks below.
        if (message.type == Message.Type.error) {
            return
        } else if (message.type == Message.Type.normal) {
            handleHeadLineMessage(forwardedMessage, connection)
            return
        } else if (message.type == Message.Type.headline) {
            val pair = isComposingOrGone(message)
            handleGroupComposingMessage(pair.first, pair.second, stanza)
        }
        // A body means a chat message. Only body-less messages are checked for delivery receipts.
        if (forwardedMessage.body != null) {
            handleCarbonMessageReceived(delayInformationElement, forwardedMessage)
        } else if (forwardedMessage.getExtension("urn:xmpp:receipts") != null) {
            handleCarbonMessageReceipts(forwardedMessage, message, connection, stanza)
        }

        val callContentElement = forwardedMessage.getExtensionElement("call", "urn:xmpp:call")

        if (callContentElement != null) {

            LogMessage.v(TAG, "XMPP carbon copy call message received")

            val callContentExtension = forwardedMessage.getExtensionElement("call", "urn:xmpp:call") as CallContentExtension
            val from = XmppUtils.getJidWithoutResource(forwardedMessage.from.toString())
            val to = XmppUtils.getJidWithoutResource(forwardedMessage.to.toString())


            // Both JIDs are compared without their resource, so a call addressed from the user's
            // own account to itself raises no onCall.
            if (from != to) {
                // callListener must be set before any carbon call message arrives, or this throws.
                callListener!!.onCall(XmppUtils.getJidWithoutResource(forwardedMessage.from.toString()), callContentExtension.socketId, callContentExtension.callId, callContentExtension.callType, callContentExtension.callStatus, callContentExtension.callerDevice, false)
            }

        } else if (forwardedMessage.getExtensionElement("mediacall", "urn:xmpp:call") != null) {
            handleCarbonCallMessages(message)
        } else if (forwardedMessage.getExtensionElement("user_deleted", "jabber:iq:user_activities") != null) {
            val deletedUser = message.getExtensionElement("user_deleted", "jabber:iq:user_activities") as ResponseDeletedUser
            rosterListener!!.onProfileDeleted(deletedUser.user)
        }
    }

    companion object {
        internal const val TAG = "XMPPController"
    }
}

package com.norroria.xmpp

import messagelog.LogMessageHelper
import errorlog.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.TypingStatus
import com.norroria.flydatabase.FlyDatabaseManager
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.NamedElement
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import com.norroria.xmpp.call.CallContentExtension
import com.norroria.xmpp.call.CallListener
import com.norroria.xmpp.chat.iqresponse.ResponseAdminBlockedStatus
import com.norroria.xmpp.chat.iqresponse.ResponseArchiveUnArchive
import com.norroria.xmpp.chat.iqresponse.ResponseArchivedSettings
import com.norroria.xmpp.chat.iqresponse.ResponseBlockUnblock
import com.norroria.xmpp.chat.iqresponse.ResponseBusySettings
import com.norroria.xmpp.chat.iqresponse.ResponseDelete
import com.norroria.xmpp.chat.iqresponse.ResponseDeletedUser
import com.norroria.xmpp.chat.iqresponse.ResponseFavourite
import com.norroria.xmpp.chat.iqresponse.ResponseIQAcknowledge
import com.norroria.xmpp.chat.iqresponse.ResponseIqDelivered
import com.norroria.xmpp.chat.iqresponse.ResponseIqSeen
import com.norroria.xmpp.chat.iqresponse.ResponseLogOut
import com.norroria.xmpp.chat.iqresponse.ResponseMuteDetails
import com.norroria.xmpp.chat.iqresponse.ResponseRecall
import com.norroria.xmpp.chat.iqresponse.ResponseTimeStamp
import com.norroria.xmpp.chat.iqresponse.ResponseUpdateUnreadCount
import com.norroria.xmpp.chat.listener.GroupListener
import com.norroria.xmpp.chat.listener.MessageListener
import com.norroria.xmpp.chat.listener.RosterCallbackListener
import com.norroria.xmpp.chat.listener.TypingStatusListener
import com.norroria.xmpp.chat.utils.XmppUtils
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.NodeList
import org.xml.sax.InputSource

/**
 * Routes incoming XMPP messages to the registered listeners based on message type and extension
 * elements.
 */
internal class XMPPController : IXMPPController {

    private var messageListener: MessageListener? = null
    private var groupListener: GroupListener? = null
    private var callListener: CallListener? = null
    private var typingStatusListener: TypingStatusListener? = null
    private var rosterListener: RosterCallbackListener? = null
    /**
     * Work launched here runs on the Default dispatcher, off the caller's thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    companion object {

        internal val TAG = XMPPController::class.java.simpleName
    }

    /**
     * A registration failure is logged and not propagated, so connection setup carries on without
     * this handler.
     */
    private fun setUpCarbonUnBlockHandler(connection: XMPPTCPConnection) {
        try {
            connection.registerIQRequestHandler(unBlockIQRequestHandler)
        } catch (e: Exception) {
            CallLogger.callTestingLog("#block while unblock setUpCarbonUnBlockHandler  exception->$e")
        }
    }

    /**
     * As with the unblock handler, a failure is only logged.
     */
    private fun setUpCarbonBlockHandler(connection: XMPPTCPConnection) {

        try {
            connection.registerIQRequestHandler(blockIQRequestHandler)
        } catch (e: Exception) {
            CallLogger.callTestingLog("#block while block setUpCarbonBlockHandler  exception->$e")
        }
    }

    private fun messageProcessingQueue(connection: XMPPTCPConnection) {
        try {
            // The try covers only starting the coroutine. An exception thrown inside
            // processMessageQueue is not caught here.
            coroutineScope.launch {
                processMessageQueue(connection)
            }
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }


    fun handleMessages(
        message: Message,
        connection: XMPPTCPConnection,
        stanza: Stanza
    ) {
        when {
            // Error stanzas are dropped without notifying any listener.
            message.type == Message.Type.error -> {
                return
            }
            // Normal-type messages go only to the headline handler and skip the typing and
            // extension dispatch below.
            message.type == Message.Type.normal -> {
                handleHeadLineMessage(message, connection)
                return
            }
        }

        val  (isComposing,composingName) = message.isComposingOrGone()
        val messageBody = message.body
        // Headline messages still fall through to the dispatch below after the group typing check.
        if (message.type == Message.Type.headline) {
            handleGroupComposingMessage(isComposing,composingName,stanza)
        }
        when {
            message.getExtensionElement(
                "call",
                "urn:xmpp:call"
            ) != null -> {
                LogMessage.v(TAG, "call")
                val call =
                    message.getExtensionElement(
                        "call",
                        "urn:xmpp:call"
                    ) as CallContentExtension
                // This listener must be set before call messages arrive; the non-null assertion
                // throws otherwise.
                callListener!!.onCall(
                    XmppUtils.getJidWithoutResource(message.from.toString()),
                    call.socketId,
                    call.callId,
                    call.callType,
                    call.callStatus,
                    call.callerDevice,
                    true
                )
            }
            message.getExtensionElement(
                "mediacall",
                "urn:xmpp:call"
            ) != null -> {
                handleCallMessages(message)
            }
            messageBody != null -> {
                messageListener?.onMessageReceived(message)
                LogMessageHelper.log(
                    "message received: ",
                    messageBody,
                    TAG
                )
            }
            message.getExtension("urn:xmpp:receipts") != null -> {
                handleMessageReceipts(connection, stanza, message)
            }
            // Headline composing was already sent to the group typing path above, so only
            // one-to-one typing is reported here. composingName is never null when isComposing is
            // true, so the assertion holds.
            isComposing && message.type != Message.Type.headline -> {
                // The bare JID is used, so typing from any of the peer's sessions maps to the same
                // chat.
                val from = XmppUtils.getJidWithoutResource(message.from.toString() ?: "")
                typingStatusListener?.onChatTypingStatus(from, TypingStatus.fromString(composingName!!))
            }
            message.getExtension("urn:xmpp:register_update") != null -> {
                val from = XmppUtils.getJidWithoutResource(message.from.toString())
                messageListener!!.onNotifyUserRegister(from)
            }
            message.getExtensionElement(
                "user_deleted",
                "jabber:iq:user_activities"
            ) != null -> {
                val deletedUser =
                    message.getExtensionElement(
                        "user_deleted",
                        "jabber:iq:user_activities"
                    )
                // A deleted-user extension is forwarded only when present. The element is expected
                // to be a ResponseDeletedUser.
                if (deletedUser != null) {
                    rosterListener!!.onProfileDeleted(
                        (deletedUser as ResponseDeletedUser).user
                    )
                }
            }
        }

    }
    private fun handleMessageActionReceipts(
        elementName: String?,
        message: Message,
        connection: XMPPTCPConnection
    ) {

        when (elementName) {
            "clear_message" -> {
                // The second argument is true only when the clear came from a different resource
                // than this connection, that is, from another session of the same account.
                handleClearMessageReceipts(message,message.from.resourceOrEmpty.toString() != connection.user.resourceOrEmpty.toString())
            }
            "delivered" -> {
                LogMessage.v(
                    TAG,
                    " #messagedelivery  handleMessageActionReceipts called#-->"
                )
                // The delivered branch expects both the timestamp and the delivered extension. The
                // casts assume the registered parsers produced these types.
                val extensionElement =
                    message.getExtensionElement(
                        "timestamp",
                        "urn:xmpp:messagetime"
                    ) as ResponseTimeStamp
                val deliveredElement =
                    message.getExtensionElement(
                        "delivered",
                        "urn:xmpp:receipts"
                    ) as ResponseIqDelivered
                LogMessage.v(
                    TAG,
                    " #messagedelivery  handleMessageActionReceipts # message id-->${deliveredElement.id}"
                )
                messageListener!!.onMsgDeliveryReceived(
                    XmppUtils.getJidWithoutResource(message.from.toString()),
                    deliveredElement.id, extensionElement.timeStamp, message.stanzaId
                )
            }
            "seen" -> {
                // As with delivered, this branch needs both the timestamp and the seen extension.
                val extensionElement =
                    message.getExtensionElement(
                        "timestamp",
                        "urn:xmpp:messagetime"
                    ) as ResponseTimeStamp
                val seenElement =
                    message.getExtensionElement(
                        "seen",
                        "urn:xmpp:receipts"
                    ) as ResponseIqSeen
                val messageStatus = FlyDatabaseManager.MESSAGE.getMessage(seenElement.id)
                // Our own other session sent this receipt when the message is unknown or was
                // received rather than sent here, and the sender's bare JID equals ours. It is
                // then reported against the "to" JID, the chat peer. Any other seen receipt means
                // the peer has seen our message. If the connection has no user yet, the stored JID
                // stands in for it.
                when {
                    // Seen receipts sent by the user's own other session for a received message
                    (messageStatus == null || !messageStatus.isSender) &&
                            XmppUtils.getJidWithoutResource(message.from.toString()) == XmppUtils.getJidWithoutResource(connection.user?.toString() ?: Prefs.getUserJID()) ->
                        messageListener!!.onMsgSeenOnWeb(
                            XmppUtils.getJidWithoutResource(message.to.toString()),
                            seenElement.id, extensionElement.timeStamp
                        )
                    else -> messageListener!!.onMsgSeenReceived(
                        XmppUtils.getJidWithoutResource(message.from.toString()),
                        seenElement.id, extensionElement.timeStamp, message.stanzaId
                    )

                }
            }
            "mute" -> {
                updateMuteStatus(message)
            }
            "acknowledge" -> {
                val acknowledgeElement =
                    message.getExtensionElement(
                        "acknowledge", "urn:xmpp:receipts"
                    ) as ResponseIQAcknowledge
                // The sender is passed as the full JID, and the chat type is always "chat" here.
                messageListener!!.onMsgAcknowledgementReceived(
                    acknowledgeElement.id,
                    acknowledgeElement.type,
                    acknowledgeElement.sendTo,
                    message.from.toString(),
                    "chat"
                )
            }
            "favourite" -> {
                // Favourite, recall, logout and the other optional receipts are forwarded only
                // when the extension parses as non-null.
                val favouriteResponse = message.getExtensionElement("favourite", "urn:xmpp:receipts")
                if(favouriteResponse != null){
                    val response = favouriteResponse as ResponseFavourite
                    messageListener!!.onSetOrUpdateFavouriteMessage(
                        XmppUtils.getJidWithoutResource(message.from.toString()),
                        response.messageId,
                        response.favouriteType
                    )
                }
            }
            "recall" -> {
                val recall = message.getExtensionElement(
                    "recall",
                    "urn:xmpp:receipts"
                )
                if(recall != null){
                    val response = recall as ResponseRecall
                    messageListener!!.onMsgRecall(
                        XmppUtils.getJidWithoutResource(message.from.toString()),
                        response.messageId
                    )
                }
            }

            "channel_status" -> {
                updateChannelStatus(message)
            }

            else -> {
                LogMessage.e(TAG, "Unknown element name: $elementName")
            }
        }
    }

    private fun handleMessageReceipts(
        connection: XMPPTCPConnection,
        stanza: Stanza,
        message: Message
    ) {
        // The element name of the receipts extension picks the branch. Names not handled here fall
        // through to handleMessageActionReceipts, which logs any name it also does not know.
        val elementName = message.getExtension("urn:xmpp:receipts").elementName
        when (elementName) {
            "userblocked" -> {
                val blockedUser =
                    stanza.getExtensionElement(
                        "userblocked",
                        "urn:xmpp:receipts"
                    ) as ResponseBlockUnblock
                messageListener!!.onUserBlockedOrUnblocked(
                    blockedUser.blockedUser,
                    blockedUser.blockType
                )
            }
            "logout" -> {
                LogMessage.v(
                    TAG,
                    "Inside ConstantElements.LOGOUT"
                )
                val responseLogOut =
                    message.getExtensionElement(
                        "logout",
                        "urn:xmpp:receipts"
                    )
                if (responseLogOut != null) {
                    val logOut =
                        responseLogOut as ResponseLogOut
                    messageListener!!.onLogOutCalled(
                        logOut.socketIds, message.to.toString()
                    )
                }
            }
            "update_unread_count" -> {
                val responseUpdateUnreadCount =
                    message.getExtensionElement(
                        "update_unread_count",
                        "urn:xmpp:receipts"
                    )
                if(responseUpdateUnreadCount != null){
                    val response = responseUpdateUnreadCount as ResponseUpdateUnreadCount
                    messageListener!!.onClearUnseenMessage(response.jid)
                }

            }
            "archive" -> {
                var archiveUnArchiveResponse =
                    message.getExtensionElement(
                        "archive",
                        "urn:xmpp:receipts"
                    )
                if (archiveUnArchiveResponse != null) {
                    // Reassigning the var smart-casts it, so the typed fields can be read below.
                    archiveUnArchiveResponse = archiveUnArchiveResponse as ResponseArchiveUnArchive
                    messageListener!!.onArchiveOrUnArchiveChat(
                        archiveUnArchiveResponse.userJid,
                        archiveUnArchiveResponse.status,
                        archiveUnArchiveResponse.type
                    )
                }
            }
            "admin_block" -> {
                var adminBlockedStatusResponse =
                    message.getExtensionElement(
                        "admin_block",
                        "urn:xmpp:receipts"
                    )
                if (adminBlockedStatusResponse != null) {
                    adminBlockedStatusResponse = adminBlockedStatusResponse as ResponseAdminBlockedStatus
                    messageListener!!.onAdminBlockedStatus(
                        adminBlockedStatusResponse.adminBlockedStatus,
                        adminBlockedStatusResponse.adminBlockedJid,
                        adminBlockedStatusResponse.type
                    )
                }
            }
            "busy" -> {
                var busySettingsStatusResponse =
                    message.getExtensionElement(
                        "busy",
                        "urn:xmpp:receipts"
                    )
                if (busySettingsStatusResponse != null) {
                    busySettingsStatusResponse = busySettingsStatusResponse as ResponseBusySettings
                    messageListener!!.onBusySettings(
                        busySettingsStatusResponse.status,
                        busySettingsStatusResponse.type,
                        busySettingsStatusResponse.busyMessage
                    )
                }
            }
            "groupdelete" -> {
                // handle GROUP_DELETE
                val deleteResponse =
                    message.getExtensionElement(
                        "groupdelete",
                        "urn:xmpp:receipts"
                    ) as ResponseDelete
                // Unlike the other receipts, this one uses the stanza id and a nullable group
                // listener call, so no event is sent if no group listener is set.
                groupListener?.onUserDeleteGroup(
                    message.stanzaId,
                    deleteResponse.groupId
                )
            }
            "user_settings" -> {
                var archivedSettingsResponse =
                    message.getExtensionElement(
                        "user_settings",
                        "urn:xmpp:receipts"
                    )
                if (archivedSettingsResponse != null) {
                    archivedSettingsResponse = archivedSettingsResponse as ResponseArchivedSettings
                    messageListener!!.onArchivedSettings(
                        archivedSettingsResponse.status,
                        archivedSettingsResponse.type
                    )
                }
            }
            else -> {
                handleMessageActionReceipts(elementName, message,connection)
            }
        }
    }
    private fun handleMuteAction(
        elementName: String?,
        message: Message
    ) {
        when (elementName) {
            "mute" -> {
                // Any failure while reading the mute receipt is logged, so one bad mute stanza
                // does not stop processing.
                try {
                    val timeStampElement = message.getExtensionElement(
                        "timestamp",
                        "urn:xmpp:messagetime"
                    ) as ResponseTimeStamp
                    var muteResponse: NamedElement? =
                        message.getExtensionElement(
                            "mute",
                            "urn:xmpp:receipts"
                        )
                    if (muteResponse != null) {
                        muteResponse = muteResponse as ResponseMuteDetails
                        // The last argument is always true on this path.
                        messageListener!!.onMuteStatusReceived(
                            muteResponse,
                            timeStampElement.timeStamp,
                            message.stanzaId,
                            true
                        )
                    }
                }catch (e : Exception){
                    (ErrorLogger.logError("#updateMuteStatus exception ", e,
                        " #muteStatus "))
                }
            }
        }
    }
    /**
     * Returns the first extension named as a composing or gone status, with that name. With no
     * such extension it returns (false, null).
     */
    private fun Message.isComposingOrGone(): Pair<Boolean, String?> {
        val namedElement = this.extensions.firstOrNull {
            it.elementName == TypingStatus.COMPOSING.s ||
                    it.elementName == TypingStatus.GONE.s
        }
        return namedElement?.let {
            Pair(true, it.elementName)
        } ?: Pair(false, null)
    }

    /**
     * Serialises the stanza back to XML and parses it with DOM to read the "type" and "group_id"
     * attributes of the first element with the given name. DOM getAttribute returns an empty
     * string for an absent attribute. The sender is passed as the full JID, resource included.
     * Parse failures are logged and not rethrown.
     */
    private fun parseGroupComposingMessage(stanza: Stanza, elementName: String? = null) {
        try {
            val stanzaXml = stanza.toXML().toString()
            val inputSource = InputSource(StringReader(stanzaXml))

            val dbFactory = DocumentBuilderFactory.newInstance()
            val dBuilder = dbFactory.newDocumentBuilder()
            val doc: Document = dBuilder.parse(inputSource)

            // With no matching element, no group typing event is sent.
            val nodeList: NodeList = doc.getElementsByTagName(elementName)
            if (nodeList.length > 0) {
                val element = nodeList.item(0) as Element
                val type = element.getAttribute("type")
                val groupId = element.getAttribute("group_id")
                typingStatusListener?.onGroupTypingStatus(groupId, stanza.from.toString(), TypingStatus.fromString(type))
            } else {
                LogMessage.d(TAG, "No 'composing or gone' element found in the stanza.")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogMessage.e(TAG, "Error parsing composing message: ${e.message}")
        }
    }

}

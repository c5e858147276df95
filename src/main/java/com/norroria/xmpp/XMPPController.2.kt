package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import com.norroria.xmpp.chat.ChatContentExtension
import com.norroria.xmpp.chat.GroupMixExtension
import com.norroria.xmpp.chat.iqresponse.ResponseAddParticipant
import com.norroria.xmpp.chat.iqresponse.ResponseAdminBlockedStatus
import com.norroria.xmpp.chat.iqresponse.ResponseArchiveUnArchive
import com.norroria.xmpp.chat.iqresponse.ResponseArchivedSettings
import com.norroria.xmpp.chat.iqresponse.ResponseBlockUnblock
import com.norroria.xmpp.chat.iqresponse.ResponseClearOrDeleteMessage
import com.norroria.xmpp.chat.iqresponse.ResponseFavourite
import com.norroria.xmpp.chat.iqresponse.ResponseIqDelivered
import com.norroria.xmpp.chat.iqresponse.ResponseIqSeen
import com.norroria.xmpp.chat.iqresponse.ResponseRecall
import com.norroria.xmpp.chat.iqresponse.ResponseTimeStamp
import com.norroria.xmpp.chat.iqresponse.ResponseUpdateUnreadCount
import com.norroria.xmpp.chat.listener.GroupListener
import com.norroria.xmpp.chat.listener.MessageListener
import com.norroria.xmpp.chat.utils.XmppUtils
import logging.ErrorLogger

class XMPPController : IXMPPController {

    companion object{
        internal val TAG = XMPPController::class.java.simpleName
    }

    private var groupListener: GroupListener? = null
    /**
     * Most handlers dereference this with !!, so it must be set before any receipt or carbon is
     * dispatched, or the handler throws NullPointerException.
     */
    private var messageListener: MessageListener? = null

    /**
     * Any action not listed, including null, is passed to handleMuteAction, so new action names
     * must be added above the else branch.
     */
    private fun handleCarbonMessageActionReceipts(action: String?, message: Message, connection: XMPPTCPConnection, messageReceipts: Message) {
        when (action) {
            "delivered" -> handleDeliveredReceived(message, connection, messageReceipts)
            "seen" -> handleSeenReceived(message, connection, messageReceipts)
            "recall" -> handleRecalledReceived(message, messageReceipts)
            "favourite" -> handleFavouriteReceived(message, messageReceipts)
            "clear_message" -> handleClearMessageReceipts(messageReceipts, true)
            else -> handleMuteAction(action, messageReceipts)
        }
    }

    /**
     * Dispatches on the element name of the first extension in the receipts namespace. Only these
     * five names are handled here; every other name is treated as a message action.
     */
    private fun handleCarbonMessageReceipts(messageReceipts: Message, message: Message, connection: XMPPTCPConnection, carbonMessage: Stanza) {
        val extension = messageReceipts.getExtension("urn:xmpp:receipts")
        when(extension.elementName) {
            "update_unread_count" -> handleUnreadMessageReceived(messageReceipts)
            "archive" -> handleArchivedStatus(messageReceipts)
            "userblocked" -> handleBlockedUserReceived(carbonMessage)
            "admin_block" -> handleAdminBlockedUserReceived(messageReceipts)
            "user_settings" -> handleUserSettingsReceived(messageReceipts)
            else -> handleCarbonMessageActionReceipts(extension.elementName, message, connection, messageReceipts)
        }
    }

    private fun handleUserSettingsReceived(messageReceipts: Message) {
        val settingStatus = messageReceipts.getExtensionElement("user_settings", "urn:xmpp:receipts")
        if (settingStatus != null) {
            messageListener!!.onArchivedSettings((settingStatus as ResponseArchivedSettings).status, settingStatus.type)
        }
    }

    private fun handleAdminBlockedUserReceived(messageReceipts: Message) {
        val blockedUser = messageReceipts.getExtensionElement("admin_block", "urn:xmpp:receipts")
        if (blockedUser != null) {
            messageListener!!.onAdminBlockedStatus((blockedUser as ResponseAdminBlockedStatus).adminBlockedStatus, blockedUser.adminBlockedJid, blockedUser.type)
        }
    }

    private fun handleClearMessageReceipts(messageReceipts: Message, isCarbon: Boolean) {
        val clearMessageResponse = messageReceipts.getExtensionElement("clear_message", "urn:xmpp:receipts") as ResponseClearOrDeleteMessage
        val timeStamp = messageReceipts.getExtensionElement("timestamp", "urn:xmpp:messagetime") as ResponseTimeStamp?
        val time = timeStamp?.timeStamp

        // Call-log deletions share this element and are handled first, so none of the message
        // branches below run for them.
        if (clearMessageResponse.type == "calllog"){
            messageListener!!.onDeleteCallLog(clearMessageResponse.status, clearMessageResponse.callLogIds)
            return
        }

        if (clearMessageResponse.type == "clear_message") {
            // deletetype "1" clears the messages and "0" removes the recent chat. Any other value
            // does nothing.
            if (clearMessageResponse.deletetype == "1") {
                clearMessages(clearMessageResponse)
            } else if (clearMessageResponse.deletetype == "0") {
                deleteRecentChat(clearMessageResponse)
            }
            return
        }
         if (clearMessageResponse.type == "delete_message") {
            deleteMessage(clearMessageResponse)
        }
        else if (clearMessageResponse.type == "clear_all") {
            // For clear_all, only "1" clears messages. Every other deletetype deletes all
            // conversations.
            if (clearMessageResponse.deletetype == "1")
                messageListener!!.onAllMessagesCleared()
            else
                messageListener!!.onDeleteAllConversation()
        }

    }

    private fun handleFavouriteReceived(message: Message, messageReceipts: Message) {
        val favouriteResponse = messageReceipts.getExtensionElement("favourite", "urn:xmpp:receipts")
        if (favouriteResponse != null) {
            messageListener!!.onSetOrUpdateFavouriteMessage(XmppUtils.getJidWithoutResource(message.from.toString()), (favouriteResponse as ResponseFavourite).messageId, favouriteResponse.favouriteType)
        }
    }

    private fun handleRecalledReceived(message: Message, messageReceipts: Message) {
        val recalledMessage = messageReceipts.getExtensionElement("recall", "urn:xmpp:receipts")
        if (recalledMessage != null) {
            messageListener!!.onMsgRecall(XmppUtils.getJidWithoutResource(message.from.toString()), (recalledMessage as ResponseRecall).messageId)
        }
    }

    private fun handleSeenReceived(message: Message, connection: XMPPTCPConnection, messageReceipts: Message) {
        val timeStampElement = messageReceipts.getExtensionElement("timestamp", "urn:xmpp:messagetime")
        // A seen receipt may have no timestamp, so null is forwarded to the listeners.
        val timeStamp = timeStampElement?.let { (it as ResponseTimeStamp).timeStamp }
        val seen = messageReceipts.getExtensionElement("seen", "urn:xmpp:receipts") as ResponseIqSeen
        // The seen callback fires only when the carrier message has a stanza id, which is passed
        // along as the last argument.
        message.stanzaId?.let {
            messageListener!!.onMsgSeenReceived(XmppUtils.getJidWithoutResource(messageReceipts.from.toString()),
                    seen.id, timeStamp, it)
        }

        // When the carrier message comes from this user's own bare JID, this user read the message
        // on another session. The chat partner is then taken from the receipt's "to".
        val messagefrom = XmppUtils.getJidWithoutResource(message.from.toString())
        // connection.user can be null before the session is bound, so the stored user JID from
        // Prefs is used as the fallback identity.
        val jidFrom = XmppUtils.getJidWithoutResource(connection.user?.toString() ?: Prefs.getUserJID())
        if (messagefrom == jidFrom) {
            messageListener!!.onMsgSeenOnWeb(XmppUtils.getJidWithoutResource(messageReceipts.to.toString()), seen.id, timeStamp)
        }
    }

    private fun handleDeliveredReceived(message: Message, connection: XMPPTCPConnection, messageReceipts: Message) {
        // Unlike the seen path, the timestamp here is cast as non-null, so a delivered receipt is
        // treated as always carrying one.
        val timeStampElement = messageReceipts.getExtensionElement("timestamp", "urn:xmpp:messagetime") as ResponseTimeStamp
        val timeStamp = timeStampElement.timeStamp
        val delivered = messageReceipts.getExtensionElement("delivered", "urn:xmpp:receipts") as ResponseIqDelivered
        message.stanzaId?.let {
            messageListener!!.onMsgDeliveryReceived(XmppUtils.getJidWithoutResource(messageReceipts.from.toString()),
                    delivered.id, timeStamp, it)
        }

        val messagefrom = XmppUtils.getJidWithoutResource(message.from.toString())
        val jidFrom = XmppUtils.getJidWithoutResource(connection.user?.toString() ?: Prefs.getUserJID())
        if (messagefrom == jidFrom) {
            messageListener!!.onMsgDeliveryOnWeb(XmppUtils.getJidWithoutResource(messageReceipts.from.toString()), delivered.id, timeStamp)
        }
    }

    private fun handleUnreadMessageReceived(messageReceipts: Message) {
        val clearOrDeleteMessage = messageReceipts.getExtensionElement("update_unread_count", "urn:xmpp:receipts")
        if (clearOrDeleteMessage != null) {
            messageListener!!.onClearUnseenMessage((clearOrDeleteMessage as ResponseUpdateUnreadCount).jid)
        }
    }

    private fun handleArchivedStatus(messageReceipts: Message) {
        val archivedMessage = messageReceipts.getExtensionElement("archive", "urn:xmpp:receipts")
        if (archivedMessage != null) {
            messageListener!!.onArchiveOrUnArchiveChat((archivedMessage as ResponseArchiveUnArchive).userJid, archivedMessage.status, archivedMessage.type)
        }
    }

    /**
     * Reads the extension from the carbon stanza itself, not from the forwarded receipts message.
     */
    private fun handleBlockedUserReceived(carbonMessage: Stanza) {
        val blockedUser = carbonMessage.getExtensionElement("userblocked", "urn:xmpp:receipts") as ResponseBlockUnblock
        messageListener!!.onUserBlockedOrUnblocked(blockedUser.blockedUser, blockedUser.blockType)
    }

    /**
     * A non-null sent element marks a copy of a message this user sent from another session.
     * Broadcast ids are read from the content extension when it is present, otherwise they are
     * null.
     */
    private fun handleCarbonMessageReceived(sentElement: ExtensionElement?, message: Message) {
        if (sentElement != null) {
            val chatContentExtension = message.getExtension("urn:xmpp:content") as ChatContentExtension?
            messageListener!!.onCarbonMessageReceived(message, true, chatContentExtension?.broadcastMsgId, chatContentExtension?.broadcastId)
        } else {
            messageListener!!.onCarbonMessageReceived(message, false, null, null)
        }
    }

    /**
     * Exceptions are logged, never rethrown. This includes the NullPointerException from jid!!
     * when a typing status arrives without a jid.
     */
    private fun handleGroupComposingMessage(isTypingStatus: Boolean, jid: String?, stanza: Stanza) {
        try {
            if (isTypingStatus) {
                parseGroupComposingMessage(stanza, jid!!)
            } else {
                LogMessage.d(TAG, "not a typing status element->")
            }
        } catch (e: Exception) {
            ErrorLogger.log("exception in handleGroupComposingMessage->", e, TAG)
        }
    }

    /**
     * Any status not matched below is reported as participants being added.
     */
    private fun handleGroupStatusMessage(groupExtension: ExtensionElement?, timeStamp: ExtensionElement?, message: Message) {
        val addParticipantResponse = groupExtension as ResponseAddParticipant
        val ts = (timeStamp as ResponseTimeStamp).timeStamp

        if ("group_profile_updated" == addParticipantResponse.status) {
            if (groupListener != null) {
                val contact = addParticipantResponse.contact
                // Overwrites the contact's jid with the group JID taken from the sender.
                contact.jid = message.from.toString()
                groupListener!!.onGroupProfileUpdated(message.stanzaId, message.from.toString(), addParticipantResponse.sentFrom, ts, contact)
            }
        } else if ("remove_participant" == addParticipantResponse.status) {
            if (groupListener != null) {
                groupListener!!.onGroupRemoveUser(message.stanzaId, message.from.toString(), addParticipantResponse.participants,
                        ts, XmppUtils.getJidWithoutResource(addParticipantResponse.sentFrom), addParticipantResponse.adminUser)
            }
        } else if ("new_admin_added" == addParticipantResponse.status) {
            if (groupListener != null) {
                // Only the first participant is reported, so the list must be non-empty for admin
                // changes.
                groupListener!!.onGroupNewAdmin(message.stanzaId, message.from.toString(), addParticipantResponse.sentFrom,
                        addParticipantResponse.participants[0], ts)
            }
        } else if ("remove_admin" == addParticipantResponse.status) {
            if (groupListener != null) {
                groupListener!!.onGroupRevokeAdminAccess(message.stanzaId, message.from.toString(), addParticipantResponse.sentFrom,
                        addParticipantResponse.participants[0], ts)
            }
        } else {
            if (groupListener != null) {
                groupListener!!.onGroupNewUser(message.stanzaId, message.from.toString(), addParticipantResponse.participants,
                        ts, XmppUtils.getJidWithoutResource(addParticipantResponse.sentFrom), addParticipantResponse.contact)
            }
        }
    }

    private fun handleHeadLineMessage(message: Message?, connection: XMPPTCPConnection) {
        LogMessage.v(TAG, "group message received: $message")
        try {
            if (message != null) {
                // Both lookups use the MIX namespace. A "mix" element marks a chat message and
                // takes priority. Any other MIX extension is handled as a group status update.
                val groupMsgId = message.getExtensionElement("mix", "urn:xmpp:mix:core:0")
                val groupExtension = message.getExtension("urn:xmpp:mix:core:0")

                val timeStamp = message.getExtension("urn:xmpp:messagetime")
                if (groupMsgId != null) {
                    groupMsgId as GroupMixExtension
                    // Compares the sender JID inside the mix element with this user's bare JID. A
                    // different sender means an ordinary incoming group message.
                    if (messageListener != null && XmppUtils.getJidWithoutResource(connection.user?.toString()
                                    ?: Prefs.getUserJID()) != groupMsgId.jid) {
                        messageListener!!.onGroupMessageReceived((groupMsgId).groupMessageId, groupMsgId.jid, message)
                    }else if(messageListener != null && XmppUtils.getJidWithoutResource(connection.user?.toString()
                                ?: Prefs.getUserJID()) == (groupMsgId).jid){
                        // Own message echoed back from another session of the same user
                        messageListener!!.onCarbonGroupMessageReceived((groupMsgId).groupMessageId, groupMsgId.jid, message)
                        // The user's own group message echoed back is also treated as the server's
                        // acknowledgement. It uses the group's bare JID and the "groupchat" type.
                        messageListener!!.onMsgAcknowledgementReceived((groupMsgId).groupMessageId, "acknowledge", XmppUtils.getJidWithoutResource(message.from.toString()), null, "groupchat")
                    } else {
                        messageListener?.onMsgAcknowledgementReceived((groupMsgId).groupMessageId, "acknowledge", XmppUtils.getJidWithoutResource(message.from.toString()), null, "groupchat")
                    }
                } else if (groupExtension != null) {
                    handleGroupStatusMessage(groupExtension as ExtensionElement, timeStamp as ExtensionElement?, message)
                }
            } else {
                LogMessage.e(TAG, "message seems to be null handleHeadLineMessage!!")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogMessage.e(TAG, "Exception while handling handleHeadLineMessage \n ${e.printStackTrace()}")
        }
    }



}

/*
 * Sits between a Smack TCP connection and the app's listener interfaces, in both directions. A
 * synchronous connection listener puts incoming message stanzas on messageQueue, and a coroutine
 * started in messageProcessingQueue drains them. handleMessages dispatches live messages and
 * handleCarbonCopyMessages unwraps carbon copies, first by message type and then by which
 * extension element is present, ending in callbacks on whichever listener fields the setters have
 * filled. Outgoing requests build IQs or message stanzas and pass them to FlyXMPP, and replies go
 * to anonymous StanzaListeners or named callback classes. addProviders must run before stanzas are
 * parsed, because the handlers cast parsed extensions and IQs to specific response classes; many
 * handlers reach messageListener, rosterListener or callListener through !!, so those must be set
 * before the matching stanzas arrive.
 */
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
import kotlinx.coroutines.Job
import com.norroria.flycommons.Prefs
import com.norroria.xmpp.chat.ChatContentExtension
import com.norroria.xmpp.chat.GroupMixExtension
import com.norroria.xmpp.chat.iqresponse.ResponseAddParticipant
import com.norroria.xmpp.chat.iqresponse.ResponseAdminBlockedStatus
import com.norroria.xmpp.chat.iqresponse.ResponseArchiveUnArchive
import com.norroria.xmpp.chat.iqresponse.ResponseArchivedSettings
import com.norroria.xmpp.chat.iqresponse.ResponseBlockUnblock
import com.norroria.xmpp.chat.iqresponse.ResponseFavourite
import com.norroria.xmpp.chat.iqresponse.ResponseIqDelivered
import com.norroria.xmpp.chat.iqresponse.ResponseIqSeen
import com.norroria.xmpp.chat.iqresponse.ResponseRecall
import com.norroria.xmpp.chat.iqresponse.ResponseTimeStamp
import com.norroria.xmpp.chat.iqresponse.ResponseUpdateUnreadCount
import logging.ErrorLogger
import messagelog.LogMessageHelper
import kotlinx.coroutines.launch
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycommons.TypingStatus
import com.norroria.flydatabase.FlyDatabaseManager
import org.jivesoftware.smack.packet.NamedElement
import com.norroria.xmpp.chat.iqresponse.ResponseBusySettings
import com.norroria.xmpp.chat.iqresponse.ResponseDelete
import com.norroria.xmpp.chat.iqresponse.ResponseIQAcknowledge
import com.norroria.xmpp.chat.iqresponse.ResponseLogOut
import com.norroria.xmpp.chat.iqresponse.ResponseMuteDetails
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.NodeList
import org.xml.sax.InputSource
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.provider.ProviderManager
import com.norroria.xmpp.call.CallProvider
import com.norroria.xmpp.chat.iqresponse.ResponseArchivedChats
import com.norroria.xmpp.chat.iqresponse.ResponseBlockList
import com.norroria.xmpp.chat.iqresponse.ResponseChannelStatus
import com.norroria.xmpp.chat.iqresponse.ResponseIQ
import com.norroria.xmpp.chat.iqs.IQAddParticipants
import com.norroria.xmpp.chat.iqs.IQArchivedChats
import com.norroria.xmpp.chat.iqs.IQArchivedSettingsStatus
import com.norroria.xmpp.chat.iqs.IQBlockContact
import com.norroria.xmpp.chat.iqs.IQBlockList
import com.norroria.xmpp.chat.iqs.IQBroadcast
import com.norroria.xmpp.chat.providers.AcknowledgeProvider
import com.norroria.xmpp.chat.providers.AddGroupOwnerProvider
import com.norroria.xmpp.chat.providers.AdminBlockedStatusProvider
import com.norroria.xmpp.chat.providers.ArchiveUnArchiveProvider
import com.norroria.xmpp.chat.providers.ArchivedChatsProvider
import com.norroria.xmpp.chat.providers.ArchivedSettingsProvider
import com.norroria.xmpp.chat.providers.ArchivedSettingsStatusProvider
import com.norroria.xmpp.chat.providers.BlockListProvider
import com.norroria.xmpp.chat.providers.BlockUnblockMessageProvider
import com.norroria.xmpp.chat.providers.BlockUserProvider
import com.norroria.xmpp.chat.providers.BlockedUserListProvider
import com.norroria.xmpp.chat.providers.BusySettingsProvider
import com.norroria.xmpp.chat.providers.BusySettingsStatusProvider
import com.norroria.xmpp.chat.providers.CarbonReceivedProvider
import com.norroria.xmpp.chat.providers.CarbonSentProvider
import com.norroria.xmpp.chat.providers.ChannelStatusProvider
import com.norroria.xmpp.chat.providers.ChatContentProvider
import com.norroria.xmpp.chat.providers.ClearOrDeleteMessageProvider
import com.norroria.xmpp.chat.providers.DeleteGroupProvider
import com.norroria.xmpp.chat.providers.DeliveredProvider
import com.norroria.xmpp.chat.providers.FavouriteProvider
import com.norroria.xmpp.chat.providers.GetMessageProvider
import com.norroria.xmpp.chat.providers.GetVCardProvider
import com.norroria.xmpp.chat.providers.GroupCallProvider
import com.norroria.xmpp.chat.providers.GroupChatProvider
import com.norroria.xmpp.chat.providers.GroupComposingProvider
import com.norroria.xmpp.chat.providers.GroupMixProvider
import com.norroria.xmpp.chat.providers.LogOutProvider
import com.norroria.xmpp.chat.providers.LoginProvider
import com.norroria.xmpp.chat.providers.MuteStatusProvider
import com.norroria.xmpp.chat.providers.ParticipantsProvider
import com.norroria.xmpp.chat.providers.ProviderBroadcasts
import com.norroria.xmpp.chat.providers.QueryVCardProfilesProvider
import com.norroria.xmpp.chat.providers.RecallProvider
import com.norroria.xmpp.chat.providers.RecentChatListProvider
import com.norroria.xmpp.chat.providers.ResultProvider
import com.norroria.xmpp.chat.providers.RosterProvider
import com.norroria.xmpp.chat.providers.SeenProvider
import com.norroria.xmpp.chat.providers.TimeStampProvider
import com.norroria.xmpp.chat.providers.TopicIdRecentChatListProvider
import com.norroria.xmpp.chat.providers.UnblockUserProvider
import com.norroria.xmpp.chat.providers.UpdateUnreadCountProvider
import com.norroria.xmpp.chat.providers.UserDeletedProvider
import java.util.ArrayList
import com.norroria.R
import com.norroria.flycommons.FlyCommons
import org.jivesoftware.smack.SASLAuthentication
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import com.norroria.xmpp.chat.iqfilter.BlockContactListener
import com.norroria.xmpp.chat.iqfilter.LoginFilter
import com.norroria.xmpp.chat.iqfilter.UnblockContactListener
import com.norroria.xmpp.chat.iqfilter.VcardIQFilter
import com.norroria.xmpp.SendAddParticipantSeenMessageListener as AddParticipantSeenCallback
import com.norroria.xmpp.XMPPControllerAddParticipantsListener as AddParticipantsListener
import com.norroria.xmpp.ArchiveUnArchiveChatStanzaListener as ArchiveUnArchiveChatCallback
import com.norroria.xmpp.XMPPControllerArchivedSettingsStatusListener as ArchivedSettingsStatusListener
import com.norroria.xmpp.ArchivedSettingsStanzaListener as ArchivedSettingsResponseListener
import com.norroria.xmpp.BusySettingsStanzaListener as BusySettingsResponseListener
import com.norroria.xmpp.XMPPControllerBusySettingsStatusListener as BusySettingsStatusListener
import com.norroria.xmpp.SendClearMessageListener as ClearMessageCallback
import com.norroria.xmpp.XMPPControllerCreateGroupListener as CreateGroupListener
import com.norroria.xmpp.SendDeleteGroupListener as DeleteGroupCallback
import com.norroria.xmpp.SendDeleteMessageListener as DeleteMessageCallback
import com.norroria.xmpp.SendDeleteCallLogListener as DeleteCallLogCallback
import com.norroria.xmpp.XMPPControllerExitParticipantFromGroupListener as ExitParticipantFromGroupListener
import com.norroria.xmpp.FavouriteMessageStanzaListener as FavouriteMessageResponseListener
import com.norroria.xmpp.XMPPControllerGetBlockedListListener as GetBlockedListListener
import com.norroria.xmpp.XMPPControllerGetGroupProfileListener as GetGroupProfileListener
import com.norroria.xmpp.XMPPControllerGetGroupRosterListener as GetGroupRosterListener
import com.norroria.xmpp.XMPPControllerGetMessageByListener as GetMessageByListener
import com.norroria.xmpp.GroupCallMessageStanzaListener as GroupCallMessageCallback
import com.norroria.xmpp.GroupRecallStatusStanzaListener as GroupRecallStatusCallback
import com.norroria.xmpp.LastSeenStatusStanzaListener as LastSeenCallback
import com.norroria.xmpp.XMPPControllerLogoutWebUserListener as LogoutWebUserCallback
import com.norroria.xmpp.XMPPControllerMakeAdminListener as MakeAdminCallback
import com.norroria.xmpp.MeetingStatusMessageStanzaListener as MeetingStatusCallback
import com.norroria.xmpp.MessageDeliveredReceiptStanzaListener as MessageDeliveredReceiptCallback
import com.norroria.xmpp.MessageReadReceiptStanzaListener as MessageReadReceiptCallback
import com.norroria.xmpp.SendAcknowledgementForMessageStanzaListener as MessageStanzaAckCallback
import com.norroria.xmpp.SendAckForMuteUnMuteActionListener as MuteUnMuteAckCallback
import com.norroria.xmpp.RecallStatusSingleChatStanzaListener as RecallStatusCallback
import com.norroria.xmpp.XMPPControllerGetRecentChatByTopicIdListener as RecentChatByTopicIdCallback
import com.norroria.xmpp.RemoveParticipantListener as RemoveParticipantCallback
import com.norroria.xmpp.RevokeAdminListener as RevokeAdminCallback
import com.norroria.xmpp.SendClearAllMessagesListener as SendClearAllMessagesCallback
import com.norroria.xmpp.UpdateUnFavouriteAllMessageStanzaListener as UnFavouriteAllMessageResponseListener
import com.norroria.xmpp.UpdateUnFavouriteMessageStanzaListener as UnFavouriteMessageResponseListener
import com.norroria.xmpp.UnBlockContactStanzaListener as UnblockContactResponseListener
import com.norroria.xmpp.chat.iqresponse.ResponseBlockUser
import com.norroria.xmpp.chat.iqresponse.ResponseBlockedList
import com.norroria.xmpp.chat.iqresponse.ResponseIQGroup
import com.norroria.xmpp.chat.iqresponse.ResponseUnblockUser
import com.norroria.xmpp.chat.iqs.IQBlockedUsers
import com.norroria.xmpp.chat.iqs.IQBusySettingsStatus
import com.norroria.xmpp.chat.iqs.IQCreateGroupNew
import com.norroria.xmpp.chat.iqs.IQGetBroadcasts
import com.norroria.xmpp.chat.iqs.IQGetGroupProfile
import com.norroria.xmpp.chat.iqs.IQGetGroups
import com.norroria.xmpp.chat.iqs.IQGetMessage
import com.norroria.xmpp.chat.iqs.IQGetRosterGroups
import com.norroria.xmpp.chat.iqs.IQParticipants
import com.norroria.xmpp.chat.iqs.IQUpdateBroadcasts
import com.norroria.xmpp.chat.iqs.IQWebPassword
import com.norroria.xmpp.chat.models.ConnectionSettings
import com.norroria.xmpp.chat.models.CreateGroupModel
import java.util.Locale
import org.jxmpp.stringprep.XmppStringprepException
import com.google.gson.reflect.TypeToken
import org.jivesoftware.smack.packet.StanzaBuilder
import com.norroria.xmpp.chat.AcknowledgeExtension
import com.norroria.xmpp.chat.iqresponse.ResponseGetRecentChatList
import com.norroria.xmpp.chat.iqresponse.ResponseQueryVCardProfiles
import com.norroria.xmpp.chat.iqs.IQAddParticipantSeenMessage
import com.norroria.xmpp.chat.iqs.IQFetchRecentChatProfiles
import com.norroria.xmpp.chat.models.ArchivedChatsListModel
import com.norroria.xmpp.chat.models.RecentChatProfiles
import com.norroria.xmpp.chat.iqs.IQGetParticipants
import com.norroria.xmpp.chat.iqs.IQGetProfile
import com.norroria.xmpp.chat.iqs.IQGetRecentChatList
import com.norroria.xmpp.chat.iqs.IQGetRecentChatListByTopicId
import com.norroria.xmpp.chat.iqs.IQGetRoster
import com.norroria.xmpp.chat.iqs.IQMessageStanzaAcknowledge
import com.norroria.xmpp.chat.iqs.IQMuteUnMuteAcknowledge
import com.norroria.xmpp.chat.iqs.IQWebLogout
import com.norroria.xmpp.chat.models.Profile
import org.jxmpp.jid.impl.JidCreate
import logging.TagMessageLogger
import com.norroria.FlyExtensions
import com.norroria.flycall.webrtc.api.CallManager
import org.jivesoftware.smack.packet.MessageBuilder
import org.jivesoftware.smackx.chatstates.ChatState
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension
import com.norroria.utils.CallMetaDataUtils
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
import com.norroria.flycommons.models.Contact
import org.jivesoftware.smack.filter.StanzaTypeFilter
import org.jivesoftware.smack.packet.Presence
import com.norroria.xmpp.chat.iqs.IQArchivedSettings
import com.norroria.xmpp.chat.iqs.IQBusySettings
import com.norroria.xmpp.chat.iqs.IQCarbons
import com.norroria.xmpp.chat.iqs.IQFavouriteMessage
import com.norroria.xmpp.chat.iqs.IQSetGroupInfo
import com.norroria.xmpp.chat.iqs.IQUnFavouriteAllMessage
import com.norroria.xmpp.chat.iqs.IQUnFavouriteMessage
import com.norroria.xmpp.chat.iqs.IQUnblockContact
import com.norroria.xmpp.chat.iqs.IQUpdateVCard
import java.io.IOException
import javax.xml.parsers.ParserConfigurationException
import org.xml.sax.SAXException

// Manages XMPP listeners, IQ requests, presence handling and carbon handlers.
/**
 * Routes incoming XMPP messages to the registered listeners based on message type and extension
 * elements.
 *
 * Builds XMPP IQs and stanzas and sends them through FlyXMPP. Parsed responses go to whichever
 * listener is registered. When that listener is null, the result is dropped.
 *
 * This class builds chat, call, receipt and IQ stanzas and hands them to FlyXMPP. Send errors are
 * caught here and either logged or passed to the listener, never rethrown.
 */
class XMPPController : IXMPPController {

    /**
     * Receives chat content, receipt, deletion, archive, busy, mute and settings events. Most
     * dispatch paths call it through !!, so a stanza of those kinds that arrives before
     * setMessageListener throws a NullPointerException inside the handler. Only onMessageReceived
     * and one group acknowledgement path use ?. and drop the event instead.
     */
    private var messageListener: MessageListener? = null

    /**
     * Target of group status, delete and query callbacks. Every use goes through a null check or
     * ?., so while it is null those events and replies are dropped. In the success branches of
     * getGroups and getParticipants the caller's listener is then never called either.
     */
    private var groupListener: GroupListener? = null

    /**
     * Receives one-to-one typing from handleMessages and group typing parsed in
     * parseGroupComposingMessage. Both call it with ?., so a null value drops typing events
     * without any log entry.
     */
    private var typingStatusListener: TypingStatusListener? = null
    /**
     * Read only in getRecentChats, which takes no per-call listener, so this field is the only way
     * that fetch reports its list.
     */
    private var recentChatListener: RecentChatListener? = null

    /**
     * Receives mediacall extension events from both live and carbon messages. Both handlers check
     * for null before calling it.
     */
    private var groupCallListener: GroupCallListener? = null

    private var timeOffsetListener: TimeOffsetListener? = null
    /**
     * Shared sink for roster, profile, presence, block-list, archive-list and deleted-profile
     * events. IQ replies such as blockedList and archivedList report to it as well as to the
     * per-call listener. The user_deleted paths in handleMessages and handleCarbonCopyMessages
     * call it through !!.
     */
    private var rosterListener: RosterCallbackListener? = null
    /**
     * Receives one-to-one call extension events. Both the live and the carbon path call it through
     * !!, so it must be set before a call stanza arrives.
     */
    private var callListener: CallListener? = null

    /**
     * Gets every broadcast create, update, delete, membership and list reply. All calls use ?. or
     * a null check, and the broadcast methods take no per-call listener, so while this is unset
     * those replies are discarded.
     */
    private var broadcastListener: BroadcastListener? = null

    /**
     * Written with its full package because the inner class LoginListener below has the same
     * simple name and would otherwise shadow the interface type inside this class.
     */
    private var loginListener: com.norroria.xmpp.chat.listener.LoginListener? = null



    /**
     * Source of the six-digit prefix in randomStanzaId. The same instance is reused for every id.
     */
    private val random = SecureRandom()
    /**
     * Unbounded buffer between the connection's synchronous listener, which offers every message
     * stanza here, and the drain loop started by messageProcessingQueue. With no capacity limit,
     * offer never has to wait, so slow handlers do not hold up the connection's listener thread.
     */
    internal val messageQueue = LinkedBlockingQueue<Stanza>()

    /**
     * Scope for the drain loop. It is built on Dispatchers.Default, but messageProcessingQueue
     * overrides the dispatcher to IO for the blocking loop.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)
    /**
     * Handle of the drain loop that is currently running. It is kept so that setting up a new
     * connection cancels the previous loop before starting another.
     */
    private var messageQueueJob: Job? = null

    /**
     * Stanza listener that configureConnectionSettings registers behind LoginFilter. Whatever the
     * filter lets through is logged as JSON and reported as onUserSessionExists to the app's login
     * listener, if one is set. The stanza's content is not inspected further.
     */
    inner class LoginListener : StanzaListener {
        override fun processStanza(packet: Stanza) {
            Log.e(TAG, "LoginListener: " + FlyUtils.getGSONInstance().toJson(packet))
            // The !! after the null check is needed because a var property cannot be smart-cast;
            // the check and the call each read the field separately.
            if (loginListener != null) {
                loginListener!!.onUserSessionExists()
            }
        }
    }



    /**
     * Handles incoming IQ set requests that carry a block element in the blocking-command
     * namespace. It casts the request to ResponseCarbonBlockUser, so the parser registered for
     * block in addProviders must produce that class; otherwise a ClassCastException is thrown. The
     * blocked JID is then reported to the roster listener.
     */
    private val blockIQRequestHandler = object : IQRequestHandler {
        override fun handleIQRequest(iqRequest: IQ): IQ {
            val response = iqRequest as ResponseCarbonBlockUser
            // Passes false as the first argument, the same value the unblock handler uses. The JID
            // comes from the parsed request, and a null roster listener drops the event.
            rosterListener?.onBlockContact(false, response.getUserJid())
            return iqRequest

        }

        // In Smack's async mode the handler runs on a separate executor instead of in order with
        // sync handlers. Block and unblock pushes are therefore not guaranteed to reach the
        // listener in arrival order.
        override fun getMode(): IQRequestHandler.Mode {
            return IQRequestHandler.Mode.async
        }

        override fun getType(): IQ.Type {
            return IQ.Type.set
        }

        // Smack matches a request handler on element name, namespace and IQ type together. The
        // block and unblock handlers differ only in the element, so both can be registered at the
        // same time.
        override fun getNamespace(): String {
            return "urn:xmpp:blocking"
        }

        override fun getElement(): String {
            return "block"
        }
    }

    /**
     * Mirror of blockIQRequestHandler for unblock pushes: same namespace and type, but element
     * unblock. The request is parsed as ResponseCarbonUnblockUser and reported through
     * onUnBlockContact.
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
     * Reports a chat clear with deletetype 1. A null last-message id becomes an empty string.
     * onMessagesCleared then receives that id, the user whose messages were removed and the
     * favourite flag from the element.
     */
    private fun clearMessages(message: ResponseClearOrDeleteMessage) {
        var lastMsgId = ""
        if (message.getLastMessageId() != null) {
            lastMsgId =  message.getLastMessageId()
        }
        messageListener!!.onMessagesCleared(message.getRemoveMessageUser(), lastMsgId, message.getIsFavourite())
    }

    /**
     * Reports deleted message ids. It reads getLastMsgId, not the getLastMessageId used by the two
     * clear paths, so the last id for delete_message comes from a different accessor of the same
     * response class.
     */
    private fun deleteMessage(message: ResponseClearOrDeleteMessage) {
        var lastMsgId = ""
        if (message.getLastMsgId() != null) {
            lastMsgId =  message.getLastMsgId()
        }
        messageListener!!.onMessagesDeleted(message.getMessageIds(), lastMsgId)
    }

    /**
     * Reports removal of a whole conversation (deletetype 0) through onRecentChatDeleted. A null
     * last id becomes an empty string, as in the clear path.
     */
    private fun deleteRecentChat(message: ResponseClearOrDeleteMessage) {
        var lastMsgId = ""
        if (message.getLastMessageId() != null) {
            lastMsgId =  message.getLastMessageId()
        }
        messageListener!!.onRecentChatDeleted(message.getRemoveMessageUser(), lastMsgId)
    }

    // Six random digits followed by the current time in milliseconds
    private val randomStanzaId: String get() {
        // Evaluated on every read of the property, so each message gets a new id. nextInt(900000)
        // returns 0 to 899999, and adding 100000 gives 100000 to 999999, so the prefix always has
        // six digits. For example, a draw of 23456 gives 123456 before the timestamp.
        return (random.nextInt(900000) + 100000).toString() + System.currentTimeMillis()
    }

    /**
     * Handles a mediacall extension on a live message. CALLING always goes to
     * onCallMessageReceived. ENDED also goes there, and INVITEUSERS goes to
     * onCallInviteMessageReceived, but only when the from/to comparison passes. Every other
     * status, including null, is logged and dropped.
     */
    private fun handleCallMessages(message: Message) {
        val from = message.getFrom()
        val to = message.getTo()
        Log.d("AVCALLS", "processStanza: from $from to: $to")
        // A hard cast: the caller reaches this method only after finding the element, and the
        // parser registered for mediacall in addProviders must yield GroupCallExtension, or a
        // ClassCastException is thrown.
        val groupCallExtension = message.getExtensionElement("mediacall", "urn:xmpp:call") as GroupCallExtension
        val callStatus = groupCallExtension.callStatus
        if ((callStatus == "CALLING")
                || ((callStatus == "ENDED") && (from !== to))) {
            if (groupCallListener != null) {
                // A null groupId becomes an empty string, the sender is reduced to its bare JID,
                // true marks the event as live rather than carbon, and a null callerName becomes
                // empty. The users list is cast to ArrayList, so the extension must hold an
                // ArrayList instance, not just any List.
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
                // Invite events carry the same fields as call events except callerName, which this
                // callback does not take.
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

    /**
     * Carbon counterpart of handleCallMessages. It forwards every mediacall status without
     * filtering and passes false to mark a carbon. It hands groupId through as is, without the
     * empty-string default that the live path applies.
     */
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

    /**
     * Unwraps a carbon copy and routes the forwarded message. A non-null timeStampExtension
     * selects the received-carbon reading of the carbons:2 extension, and null selects the
     * sent-carbon reading. The outer message's type then decides between stopping, group handling
     * and further routing. After that, the forwarded message is checked for a body, receipts, and
     * call or deletion extensions.
     */
    internal fun handleCarbonCopyMessages(timeStampExtension: ExtensionElement?, stanza: Stanza,
                                          message: Message, connection: XMPPTCPConnection, delayInformationElement: ExtensionElement?) {
        val forwardedMessage: Message
        if (timeStampExtension != null) {
            // getExtension by namespace returns the first extension in carbons:2. The cast
            // requires it to be the received form here and the sent form in the else branch;
            // otherwise a ClassCastException ends the handling.
            val forwardedExtension = stanza.getExtension("urn:xmpp:carbons:2") as ResponseCarbonReceived
            val forwarded = forwardedExtension.forwarded
            forwardedMessage = forwarded.forwardedStanza as Message
        } else {
            val forwardedExtension = stanza.getExtension("urn:xmpp:carbons:2") as ResponseCarbonSent
            val forwarded = forwardedExtension.forwarded
            forwardedMessage = forwarded.forwardedStanza as Message
        }

        // These type checks read the outer carbon message, not the forwarded one. Error stops
        // everything. Normal sends the forwarded message to the group handler and stops. Headline
        // checks the outer stanza for a group typing element and then continues with the steps
        // below.
        if (message.type == Message.Type.error) {
            return
        } else if (message.type == Message.Type.normal) {
            handleHeadLineMessage(forwardedMessage, connection)
            return
        } else if (message.type == Message.Type.headline) {
            val pair = message.isComposingOrGone()
            handleGroupComposingMessage(pair.first, pair.second, stanza)
        }
        // Body and receipts are exclusive here: a forwarded message with a body is reported as a
        // carbon chat message, and its receipts extension, if it has one, is not routed.
        if (forwardedMessage.body != null) {
            handleCarbonMessageReceived(delayInformationElement, forwardedMessage)
        } else if (forwardedMessage.getExtension("urn:xmpp:receipts") != null) {
            handleCarbonMessageReceipts(forwardedMessage, message, connection, stanza)
        }

        // The call, mediacall and user_deleted checks run after the body or receipt step, not
        // instead of it. One forwarded message can therefore produce both a chat callback and a
        // call or deletion callback.
        val callContentElement = forwardedMessage.getExtensionElement("call", "urn:xmpp:call")

        if (callContentElement != null) {

            LogMessage.v(TAG, "XMPP carbon copy call message received")

            val callContentExtension = forwardedMessage.getExtensionElement("call", "urn:xmpp:call") as CallContentExtension
            val from = XmppUtils.getJidWithoutResource(forwardedMessage.from.toString())
            val to = XmppUtils.getJidWithoutResource(forwardedMessage.to.toString())


            // Compares bare JID strings, so two resources of the same account count as equal and
            // such a call event is skipped. The final false marks the event as a carbon; the live
            // path passes true.
            if (from != to) {
                callListener!!.onCall(XmppUtils.getJidWithoutResource(forwardedMessage.from.toString()), callContentExtension.socketId, callContentExtension.callId, callContentExtension.callType, callContentExtension.callStatus, callContentExtension.callerDevice, false)
            }

        } else if (forwardedMessage.getExtensionElement("mediacall", "urn:xmpp:call") != null) {
            handleCarbonCallMessages(forwardedMessage)
        } else if (forwardedMessage.getExtensionElement("user_deleted", "jabber:iq:user_activities") != null) {
            val deletedUser = forwardedMessage.getExtensionElement("user_deleted", "jabber:iq:user_activities") as ResponseDeletedUser
            // Uses !! on rosterListener, so a deletion carbon that arrives before
            // setRosterListener throws.
            rosterListener!!.onProfileDeleted(deletedUser.user)
        }
    }


    /**
     * Second stage of carbon receipt routing, for element names that handleCarbonMessageReceipts
     * does not take itself. Any name other than the five listed goes to handleMuteAction, which
     * acts only on mute. Unknown receipt names therefore end without a callback or a log entry.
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
     * First stage of carbon receipt routing. It takes the element name of the first
     * receipts-namespace extension on the forwarded message and picks a handler. The userblocked
     * element is read from the outer carbon stanza, while the other branches read their element
     * from the forwarded message.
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

    /**
     * After the cast inside the first argument, Kotlin smart-casts the val settingStatus, so .type
     * can be read in the second argument without another cast. The admin-block, archive and
     * favourite handlers use the same pattern.
     */
    private fun handleUserSettingsReceived(messageReceipts: Message) {
        val settingStatus = messageReceipts.getExtensionElement("user_settings", "urn:xmpp:receipts")
        if (settingStatus != null) {
            messageListener!!.onArchivedSettings((settingStatus as ResponseArchivedSettings).status, settingStatus.type)
        }
    }

    /**
     * Reports admin blocking of a JID with its status and type. An absent element is ignored.
     */
    private fun handleAdminBlockedUserReceived(messageReceipts: Message) {
        val blockedUser = messageReceipts.getExtensionElement("admin_block", "urn:xmpp:receipts")
        if (blockedUser != null) {
            messageListener!!.onAdminBlockedStatus((blockedUser as ResponseAdminBlockedStatus).adminBlockedStatus, blockedUser.adminBlockedJid, blockedUser.type)
        }
    }

    /**
     * Interprets a clear_message receipt by its type field. calllog reports the deleted call log
     * ids and stops. clear_message with deletetype 1 clears messages, with 0 deletes the recent
     * chat, and with any other value does nothing. delete_message reports the deleted ids.
     * clear_all with deletetype 1 clears all messages, and any other value deletes all
     * conversations. Types not listed produce no callback.
     */
    private fun handleClearMessageReceipts(messageReceipts: Message, isCarbon: Boolean) {
        // Hard cast with no null check: callers reach this only when the receipt element name is
        // clear_message, so the element is expected to exist.
        val clearMessageResponse = messageReceipts.getExtensionElement("clear_message", "urn:xmpp:receipts") as ResponseClearOrDeleteMessage
        // The nullable cast lets a receipt without a message timestamp pass through here.
        val timeStamp = messageReceipts.getExtensionElement("timestamp", "urn:xmpp:messagetime") as ResponseTimeStamp?
        val time = timeStamp?.timeStamp

        if (clearMessageResponse.type == "calllog"){
            messageListener!!.onDeleteCallLog(clearMessageResponse.status, clearMessageResponse.callLogIds)
            return
        }

        if (clearMessageResponse.type == "clear_message") {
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
            if (clearMessageResponse.deletetype == "1")
                messageListener!!.onAllMessagesCleared()
            else
                messageListener!!.onDeleteAllConversation()
        }

    }

    /**
     * The favourite is attributed to the bare sender of the outer carbon message, not to the
     * sender of the forwarded receipt.
     */
    private fun handleFavouriteReceived(message: Message, messageReceipts: Message) {
        val favouriteResponse = messageReceipts.getExtensionElement("favourite", "urn:xmpp:receipts")
        if (favouriteResponse != null) {
            messageListener!!.onSetOrUpdateFavouriteMessage(XmppUtils.getJidWithoutResource(message.from.toString()), (favouriteResponse as ResponseFavourite).messageId, favouriteResponse.favouriteType)
        }
    }

    /**
     * Same attribution rule as for favourites: the bare sender of the outer carbon message
     * identifies the chat of the recalled message id.
     */
    private fun handleRecalledReceived(message: Message, messageReceipts: Message) {
        val recalledMessage = messageReceipts.getExtensionElement("recall", "urn:xmpp:receipts")
        if (recalledMessage != null) {
            messageListener!!.onMsgRecall(XmppUtils.getJidWithoutResource(message.from.toString()), (recalledMessage as ResponseRecall).messageId)
        }
    }

    /**
     * Handles a carbon seen receipt. The timestamp is optional here, unlike in the delivered path.
     * onMsgSeenReceived fires only when the outer carbon has a stanza id. A second callback,
     * onMsgSeenOnWeb, keyed by the forwarded receipt's recipient, fires when the outer carbon
     * comes from the user's own bare JID.
     */
    private fun handleSeenReceived(message: Message, connection: XMPPTCPConnection, messageReceipts: Message) {
        val timeStampElement = messageReceipts.getExtensionElement("timestamp", "urn:xmpp:messagetime")
        val timeStamp = timeStampElement?.let { (it as ResponseTimeStamp).timeStamp }
        val seen = messageReceipts.getExtensionElement("seen", "urn:xmpp:receipts") as ResponseIqSeen
        message.stanzaId?.let {
            messageListener!!.onMsgSeenReceived(XmppUtils.getJidWithoutResource(messageReceipts.from.toString()),
                    seen.id, timeStamp, it)
        }

        val messagefrom = XmppUtils.getJidWithoutResource(message.from.toString())
        // The connection's user is preferred, and the stored Prefs JID is the fallback when the
        // connection has no user yet. Both sides are reduced to bare JIDs, so the comparison
        // ignores resources: the same account signed in with resources a and b compares equal.
        val jidFrom = XmppUtils.getJidWithoutResource(connection.user?.toString() ?: Prefs.getUserJID())
        if (messagefrom == jidFrom) {
            messageListener!!.onMsgSeenOnWeb(XmppUtils.getJidWithoutResource(messageReceipts.to.toString()), seen.id, timeStamp)
        }
    }

    /**
     * Handles a carbon delivery receipt with the same structure as handleSeenReceived. Here the
     * timestamp is a hard cast, so a delivered receipt without a messagetime element throws.
     */
    private fun handleDeliveredReceived(message: Message, connection: XMPPTCPConnection, messageReceipts: Message) {
        val timeStampElement = messageReceipts.getExtensionElement("timestamp", "urn:xmpp:messagetime") as ResponseTimeStamp
        val timeStamp = timeStampElement.timeStamp
        val delivered = messageReceipts.getExtensionElement("delivered", "urn:xmpp:receipts") as ResponseIqDelivered
        message.stanzaId?.let {
            messageListener!!.onMsgDeliveryReceived(XmppUtils.getJidWithoutResource(messageReceipts.from.toString()),
                    delivered.id, timeStamp, it)
        }

        // As in the seen path, equality with the user's own bare JID adds an onMsgDeliveryOnWeb
        // call for the forwarded receipt's recipient.
        val messagefrom = XmppUtils.getJidWithoutResource(message.from.toString())
        val jidFrom = XmppUtils.getJidWithoutResource(connection.user?.toString() ?: Prefs.getUserJID())
        if (messagefrom == jidFrom) {
            messageListener!!.onMsgDeliveryOnWeb(XmppUtils.getJidWithoutResource(messageReceipts.to.toString()), delivered.id, timeStamp)
        }
    }

    /**
     * The element is read under the name update_unread_count, and only its jid field is passed on,
     * to onClearUnseenMessage.
     */
    private fun handleUnreadMessageReceived(messageReceipts: Message) {
        val clearOrDeleteMessage = messageReceipts.getExtensionElement("update_unread_count", "urn:xmpp:receipts")
        if (clearOrDeleteMessage != null) {
            messageListener!!.onClearUnseenMessage((clearOrDeleteMessage as ResponseUpdateUnreadCount).jid)
        }
    }

    /**
     * Passes the chat JID, archive status and type from the archive element. An absent element
     * means no callback.
     */
    private fun handleArchivedStatus(messageReceipts: Message) {
        val archivedMessage = messageReceipts.getExtensionElement("archive", "urn:xmpp:receipts")
        if (archivedMessage != null) {
            messageListener!!.onArchiveOrUnArchiveChat((archivedMessage as ResponseArchiveUnArchive).userJid, archivedMessage.status, archivedMessage.type)
        }
    }

    /**
     * Reads from the outer carbon stanza, so the userblocked element must sit there. The cast is
     * hard and messageListener is reached through !!.
     */
    private fun handleBlockedUserReceived(carbonMessage: Stanza) {
        val blockedUser = carbonMessage.getExtensionElement("userblocked", "urn:xmpp:receipts") as ResponseBlockUnblock
        messageListener!!.onUserBlockedOrUnblocked(blockedUser.blockedUser, blockedUser.blockType)
    }

    /**
     * The first parameter receives the delay-information element passed to
     * handleCarbonCopyMessages. When it is present, the message is reported with true plus the
     * broadcast message id and broadcast id of its chatcontent extension, either of which may be
     * null. When it is absent, the message is reported with false and no broadcast ids.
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
     * The jid parameter receives the element name found by isComposingOrGone (composing or gone),
     * which parseGroupComposingMessage uses as the tag to search for. When isTypingStatus is true
     * that name is never null, since both come from the same found element. Any parsing exception
     * is logged and swallowed.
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
     * Turns a group status element into one group listener call, chosen by its status: profile
     * updated, participant removed, admin added or admin removed. Any other status, including
     * null, is treated as new participants added. The timestamp cast must succeed; if the
     * messagetime element is absent, handleHeadLineMessage's handler catches the exception.
     */
    private fun handleGroupStatusMessage(groupExtension: ExtensionElement?, timeStamp: ExtensionElement?, message: Message) {
        val addParticipantResponse = groupExtension as ResponseAddParticipant
        val ts = (timeStamp as ResponseTimeStamp).timeStamp

        if ("group_profile_updated" == addParticipantResponse.status) {
            if (groupListener != null) {
                val contact = addParticipantResponse.contact
                // The parsed contact is changed in place to carry the group's full from address
                // before it is handed to the listener.
                contact.jid = message.from.toString()
                groupListener!!.onGroupProfileUpdated(message.stanzaId, message.from.toString(), addParticipantResponse.sentFrom, ts, contact)
            }
        } else if ("remove_participant" == addParticipantResponse.status) {
            if (groupListener != null) {
                // Removal and new-user events strip the resource from sentFrom, while profile and
                // admin events pass sentFrom unchanged.
                groupListener!!.onGroupRemoveUser(message.stanzaId, message.from.toString(), addParticipantResponse.participants,
                        ts, XmppUtils.getJidWithoutResource(addParticipantResponse.sentFrom), addParticipantResponse.adminUser)
            }
        } else if ("new_admin_added" == addParticipantResponse.status) {
            if (groupListener != null) {
                // Only the first participant is used, so an admin change with an empty participant
                // list throws IndexOutOfBoundsException, which the caller's catch logs.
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

    /**
     * Handles normal-type messages, which here carry group traffic. A mix element makes it a group
     * chat message; otherwise the first extension in the mix namespace is read as a group status
     * change. A null message is only logged. Every exception inside is caught and logged, so it
     * never reaches the caller.
     */
    private fun handleHeadLineMessage(message: Message?, connection: XMPPTCPConnection) {
        LogMessage.v(TAG, "group message received: $message")
        try {
            if (message != null) {
                // getExtensionElement matches name and namespace, while getExtension matches
                // namespace only. Because a mix element shares that namespace, groupExtension is
                // used only in the else branch, when no mix element exists.
                val groupMsgId = message.getExtensionElement("mix", "urn:xmpp:mix:core:0")
                val groupExtension = message.getExtension("urn:xmpp:mix:core:0")

                val timeStamp = message.getExtension("urn:xmpp:messagetime")
                if (groupMsgId != null) {
                    groupMsgId as GroupMixExtension
                    // The mix element's jid is compared with the user's own bare JID. A different
                    // sender means an incoming group message; the same sender means the user's own
                    // message, handled in the next branch.
                    if (messageListener != null && XmppUtils.getJidWithoutResource(connection.user?.toString()
                                    ?: Prefs.getUserJID()) != groupMsgId.jid) {
                        messageListener!!.onGroupMessageReceived((groupMsgId).groupMessageId, groupMsgId.jid, message)
                    }else if(messageListener != null && XmppUtils.getJidWithoutResource(connection.user?.toString()
                                ?: Prefs.getUserJID()) == (groupMsgId).jid){
                        // Own message echoed back from another session of the same user
                        messageListener!!.onCarbonGroupMessageReceived((groupMsgId).groupMessageId, groupMsgId.jid, message)
                        // The user's own group messages are also acknowledged to the listener,
                        // with type acknowledge and chat type groupchat. The call uses the bare
                        // group address and a null fourth argument, where the live chat path
                        // passes the full sender.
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

    /**
     * Registers the unblock push handler on the given connection. Smack keys request handlers by
     * element, namespace and type, so a second registration replaces the first rather than adding
     * a duplicate. Any exception is only logged.
     */
    private fun setUpCarbonUnBlockHandler(connection: XMPPTCPConnection) {
        try {
            connection.registerIQRequestHandler(unBlockIQRequestHandler)
        } catch (e: Exception) {
            CallLogger.callTestingLog("#block while unblock setUpCarbonUnBlockHandler  exception->$e")
        }
    }

    /**
     * Block counterpart of setUpCarbonUnBlockHandler. A repeated registration replaces the earlier
     * one, and failures are only logged.
     */
    private fun setUpCarbonBlockHandler(connection: XMPPTCPConnection) {

        try {
            connection.registerIQRequestHandler(blockIQRequestHandler)
        } catch (e: Exception) {
            CallLogger.callTestingLog("#block while block setUpCarbonBlockHandler  exception->$e")
        }
    }

    /**
     * Starts the drain loop for the given connection. setupXMPPMessageListener calls it after
     * registering the enqueueing listener, so stanzas that arrive before the loop starts wait in
     * messageQueue.
     */
    private fun messageProcessingQueue(connection: XMPPTCPConnection) {
        try {
            // The try covers only starting the coroutine. An exception thrown inside
            // processMessageQueue is not caught here. The loop of an earlier connection ends, so
            // one loop takes the queue's messages in order; take() blocks its thread, so the loop
            // runs where blocking is meant to be, not on the few threads of Default.
            messageQueueJob?.cancel()
            // Dispatchers.IO replaces the scope's Default dispatcher for this launch only.
            messageQueueJob = coroutineScope.launch(Dispatchers.IO) {
                processMessageQueue(connection)
            }
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    /**
     * With two arguments, this call resolves to a messageProcessingQueue defined outside the
     * class, not to the one-argument method above. It passes this controller and the connection;
     * the CoroutineScope receiver is not passed on.
     */
    private suspend fun CoroutineScope.processMessageQueue(connection: XMPPTCPConnection) = messageProcessingQueue(this@XMPPController, connection)

    /**
     * Dispatches a live (non-carbon) message. Error messages are dropped, and normal messages go
     * to the group handler. For the rest, a headline first gets the group typing check. The when
     * below then picks exactly one branch, in order: call, mediacall, body, receipts, one-to-one
     * typing, registration update, user deletion. A message carrying both a body and a receipt is
     * handled only as a chat message.
     */
    fun handleMessages(
        message: Message,
        connection: XMPPTCPConnection,
        stanza: Stanza
    ) {
        when {
            message.type == Message.Type.error -> {
                return
            }
            message.type == Message.Type.normal -> {
                handleHeadLineMessage(message, connection)
                return
            }
        }

        // composingName is the element name, composing or gone, and it is non-null whenever
        // isComposing is true.
        val  (isComposing,composingName) = message.isComposingOrGone()
        val messageBody = message.body
        // Group typing is checked outside the when, so a headline that also has a body or receipts
        // is still examined for typing.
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
                // true marks the call event as live; the carbon path passes false to the same
                // callback.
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
                // The ?. drops the message when no listener is set, unlike the !! used for
                // receipts. The body is logged after the callback.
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
            // Headline messages are excluded because their typing element was already handled as
            // group typing above. Anything left is one-to-one typing, mapped from the element name
            // by TypingStatus.fromString.
            isComposing && message.type != Message.Type.headline -> {
                val from = XmppUtils.getJidWithoutResource(message.from.toString() ?: "")
                typingStatusListener?.onChatTypingStatus(from, TypingStatus.fromString(composingName!!))
            }
            message.getExtension("urn:xmpp:register_update") != null -> {
                val from = XmppUtils.getJidWithoutResource(message.from.toString())
                // Only the bare sender of a register_update message is reported.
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
                if (deletedUser != null) {
                    rosterListener!!.onProfileDeleted(
                        (deletedUser as ResponseDeletedUser).user
                    )
                }
            }
        }

    }
    /**
     * Second stage of live receipt routing, for element names that handleMessageReceipts does not
     * take. Each branch reads its own receipts element and, apart from favourite and recall, casts
     * it without a null check. Unknown names are only logged.
     */
    private fun handleMessageActionReceipts(
        elementName: String?,
        message: Message,
        connection: XMPPTCPConnection
    ) {

        when (elementName) {
            "clear_message" -> {
                // The second argument is true when the sender's resource differs from this
                // connection's resource. For example, resources phone and web give true, and two
                // equal resources give false.
                handleClearMessageReceipts(message,message.from.resourceOrEmpty.toString() != connection.user.resourceOrEmpty.toString())
            }
            "delivered" -> {
                LogMessage.v(
                    TAG,
                    " #messagedelivery  handleMessageActionReceipts called#-->"
                )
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
                // Unlike the carbon path, this call always runs and passes the receipt's stanza id
                // even when that id is null.
                messageListener!!.onMsgDeliveryReceived(
                    XmppUtils.getJidWithoutResource(message.from.toString()),
                    deliveredElement.id, extensionElement.timeStamp, message.stanzaId
                )
            }
            "seen" -> {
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
                // Looks up the stored message by the seen id. A message the user sent (isSender
                // true) is always reported through onMsgSeenReceived, even when the receipt comes
                // from the user's own JID. An unknown id, or a received message, combined with a
                // receipt from the user's own JID goes to onMsgSeenOnWeb.
                val messageStatus = FlyDatabaseManager.MESSAGE.getMessage(seenElement.id)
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
                // Live mute updates pass false as the last flag; the carbon path in
                // handleMuteAction passes true.
                updateMuteStatus(message)
            }
            "acknowledge" -> {
                val acknowledgeElement =
                    message.getExtensionElement(
                        "acknowledge", "urn:xmpp:receipts"
                    ) as ResponseIQAcknowledge
                // The arguments are the acknowledged id, its type and its recipient from the
                // element, then the full sender address and the chat type chat. The group path
                // passes groupchat instead.
                messageListener!!.onMsgAcknowledgementReceived(
                    acknowledgeElement.id,
                    acknowledgeElement.type,
                    acknowledgeElement.sendTo,
                    message.from.toString(),
                    "chat"
                )
            }
            "favourite" -> {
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
                // channel_status is only routed here; updateChannelStatus wraps the cast and the
                // call in its own try.
                updateChannelStatus(message)
            }

            else -> {
                LogMessage.e(TAG, "Unknown element name: $elementName")
            }
        }
    }

    /**
     * First stage of live receipt routing, keyed on the element name of the first
     * receipts-namespace extension. Settings, blocking, logout, unread count, archive, busy and
     * group delete elements are handled here. Delivery, seen, mute, acknowledgement, favourite,
     * recall, clear and channel elements fall through to handleMessageActionReceipts.
     */
    private fun handleMessageReceipts(
        connection: XMPPTCPConnection,
        stanza: Stanza,
        message: Message
    ) {
        val elementName = message.getExtension("urn:xmpp:receipts").elementName
        when (elementName) {
            "userblocked" -> {
                // userblocked is read from the stanza parameter and cast without a null check.
                // Most other branches here read from message and check for null first.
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
                    // Reports the socket ids listed in the logout element, together with the
                    // message's full recipient address.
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
                // Uses ?., so with no group listener the delete is dropped. The element itself is
                // cast without a null check.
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
    /**
     * Carbon mute handling, reached for any receipt name that the carbon action router does not
     * list. Only mute does anything: the timestamp is a hard cast and the mute element is
     * optional. Any exception is logged with its own error logger rather than thrown.
     */
    private fun handleMuteAction(
        elementName: String?,
        message: Message
    ) {
        when (elementName) {
            "mute" -> {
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
                        messageListener!!.onMuteStatusReceived(
                            muteResponse,
                            timeStampElement.timeStamp,
                            message.stanzaId,
                            true
                        )
                    }
                }catch (e : Exception){
                    (errorlog.ErrorLogger.logError("#updateMuteStatus exception ", e,
                        " #muteStatus "))
                }
            }
        }
    }
    /**
     * Searches all extensions for the first whose element name equals the composing or gone string
     * of TypingStatus, ignoring namespace. A message with a composing element returns (true,
     * composing); a message with neither returns (false, null).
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
     * Reads the group typing state by serialising the whole stanza back to XML and parsing it with
     * DOM. The first element whose tag matches elementName supplies type, mapped by
     * TypingStatus.fromString, and group_id; the sender is the full from address. Any failure is
     * logged and no callback is made.
     */
    private fun parseGroupComposingMessage(stanza: Stanza, elementName: String? = null) {
        try {
            val stanzaXml = stanza.toXML().toString()
            val inputSource = InputSource(StringReader(stanzaXml))

            // A default DocumentBuilderFactory is not namespace aware, so getElementsByTagName
            // matches the tag as written in the serialised XML, prefix included.
            val dbFactory = DocumentBuilderFactory.newInstance()
            val dBuilder = dbFactory.newDocumentBuilder()
            val doc: Document = dBuilder.parse(inputSource)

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

    /**
     * Routes a channel_status receipt to onChannelStatus with the status, type and channel id. An
     * absent element is ignored, and exceptions are logged.
     */
    private fun updateChannelStatus(message: Message) {
        try {
            val channelStatus: ExtensionElement? =
                message.getExtensionElement(
                    "channel_status",
                    "urn:xmpp:receipts"
                )
            if (channelStatus != null) {
                val response = channelStatus as ResponseChannelStatus
                messageListener!!.onChannelStatus(
                    response.channelStatus,
                    response.type,
                    response.channelId
                )
            }
        } catch (e: Exception) {
            ErrorLogger.record("#updateMuteStatus exception ", e, " #muteStatus ")
        }
    }

    /**
     * Handles a live mute receipt. The timestamp is required: if it is absent, the cast throws,
     * the exception is logged, and no callback is made. The mute element itself is optional.
     */
    private fun updateMuteStatus(message: Message) {
        try {
            val timeStamp: ExtensionElement? =
                message.getExtensionElement(
                    "timestamp",
                    "urn:xmpp:messagetime"
                )
            val response = timeStamp as ResponseTimeStamp
            val timeStamp1 = response.timeStamp

            val extensionElement: ExtensionElement? =
                message.getExtensionElement("mute", "urn:xmpp:receipts")
            if (extensionElement != null) {
                val muteStatusDetail = extensionElement as ResponseMuteDetails
                messageListener!!.onMuteStatusReceived(
                    muteStatusDetail,
                    timeStamp1,
                    message.stanzaId,
                    false
                )
            }
        } catch (e: Exception) {
            ErrorLogger.record("#updateMuteStatus exception ", e, " #muteStatus ")
        }
    }

    /**
     * Sends a broadcast IQ with action create_broadcast and the user list, the same action
     * createBroadcast uses but without a name. The reply goes to parseResult. Send failures are
     * only logged, since there is no per-call listener.
     */
    override fun addBroadcastUsers(broadcastJid: String?, userList: List<String?>?) {
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQBroadcast(broadcastJid, "create_broadcast", userList),
                object : StanzaListener {
                    override fun processStanza(stanza: Stanza) {
                        parseResult(stanza)
                    }
                })
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    /**
     * Reports a broadcast add reply. The first argument is true when the reply type is error,
     * followed by the sender and the result field. A reply that is not a ResponseIQ, or any other
     * failure, is only logged.
     */
    private fun parseResult(packet: Stanza?) {
        try {
            val iq = packet as ResponseIQ
            if (broadcastListener != null) broadcastListener!!.onBroadcastUsersAddResponse(
                IQ.Type.error == iq.type,
                iq.getFrom().toString(),
                iq.getResult()
            )
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    /**
     * Only NotConnectedException and InterruptedException are caught and reported to the listener;
     * any other exception from building or sending the IQ propagates to the caller. The reply goes
     * to AddParticipantsListener, which receives the group JID and the caller's listener.
     */
    override fun addParticipants(
        groupJid: String, groupName: String,
        participants: List<String>, listener: StanzaResponseListener
    ) {
        LogMessage.d(TAG, "#group addParticipants IQ called groupJid => " + groupJid)
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQAddParticipants(groupJid, groupName, participants),
                AddParticipantsListener(groupJid, listener)
            )
        } catch (e: SmackException.NotConnectedException) {
            LogMessage.d(
                TAG,
                "#group addParticipants IQ response failure groupJid => " + groupJid
            )
            LogMessage.d(TAG, e.message!!)
            listener.onFailure(e.localizedMessage!!)
        } catch (e: InterruptedException) {
            LogMessage.d(
                TAG,
                "#group addParticipants IQ response failure groupJid => " + groupJid
            )
            LogMessage.d(TAG, e.message!!)
            listener.onFailure(e.localizedMessage!!)
        }
    }

    /**
     * Registers parsers with Smack's static ProviderManager, so the mappings apply to every
     * connection in the process and outlive any one connection. Each key is an element name plus a
     * namespace. Many receipts share urn:xmpp:receipts, and many queries share the element name
     * query, which is why the handlers switch on element name. configureConnectionSettings calls
     * this before it builds a connection.
     */
    override fun addProviders() {
        // ProviderManager keeps providers in maps keyed by element and namespace, so calling
        // addProviders again replaces each entry with a new instance instead of adding a second
        // one.
        ProviderManager.addIQProvider(
            "query", "jabber:iq:roster",
            RosterProvider()
        )
        ProviderManager.addIQProvider(
            "vCard",
            "vcard-temp",
            GetVCardProvider()
        )
        ProviderManager.addIQProvider(
            "query",
            "jabber:iq:contactsync",
            ResultProvider()
        )
        ProviderManager.addExtensionProvider(
            "acknowledge",
            "urn:xmpp:receipts",
            AcknowledgeProvider()
        )
        ProviderManager.addExtensionProvider(
            "delivered",
            "urn:xmpp:receipts",
            DeliveredProvider()
        )
        ProviderManager.addExtensionProvider(
            "seen",
            "urn:xmpp:receipts",
            SeenProvider()
        )
        ProviderManager.addExtensionProvider(
            "timestamp",
            "urn:xmpp:messagetime",
            TimeStampProvider()
        )
        ProviderManager.addExtensionProvider(
            "logout",
            "urn:xmpp:receipts",
            LogOutProvider()
        )
        ProviderManager.addExtensionProvider(
            "groupdelete",
            "urn:xmpp:receipts",
            DeleteGroupProvider()
        )
        ProviderManager.addExtensionProvider(
            "user_deleted",
            "jabber:iq:user_activities",
            UserDeletedProvider()
        )
        ProviderManager.addIQProvider(
            "client-join",
            "urn:xmpp:mix:pam:0",
            AddGroupOwnerProvider()
        )
        ProviderManager.addExtensionProvider(
            "event",
            "http://jabber.org/protocol/pubsub#event",
            ParticipantsProvider()
        )
        ProviderManager.addIQProvider(
            "query",
            "jabber:iq:mixgroupchat",
            GroupChatProvider()
        )
        // Both chat-state elements in this namespace are parsed by GroupComposingProvider.
        // isComposingOrGone looks only at element names, so it does not depend on which class this
        // parser returns.
        ProviderManager.addExtensionProvider(
            "composing",
            "http://jabber.org/protocol/chatstates",
            GroupComposingProvider()
        )
        ProviderManager.addExtensionProvider(
            "gone",
            "http://jabber.org/protocol/chatstates",
            GroupComposingProvider()
        )
        ProviderManager.addIQProvider(
            "query",
            "jabber:iq:mod_broadcast",
            ProviderBroadcasts()
        )
        ProviderManager.addIQProvider(
            "query",
            "urn:xmpp:norroria:login",
            LoginProvider()
        )
        // handleCarbonCopyMessages casts the carbons:2 extension to ResponseCarbonSent or
        // ResponseCarbonReceived, so the parsers registered for sent and received must produce
        // those classes.
        ProviderManager.addExtensionProvider(
            "sent", "urn:xmpp:carbons:2", CarbonSentProvider()
        )
        ProviderManager.addExtensionProvider(
            "received",
            "urn:xmpp:carbons:2",
            CarbonReceivedProvider()
        )
        ProviderManager.addExtensionProvider(
            "clear_message",
            "urn:xmpp:receipts",
            ClearOrDeleteMessageProvider()
        )
        ProviderManager.addExtensionProvider(
            "chatcontent",
            "urn:xmpp:content",
            ChatContentProvider()
        )
        ProviderManager.addExtensionProvider(
            "mix",
            "urn:xmpp:mix:core:0",
            GroupMixProvider()
        )
        // blockIQRequestHandler and unBlockIQRequestHandler cast the requests they receive to
        // ResponseCarbonBlockUser and ResponseCarbonUnblockUser, so the two parsers registered
        // here decide whether those casts succeed.
        ProviderManager.addIQProvider(
            "block",
            "urn:xmpp:blocking",
            BlockUserProvider()
        )
        ProviderManager.addIQProvider(
            "unblock",
            "urn:xmpp:blocking",
            UnblockUserProvider()
        )
        ProviderManager.addIQProvider(
            "blocklist",
            "urn:xmpp:blocking",
            BlockListProvider()
        )
        ProviderManager.addIQProvider(
            "query",
            "urn:xmpp:blocking",
            BlockedUserListProvider()
        )
        ProviderManager.addExtensionProvider(
            "userblocked",
            "urn:xmpp:receipts",
            BlockUnblockMessageProvider()
        )
        ProviderManager.addExtensionProvider(
            "recall",
            "urn:xmpp:receipts",
            RecallProvider()
        )
        ProviderManager.addExtensionProvider(
            "favourite",
            "urn:xmpp:receipts",
            FavouriteProvider()
        )
        ProviderManager.addExtensionProvider(
            "user_settings",
            "urn:xmpp:receipts",
            ArchivedSettingsProvider()
        )
        ProviderManager.addExtensionProvider(
            "busy",
            "urn:xmpp:receipts",
            BusySettingsProvider()
        )
        ProviderManager.addExtensionProvider(
            "channel_status",
            "urn:xmpp:receipts",
            ChannelStatusProvider()
        )
        ProviderManager.addExtensionProvider(
            "update_unread_count",
            "urn:xmpp:receipts",
            UpdateUnreadCountProvider()
        )
        ProviderManager.addExtensionProvider(
            "archive",
            "urn:xmpp:receipts",
            ArchiveUnArchiveProvider()
        )
        ProviderManager.addExtensionProvider(
            "admin_block",
            "urn:xmpp:receipts",
            AdminBlockedStatusProvider()
        )
        // call holds one-to-one call signalling, which the message handlers read as
        // CallContentExtension. mediacall holds group call data, read as GroupCallExtension.
        ProviderManager.addExtensionProvider(
            "call",
            "urn:xmpp:call",
            CallProvider()
        )
        ProviderManager.addExtensionProvider(
            "mediacall",
            "urn:xmpp:call",
            GroupCallProvider()
        )
        // A query IQ in jabber:iq:user_activities and the user_deleted extension in the same
        // namespace are separate keys, one among the IQ providers and one among the extension
        // providers.
        ProviderManager.addIQProvider(
            "query","jabber:iq:user_activities",QueryVCardProfilesProvider()
        )
        // These query parsers use the app's own namespaces. The methods below cast the archive,
        // busy, message and recent chat replies to their response classes.
        ProviderManager.addIQProvider("query", "urn:xmpp:norroria:archive", ArchivedChatsProvider())
        ProviderManager.addIQProvider("query", "urn:xmpp:norroria:archive:settings", ArchivedSettingsStatusProvider())
        ProviderManager.addIQProvider("query", "urn:xmpp:norroria:busy", BusySettingsStatusProvider())
        ProviderManager.addIQProvider("query", "urn:xmpp:norroria:message", GetMessageProvider())
        ProviderManager.addIQProvider("query", "urn:xmpp:norroria:recentchat", RecentChatListProvider())
        ProviderManager.addIQProvider("query", "urn:xmpp:norroria:recentchat:topic", TopicIdRecentChatListProvider())
        ProviderManager.addExtensionProvider(
            "mute",        // element name
            "urn:xmpp:receipts",      // namespace
            MuteStatusProvider()
        )
    }

    /**
     * Requests the archived chats list. The reply is cast to ResponseArchivedChats. On error, the
     * caller gets the server's descriptive text; otherwise it gets the list, or an empty list. In
     * both cases the roster listener then receives the list, empty if the reply carried none. A
     * send failure is only logged and the caller is not told.
     */
    override fun archivedList(listener: StanzaResponseListener?) {
        LogMessage.d(
            TAG,
            "Archived Chats List IQ "
        )
        try {
            FlyXMPP.sendIqWithResponseCallback(IQArchivedChats(), object : StanzaListener {
                override fun processStanza(stanza: Stanza) {
                    try {
                        val response = stanza as ResponseArchivedChats
                        if (IQ.Type.error == response.type) {
                            LogMessage.d(
                                TAG,
                                "Archived Chats List IQ Result => Error"
                            )
                            listener?.onFailure(response.error.descriptiveText)
                        } else {
                            LogMessage.d(
                                TAG,
                                "Archived Chats List  IQ Result => Success"
                            )
                            listener?.onSuccess(response.archivedChatList ?: ArrayList<ArchivedChatsListModel>())
                        }
                        if (rosterListener != null) {
                            rosterListener!!.onArchivedChatsListCallback(response.archivedChatList ?: ArrayList())
                        }
                    } catch (e: Exception) {
                        LogMessage.e(TAG, e)
                        if (listener != null) listener.onFailure(e.message!!)
                    }
                }
            })
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    /**
     * The reply goes to ArchivedSettingsStatusListener together with the caller's listener. A send
     * failure is only logged and the listener is not called.
     */
    override fun archivedSettingsStatus(listener: StanzaResponseListener?) {
        LogMessage.d(
            TAG,
            "Archived Settings Status IQ "
        )
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQArchivedSettingsStatus(),
                ArchivedSettingsStatusListener(listener)
            )
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    /**
     * Sends a block IQ for the JID. FlyXMPP.unRegisterCarbonIQRequestHandler(true) runs first;
     * true is the block flavour, and unBlockContact passes false. Every exception type is caught,
     * reported to the listener if one is given, and logged. The reply goes to
     * XMPPControllerBlockContactListener.
     */
    override fun blockContact(jid: String, listener: StanzaResponseListener?) {
        LogMessage.d(
            TAG,
            "Block Contact IQ : Jid => $jid "
        )
        try {
            FlyXMPP.unRegisterCarbonIQRequestHandler(true)

            FlyXMPP.sendIqWithResponseCallback(
                IQBlockContact(jid),
                XMPPControllerBlockContactListener(jid, listener)
            )
        } catch (e: SmackException.NotConnectedException) {
            listener?.onFailure(e.message!!)
            LogMessage.d(TAG, e.message!!)
            e.printStackTrace()
            CallLogger.callTestingLog("#block exception on blockContact-->" + Unit)
        } catch (e: InterruptedException) {
            listener?.onFailure(e.message!!)
            LogMessage.d(TAG, e.message!!)
            e.printStackTrace()
            CallLogger.callTestingLog("#block exception on blockContact-->" + Unit)
        } catch (e: Exception) {
            listener?.onFailure(e.message!!)
            LogMessage.e(TAG, e)
            e.printStackTrace()
            CallLogger.callTestingLog("#block exception on blockContact-->" + Unit)
        }
    }

    /**
     * Requests the user's blocked list, following the same reply pattern as archivedList. An error
     * gives onFailure with the descriptive text, success gives the JID list or an empty list, and
     * the roster listener always gets the list. BlockListListener calls this with a null listener,
     * in which case only the roster listener hears the result.
     */
    override fun blockedList(listener: StanzaResponseListener?) {
        LogMessage.d(TAG, "Blocked List IQ ")
        try {
            FlyXMPP.sendIqWithResponseCallback(IQBlockList(), object : StanzaListener {
                override fun processStanza(stanza: Stanza) {
                    try {
                        val response = stanza as ResponseBlockList
                        if (IQ.Type.error == response.type) {
                            LogMessage.d(
                                TAG,
                                "Blocked List  IQ Result => Error"
                            )
                            listener?.onFailure((response.error.descriptiveText))
                        } else {
                            LogMessage.d(
                                TAG,
                                "Blocked List  IQ Result => Success"
                            )
                            listener?.onSuccess(response.blockedUsersJid ?: ArrayList<String>())
                        }
                        if (rosterListener != null) {
                            rosterListener!!.onBlockedUsersListCallback(response.blockedUsersJid ?: ArrayList())
                        }
                    } catch (e: Exception) {
                        LogMessage.e(TAG, e)
                        if (listener != null) listener.onFailure((e.message!!))
                    }
                }
            })
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
            listener?.onFailure(e.message!!)
        }
    }

    /**
     * Requests IQBlockedUsers and reports the returned JIDs to the caller and to the roster
     * listener's onBlockedContactListCallback. It follows the same error and empty-list rules as
     * blockedList.
     */
    override fun blockedMeList(listener: StanzaResponseListener?) {
        LogMessage.d(TAG, "Blocked Me List IQ ")
        try {
            FlyXMPP.sendIqWithResponseCallback(IQBlockedUsers(), object : StanzaListener {
                override fun processStanza(paramStanza: Stanza) {
                    try {
                        val responseIQ = (paramStanza as ResponseBlockedList)
                        if (IQ.Type.error == responseIQ.type) {
                            LogMessage.d(TAG, "Blocked Me  List  IQ Result => Error")
                            listener?.onFailure(responseIQ.error.descriptiveText)
                        } else {
                            LogMessage.d(TAG, "Blocked Me  List  IQ Result => Success")
                            listener?.onSuccess(responseIQ.blockedUsersJid ?: ArrayList<String>())
                        }
                        rosterListener?.onBlockedContactListCallback(responseIQ.blockedUsersJid ?: ArrayList())
                    } catch (e: Exception) {
                        LogMessage.e(TAG, e)
                        listener?.onFailure(e.message!!)
                    }
                }
            })
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
            listener?.onFailure(e.message!!)
        }
    }

    /**
     * Unlike archivedSettingsStatus, a send failure here is also reported to the listener.
     */
    override fun busySettingsStatus(listener: StanzaResponseListener?) {
        LogMessage.d(TAG, "Busy Settings Status IQ ")
        try {
            FlyXMPP.sendIqWithResponseCallback(IQBusySettingsStatus(), BusySettingsStatusListener(listener))
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
            listener?.onFailure(e.message!!)
        }
    }

    /**
     * Sends the new password in IQWebPassword and calls onWebPasswordChanged with true when the
     * reply is an error. The login listener is reached through !! inside a try, so with no login
     * listener set the reply is only logged.
     */
    override fun changeWebPassword(password: String?) {
        try {
            FlyXMPP.sendIqWithResponseCallback(IQWebPassword(password), object : StanzaListener {
                private fun parseResult(stanza: Stanza) {
                    try {
                        val responseIQ = (stanza as IQ)
                        loginListener!!.onWebPasswordChanged(IQ.Type.error == responseIQ.type)
                    } catch (e: Exception) {
                        LogMessage.e(TAG, e)
                    }
                }

                override fun processStanza(paramStanza: Stanza) {
                    parseResult(paramStanza)
                }
            })
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    /**
     * Builds an XMPPTCPConnection from the settings without connecting it. A null user name or
     * password becomes an empty string, initial presence is not sent on login, stream management
     * with resumption is enabled, and the vCard, login and block-list listeners are attached. The
     * stanza providers are registered before the connection is built. It returns null only when a
     * JID part fails stringprep.
     */
    override fun configureConnectionSettings(settings: ConnectionSettings): XMPPTCPConnection? {
        LogMessage.d(TAG, "configureSettings() ->${settings}")
        val builder = XMPPTCPConnectionConfiguration.builder()
        try {
            builder.setResource(settings.getXmppResource())
            builder.setXmppDomain(settings.getXmppDomain())
            builder.setHost(settings.getXmppHost())
            builder.setHostAddress(settings.getXmppHostAddress())
            builder.setPort(settings.getXmppPort())
            if (FlyCommons.isDebugEnabled()) {
                builder.enableDefaultDebugger()
            }
            // With setSendPresence(false), Smack does not send the initial available presence
            // after login, so contacts see the account as unavailable until presence is sent some
            // other way.
            builder.setSendPresence(false)
            builder.setUsernameAndPassword(
                settings.getUserName() ?: "",
                settings.getPassword() ?: ""
            )
            builder.setLanguage(Locale.ENGLISH)
            // SASLAuthentication's mechanism lists are static, so enabling DIGEST-MD5 and
            // disabling SCRAM-SHA-1 here changes mechanism choice for every connection in the
            // process, not just this one.
            SASLAuthentication.unBlacklistSASLMechanism("DIGEST-MD5")
            SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1")

            // Providers are registered before the connection exists, so the first stanzas it
            // parses already use them.
            addProviders()

            val connection = XMPPTCPConnection(builder.build())
            // Stream management with resumption lets a dropped session resume and have
            // unacknowledged stanzas resent, instead of starting a new session.
            connection.setUseStreamManagement(true)
            connection.setUseStreamManagementResumption(true)
            connection.addAsyncStanzaListener(VCardIQListener(), VcardIQFilter())
            connection.addAsyncStanzaListener(LoginListener(), LoginFilter())
            // The same listener class is added twice with different filters, so block and unblock
            // stanzas each get their own instance, and both refresh the blocked list.
            connection.addAsyncStanzaListener(BlockListListener(), BlockContactListener())
            connection.addAsyncStanzaListener(BlockListListener(), UnblockContactListener())
            return connection
        } catch (e: XmppStringprepException) {
            LogMessage.e(TAG, e)
            return null
        }
    }

    /**
     * Creates a broadcast with a name and participants. The reply goes to
     * onCreateBroadcastResponse with an error flag, the sender address and the result. Parse and
     * send failures are only logged.
     */
    override fun createBroadcast(
        broadcastJid: String?,
        broadcastName: String?,
        participantsList: List<String?>?
    ) {
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQBroadcast(
                    broadcastJid,
                    "create_broadcast",
                    participantsList,
                    broadcastName
                ), object : StanzaListener {
                    private fun parseResult(stanza: Stanza) {
                        try {
                            val responseIQ = (stanza as ResponseIQ)
                            broadcastListener?.onCreateBroadcastResponse(
                                IQ.Type.error == responseIQ.type,
                                responseIQ.from.toString(),
                                responseIQ.result
                            )
                        } catch (e: Exception) {
                            LogMessage.e(TAG, e)
                        }
                    }

                    override fun processStanza(ps: Stanza) {
                        parseResult(ps)
                    }
                })
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    /**
     * Any send exception is reported to the listener. The reply goes to CreateGroupListener
     * together with the listener and the model.
     */
    override fun createGroup(createGroupModel: CreateGroupModel, listener: StanzaResponseListener) {
        LogMessage.d(TAG, "#group createGroup IQ called " + FlyUtils.anyToString(createGroupModel))
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQCreateGroupNew(createGroupModel),
                CreateGroupListener(listener, createGroupModel)
            )
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
            listener.onFailure(e.localizedMessage!!)
        }
    }

    /**
     * Sends IQUpdateBroadcasts with action delete_broadcast. The reply reaches
     * onBroadcastDeleteResponse with an error flag, the sender and the result.
     */
    override fun deleteBroadcast(broadcastJid: String?) {
        try {
            FlyXMPP.sendIqWithResponseCallback(IQUpdateBroadcasts(broadcastJid,"delete_broadcast"),object : StanzaListener{
                private fun parseResult(stanza: Stanza) {
                    try {
                        val responseIQ = stanza as ResponseIQ
                        broadcastListener?.onBroadcastDeleteResponse(IQ.Type.error == responseIQ.type,
                            responseIQ.from.toString(),responseIQ.result)
                    } catch (e: Exception) {
                        LogMessage.e(TAG, e)
                    }
                }

                override fun processStanza(paramStanza: Stanza) {
                    parseResult(paramStanza)
                }
            })
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    /**
     * The user's JID is reduced to its bare form before it goes into the IQ, and status is passed
     * as given. Any send exception is reported to the listener.
     */
    override fun exitParticipantFromGroup(
        jid: String, userJid: String,
        status: String,
        listener: StanzaResponseListener
    ) {
        LogMessage.d(TAG, "#group exitParticipantFromGroup IQ called groupJid => $jid")
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQParticipants(
                    jid,
                    XmppUtils.getJidWithoutResource(userJid), status
                ),
                ExitParticipantFromGroupListener(jid, listener)
            )
        } catch (e: Exception) {
            LogMessage.d(
                TAG,
                "#group exitParticipantFromGroup IQ response failure groupJid => $jid"
            )
            listener.onFailure(e.localizedMessage!!)
            LogMessage.e(TAG, e)
        }
    }

    /**
     * Not part of the interface. It sends the same IQBlockList as blockedList but hands the reply
     * to GetBlockedListListener instead of parsing it here, and it does not notify the roster
     * listener itself.
     */
    fun getBlockedList(listener: StanzaResponseListener) {
        try {
            FlyXMPP.sendIqWithResponseCallback(IQBlockList(), GetBlockedListListener(listener))
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
            listener.onFailure(e.localizedMessage!!)
        }
    }

    /**
     * Fetches all broadcasts. The reply's broadcasts list goes to onGetBroadcastResponse with an
     * error flag. There is no per-call listener, so results reach only broadcastListener.
     */
    override fun getBroadcasts(){
        try {
            FlyXMPP.sendIqWithResponseCallback(IQGetBroadcasts(),object :StanzaListener{
                private fun parseResult(paramStanza: Stanza) {
                    try {
                        val responseIQ = paramStanza as ResponseIQ
                        broadcastListener?.onGetBroadcastResponse(IQ.Type.error == responseIQ.type,
                            responseIQ.broadcasts)
                    } catch (e: Exception) {
                        LogMessage.e(TAG, e)
                    }
                }

                override fun processStanza(paramStanza: Stanza) {
                    parseResult(paramStanza)
                }
            })
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    /**
     * The group JID fills both constructor arguments of IQGetGroupProfile. The reply goes to
     * GetGroupProfileListener, and send exceptions go to the listener.
     */
    override fun getGroupProfile(groupJid: String, listener: StanzaResponseListener) {
        LogMessage.d(TAG, "#group #profile getGroupProfile IQ called groupJid => $groupJid")
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQGetGroupProfile(groupJid, groupJid),
                GetGroupProfileListener(groupJid, listener)
            )
        } catch (e: Exception) {
            listener.onFailure(e.localizedMessage!!)
            LogMessage.e(TAG, e)
        }
    }

    /**
     * GetGroupRosterListener is passed without being constructed, so a single shared object
     * receives every group roster reply. Send failures are only logged.
     */
    override fun getGroupRoster() {
        try {
            FlyXMPP.sendIqWithResponseCallback(IQGetRosterGroups(), GetGroupRosterListener)
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    /**
     * On an error reply, the caller gets a fixed localized failure string. On success, the group
     * listener receives the stanza id, the groups and the caller's listener. With no group
     * listener set, the caller's listener is never called on success.
     */
    override fun getGroups(groupJid: String?, listener: StanzaResponseListener?) {
        LogMessage.d(TAG, "#group getGroups IQ called groupJid => $groupJid")
        try {
            FlyXMPP.sendIqWithResponseCallback(IQGetGroups(groupJid), object : StanzaListener {
                override fun processStanza(paramStanza: Stanza) {
                    try {
                        val responseIQGroup = (paramStanza as ResponseIQGroup)
                        if (IQ.Type.error == responseIQGroup.type) {
                            LogMessage.d(TAG, "#group getGroups IQ response failure")
                            listener?.onFailure(
                                FlyCommons.applicationContext
                                    .getString(R.string.fly_error_iq_call_failure)
                            )
                        } else {
                            LogMessage.d(TAG, "#group getGroups IQ response success")
                            groupListener?.onGroupGetGroupsCallback(
                                paramStanza.stanzaId,
                                responseIQGroup.groupModels,
                                listener
                            )
                        }
                    } catch (e: Exception) {
                        LogMessage.d(TAG, "#group exception getGroups IQ response failure")
                        LogMessage.e(TAG, e)
                        listener?.onFailure(e.localizedMessage!!)
                    }
                }
            })
        } catch (e: Exception) {
            LogMessage.d(TAG, "#group exception getGroups send IQ failure")
            LogMessage.e(TAG, e)
            listener?.onFailure(e.localizedMessage!!)
        }
    }

    /**
     * Only NotConnectedException and InterruptedException become listener failures, with an empty
     * string when the exception has no message. The reply goes to GetMessageByListener.
     */
    override fun getMessageBy(messageId: String, chatType: String, listener: StanzaResponseListener) {
        try {
            FlyXMPP.sendIqWithResponseCallback(IQGetMessage(chatType, messageId),GetMessageByListener(listener))
        } catch (e: SmackException.NotConnectedException){
            listener.onFailure(e.message.orEmpty())
        } catch (e: InterruptedException){
            listener.onFailure(e.message.orEmpty())
        }
    }

     /**
      * Sends IQParticipants with status make_admin for the participant. The reply goes to
      * MakeAdminCallback, and any send exception becomes a listener failure.
      */
     override fun makeAdmin(
        groupJid: String,
        participantJid: String,
        listener: StanzaResponseListener
    ) {
        LogMessage.d(
            TAG,
            "#group#admin makeAdmin  group jid: $groupJid userJid: $participantJid"
        )
        try {
            val iq = IQParticipants(groupJid, participantJid, "make_admin");
             FlyXMPP.sendIqWithResponseCallback(iq, MakeAdminCallback(listener))
        } catch (e: Exception) {
             LogMessage.e(TAG, e)
             listener.onFailure(e.message ?: "")
        }
    }

     /**
      * Same shape as makeAdmin but with status remove_admin; the callback also receives the group
      * JID.
      */
     override fun revokeAdmin(groupJid: String, participantJid: String, listener: StanzaResponseListener) {
      LogMessage.d(
            TAG,
            "#group#admin revokeAdmin  group jid: $groupJid userJid: $participantJid"
        )
        try {
            val iq =
                IQParticipants(
                    groupJid,
                    participantJid,
                    "remove_admin"
                )
            FlyXMPP.sendIqWithResponseCallback(iq, RevokeAdminCallback(groupJid, listener))
        } catch (e: Exception) {
             LogMessage.e(TAG, e)
             listener.onFailure(e.message ?: "")
        }
    }

    /**
     * Fetches the roster. The reply is serialised to XML in the jabber:iq:roster namespace,
     * converted to a JSON string by XmppUtils.parseResult, and read by Gson as a list of Contact;
     * a null result yields an empty list. The list and the caller's listener go to the roster
     * listener, and only send failures reach the caller directly.
     */
    override fun getRoster(responseListener: StanzaResponseListener?) {
        LogMessage.i(TAG, "#chat#group #contact getRoster ")
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQGetRoster(),
                object : StanzaListener {
                    override fun processStanza(stanza: Stanza) {
                        val result =
                            XmppUtils.parseResult(
                                stanza.toXML("jabber:iq:roster").toString()
                            )
                        var userList: List<Contact> = ArrayList()
                        if (result != null) {
                            val gson = FlyUtils.getGSONInstance()
                            // The TypeToken keeps the full List<Contact> type, which Gson needs
                            // because the generic element type is erased at runtime.
                            val listType = object : TypeToken<List<Contact>>() {}.type
                            userList = gson.fromJson(result, listType)
                        }
                        rosterListener?.onRosterCallback(userList, responseListener)
                    }
                }
            )
        } catch (e: Exception) {
            responseListener?.onFailure(e.localizedMessage!!)
            LogMessage.e(TAG, e)
        }
    }

    /**
     * Sends a logout for the given session id. The shared LogoutWebUserCallback object receives
     * the reply, and send errors are only logged.
     */
    override fun logoutWebUser(sessionId: String?) {
        try {
            FlyXMPP.sendIqWithResponseCallback(IQWebLogout(sessionId),LogoutWebUserCallback)
        }  catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    /**
     * Fetches a vCard and turns it into a Profile through XmppUtils.parseResult and Gson. The
     * profile's jid is set to the requested JID before it goes to onProfileCallback. An empty
     * result, or an unset roster listener, becomes an error-response failure for the caller.
     */
    override fun getProfile(jid: String, isLiveUser: Boolean, responseListener: StanzaResponseListener?) {
        LogMessage.i(TAG, "#profile getProfile for: $jid")
        try {
            FlyXMPP.getSubscriptionMode()
            FlyXMPP.sendIqWithResponseCallback(
                IQGetProfile(jid),
                object : StanzaListener {
                    override fun processStanza(stanza: Stanza) {
                        val result =
                            XmppUtils.parseResult(stanza.toXML("vcard-temp").toString())
                        val profile = if (result.isNotEmpty()) {
                            FlyUtils.getGSONInstance()
                                .fromJson(result, Profile::class.java)
                        } else
                            null
                        if (rosterListener != null && profile != null) {
                            profile.jid = jid
                            rosterListener?.onProfileCallback(
                                profile,
                                isLiveUser,
                                responseListener
                            )
                        } else {
                            responseListener?.onFailure(FlyCommons.getApplicationContext().getString(
                                R.string.fly_error_iq_error_response))
                        }
                    }
                })
        } catch (e: Exception) {
            responseListener?.onFailure(e.localizedMessage!!)
            LogMessage.e(TAG, e)
        }
    }

    /**
     * On success, the group listener receives the reply's sender address, the participants (an
     * empty list when null), the details and the caller's listener. Error replies and parse
     * exceptions go straight to the caller.
     */
    override fun getParticipants(jid: String, responseListener: StanzaResponseListener?) {
        LogMessage.d(TAG, "#group getParticipants IQ called groupJid => $jid")
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQGetParticipants(jid),
                object : StanzaListener {
                    override fun processStanza(stanza: Stanza) {
                        try {
                            val iq = stanza as ResponseIQGroup
                            if (IQ.Type.error == iq.type) {
                                LogMessage.d(
                                    TAG,
                                    "#group getParticipants IQ response failure groupJid => $jid"
                                )
                                responseListener?.onFailure(FlyCommons.getApplicationContext().getString(
                                    R.string.fly_error_iq_call_failure))
                            } else {
                                LogMessage.d(
                                    TAG,
                                    "#group getParticipants IQ response success groupJid => $jid"
                                )
                                groupListener?.onGroupGetParticipants(
                                    stanza.from.toString(),
                                    iq.participants?: emptyList(),
                                    iq.details,
                                    responseListener
                                )
                            }
                        } catch (ex: Exception) {
                            LogMessage.d(
                                TAG,
                                "#group getParticipants IQ response failure groupJid => $jid"
                            )
                            LogMessage.e(TAG, ex)
                            responseListener?.onFailure(ex.localizedMessage!!)
                        }
                    }
                })
        } catch (e: Exception) {
            LogMessage.d(TAG, "#group getParticipants IQ response failure groupJid => $jid")
            LogMessage.e(TAG, e)
            responseListener?.onFailure(e.localizedMessage!!)
        }
    }

    /**
     * status is passed to IQParticipants unchanged. The same IQ class is used with make_admin and
     * remove_admin in the admin methods above.
     */
    override fun removeParticipant(
        groupJid: String,
        participantJid: String,
        status: String,
        listener: StanzaResponseListener
    ) {
        LogMessage.d(TAG, "#group removeParticipant IQ called groupJid => $groupJid")
        try {
            val removeParticipantIQ = IQParticipants(groupJid, participantJid, status)
            FlyXMPP.sendIqWithResponseCallback(removeParticipantIQ, RemoveParticipantCallback(groupJid, listener))
        } catch (e: Exception) {
            LogMessage.d(
                TAG,
                "#group removeParticipant IQ response failure groupJid => $groupJid"
            )
            listener.onFailure(e.localizedMessage!!)
            LogMessage.e(TAG, e)
        }
    }

    /**
     * Acknowledges a received stanza id to the server, skipping null or empty ids. AssertionError
     * is caught separately because it is an Error, not an Exception, and would otherwise escape
     * the final catch.
     */
    override fun sendAcknowledgementForMessageStanza(stanzaId: String?) {
        try {
            LogMessage.d(TAG, "#Send MessageAcknowledgement IQ for::$stanzaId")
            if (stanzaId.isNullOrEmpty())
                return
            FlyXMPP.sendIqWithResponseCallback(IQMessageStanzaAcknowledge(stanzaId),MessageStanzaAckCallback)
        } catch (e: SmackException.NotConnectedException) {
            e.printStackTrace()
            LogMessage.d(TAG, "NotConnectedException onMessageAcknowledgement " + Unit)

        } catch (e: InterruptedException) {
            e.printStackTrace()
            LogMessage.d(TAG, "InterruptedException onMessageAcknowledgement " + Unit)
        } catch (e: AssertionError) {
            e.printStackTrace()
            LogMessage.d(TAG, "AssertionErrorException onMessageAcknowledgement " + Unit)
        } catch (e: Exception) {
            e.printStackTrace()
            LogMessage.d(TAG, "Exception onMessageAcknowledgement " + Unit)
        }
    }



    /**
     * Reply handling is in AddParticipantSeenCallback, which receives the JID and the listener.
     * Only not-connected and interrupted failures reach the listener, with an empty string when
     * there is no message.
     */
    override fun sendAddParticipantSeenMessage(jid: String, listener: StanzaResponseListener?) {
        LogMessage.d(TAG, "sendAddParticipantSeenMessage IQ for jid: $jid")
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQAddParticipantSeenMessage(jid), AddParticipantSeenCallback(jid, listener))
        } catch (e: SmackException.NotConnectedException) {
            listener?.onFailure(e.message ?: "")
            LogMessage.d(TAG, e.message!!)
        } catch (e: InterruptedException) {
            listener?.onFailure(e.message ?: "")
            LogMessage.d(TAG, e.message!!)
        }
    }

    /**
     * Acknowledges a mute or unmute action for the JID through the shared MuteUnMuteAckCallback
     * object. Failures are only logged.
     */
    override fun sendAckForMuteUnMuteAction(jid: String?) {
        LogMessage.d(" #muteStatus ", "#mute: Mute/unMute Acknowledgement IQ")
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQMuteUnMuteAcknowledge(jid), MuteUnMuteAckCallback)
        } catch (e: SmackException.NotConnectedException) {
            LogMessage.d(TAG, e.message!!)
        } catch (e: InterruptedException) {
            LogMessage.d(TAG, e.message!!)
        }
    }

    override fun sendAckForMessageReceipt(messageId: String?, status: String?, ackType: String?, timestamp: String?, toJid: String?) {
        synchronized(this) {
            try {
            val message = StanzaBuilder.buildMessage(randomStanzaId)
            message.setLanguage("en")
            message.ofType(Message.Type.chat)
            // entityBareFrom throws XmppStringprepException for a JID that fails stringprep, and
            // the catch below logs it.
            message.to(JidCreate.entityBareFrom(toJid))
            val acknowledgeExtention = AcknowledgeExtension(ackType, messageId, timestamp, status)
            message.addExtension(acknowledgeExtention)
            message.build().let {
                FlyXMPP.sendMessage(it)
            }
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
        }
    }

    /**
     * Fetches recent chats with the limit as given. Only a non-error reply with a non-null list
     * reaches recentChatListener. Errors and exceptions are logged, and there is no per-call
     * listener to tell.
     */
    override fun getRecentChats(limit: String) {
        LogMessage.d(TAG, "getRecentChat List IQ called")
        try {
            FlyXMPP.sendIqWithResponseCallback(
                 IQGetRecentChatList(limit),
                object : StanzaListener {
                    override fun processStanza(stanza: Stanza) {
                        try {
                            val iqResponse = stanza as ResponseGetRecentChatList
                            if (IQ.Type.error != iqResponse.type && iqResponse.getRecentChats() != null) {
                                LogMessage.d(TAG, "getRecentChat List IQ Result => Success")
                                recentChatListener?.onRecentChatListFetched(iqResponse.getRecentChats()!!)
                            } else {
                                LogMessage.d(TAG, "getRecentChat List IQ Result => Error")
                            }
                        } catch (e: Exception) {
                            LogMessage.e(TAG, e)
                        }
                    }
                })
        } catch (e: Exception) {
            LogMessage.d(TAG, e.message!!)
        }
    }

    /**
     * Fetches recent chat profiles for the given date string. Error replies give the caller the
     * server's descriptive text, and success gives the list or an empty list; either way, the
     * roster listener then receives the list. Only not-connected and interrupted send failures are
     * reported to the caller.
     */
    override fun getRecentChatProfiles(date: String, responseListener: StanzaResponseListener?) {
        LogMessage.d(TAG, "#chat #group #userprofile send getRecentChatProfiles IQ")
        try {
            FlyXMPP.sendIqWithResponseCallback(IQFetchRecentChatProfiles(date),
                object : StanzaListener {
                override fun processStanza(stanza: Stanza) {
                    try {
                        val iqResponse = stanza as ResponseQueryVCardProfiles
                        if (IQ.Type.error == (stanza as ResponseQueryVCardProfiles).type) {
                            LogMessage.d(
                                TAG,
                                "#chat #group #userprofile send getRecentChatProfiles IQ Result => Error"
                            )
                            responseListener?.onFailure(stanza.error.descriptiveText)
                        } else {
                            LogMessage.d(
                                TAG,
                                "#chat #group #userprofile send getRecentChatProfiles IQ Result => Success: size: ${iqResponse.recentChatProfiles.size}"
                            )
                            responseListener?.onSuccess(iqResponse.recentChatProfiles ?: ArrayList<RecentChatProfiles>())
                        }
                        rosterListener?.onRecentChatProfileFetched(iqResponse.recentChatProfiles ?: ArrayList())
                    } catch (ex: Exception) {
                        LogMessage.e(
                            TAG,
                            "#chat #group #userprofile exception while getRecentChatProfiles IQ Result => Error"
                        )
                        LogMessage.e(TAG, ex)
                        responseListener?.onFailure(ex.message!!)
                    }
                }
            })
        } catch (e: SmackException.NotConnectedException) {
            responseListener?.onFailure(e.message!!)
            LogMessage.d(TAG, e.message!!)
        } catch (e: InterruptedException) {
            responseListener?.onFailure(e.message!!)
            LogMessage.d(TAG, e.message!!)
        }
    }

    /**
     * The integer limit is sent as its decimal string. The reply goes to
     * RecentChatByTopicIdCallback, and any send exception is reported to the listener.
     */
    override fun getRecentChatByTopicId(limit: Int, topicId: String?, topicTime: String, listener: StanzaResponseListener?) {
        LogMessage.d(TAG, "getTopicBasedRecentChat List IQ called")
        try {
            FlyXMPP.sendIqWithResponseCallback(IQGetRecentChatListByTopicId(limit.toString(), topicId, topicTime),
                RecentChatByTopicIdCallback(listener))
        } catch (e: Exception) {
            LogMessage.d(TAG, e.message!!)
            listener?.onFailure(e.message.toString())
        }
    }

    /**
     * Sends action remove_broadcast_users with the JIDs. The reply goes to
     * onBroadcastUsersRemoveResponse with an error flag, the sender and the result.
     */
    override fun removeBroadcastUsers(broadcastId: String?, userJids: List<String?>) {
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQBroadcast(broadcastId,"remove_broadcast_users", userJids),
                object : StanzaListener {
                    override fun processStanza(stanza: Stanza) {
                        parseResult(stanza)
                    }

                    private fun parseResult(stanza: Stanza?) {
                        try {
                            val response = stanza as ResponseIQ
                            broadcastListener?.onBroadcastUsersRemoveResponse(
                                IQ.Type.error == stanza.type,
                                stanza.from.toString(),
                                response.result
                            )
                        } catch (e: Exception) {
                            LogMessage.e(TAG, e)
                        }
                    }
                })
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    /**
     * Sends one-to-one call signalling as a chat message with a CallContentExtension. The stanza
     * id is the caller's msgId, not a random one, so the caller controls it. Failures are only
     * logged.
     */
    override fun sendCallMessage(callDetails: CallDetails) {
        try {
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

    /**
     * Sends a standard chat-state extension in a chat message with a fresh random id. Failures are
     * only logged.
     */
    override fun sendChatTypingStatus(messageTo: String, chatState: ChatState) {
        try {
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


    /**
     * Only the chat type goes into the IQ. Not-connected and interrupted failures go to the
     * listener, and the shared SendClearAllMessagesCallback object receives the reply.
     */
    override fun sendClearAllMessages(chatType: String, listener: StanzaResponseListener) {
        LogMessage.d(TAG, "#chat#group send sendClearAllMessages IQ")
        try {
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

    /**
     * Sends a clear request with the jid, chat type, favourite flag, delete type and last message
     * id, in that order. ClearMessageCallback receives the reply together with the JID and the
     * listener.
     */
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
            listener.onFailure(e.message ?: "")
            LogMessage.d(TAG, e.message!!)
        } catch (e: InterruptedException) {
            listener.onFailure(e.message ?: "")
            LogMessage.d(TAG, e.message!!)
        }
    }

    /**
     * callLogIds is one string, passed as is to IQDeleteCallLog together with the status and the
     * target user. DeleteCallLogCallback receives the reply.
     */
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

    /**
     * Only not-connected and interrupted failures reach the listener. The reply goes to
     * DeleteGroupCallback together with the group JID.
     */
    override fun sendDeleteGroup(groupJid: String, listener: StanzaResponseListener) {
        LogMessage.d(TAG, "#chat#group send sendDeleteGroup IQ for group jid: $groupJid")
        try {
            FlyXMPP.sendIqWithResponseCallback(IQDeleteGroup(groupJid), DeleteGroupCallback(groupJid, listener))
        } catch (e: SmackException.NotConnectedException) {
            listener.onFailure(e.localizedMessage!!)
            LogMessage.d(TAG, e.message!!)
        } catch (e: InterruptedException) {
            listener.onFailure(e.localizedMessage!!)
            LogMessage.d(TAG, e.message!!)
        }
    }

    /**
     * The IQ constructor takes its arguments in a different order from this method: deleteFor,
     * messageFor, then keyId. Any change to either signature has to keep that mapping.
     */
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

    /**
     * Sends a group call IQ. The call metadata array is converted to a string, JSON-quoted, and
     * stripped of its outer quotes before it goes into the IQ. A not-connected or interrupted
     * failure is logged and reported to CallManager as a call action error message, each with its
     * own numeric code; other exceptions propagate to the caller.
     */
    override fun sendGroupCallMessage(groupCallMessageParams: GroupCallMessageParams) {
        LogMessage.d(TAG, "#avcall sendGroupCallMessage IQ request")
        try {
            LogMessage.d(TAG, "#avcall sendGroupCallMessage IQ request ")

            val metaData =
                CallMetaDataUtils.convertMetaDataArray(groupCallMessageParams.callMetaDataArray)
            LogMessage.d(TAG, "#avcall sendGroupCallMessage IQ request callMetaData:$metaData")
            // JSONObject.quote wraps the string in quotes and escapes characters inside it. For
            // {"k":"v"} it returns "{\"k\":\"v\"}", and removing the first and last characters
            // below leaves {\"k\":\"v\"}, with the inner quotes still escaped.
            val quotedCallMetaData = JSONObject.quote(metaData)
            LogMessage.d(TAG,
                "#avcall sendGroupCallMessage IQ request quotedCallMetaData:$quotedCallMetaData")
            // strip the double quotes that JSONObject.quote adds
            val finalCallMetaData = quotedCallMetaData.substring(1, quotedCallMetaData.length - 1)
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
            CallManager.sendCallActionMessage(FlyExtensions.getString(R.string.fly_info_action_make_call_error_process_call),false,100630,true)
        } catch (e: InterruptedException) {
            Log.d(TAG, e.message ?: e.toString())
            CallLogger.callLog(TAG, " #callflow  SDK sent the call IQ FAILURE InterruptedException", true)
            CallManager.sendCallActionMessage(FlyExtensions.getString(R.string.fly_info_action_make_call_error_process_call),false,100631,true)
        }
    }

    /**
     * Sends IQGroupComposing, the same IQ class used for group typing, with the status and the
     * message id. The reply goes to GroupRecallStatusCallback, and any send exception becomes a
     * listener failure.
     */
    override fun sendGroupRecallStatus(
        jid: String,
        status: String,
        mid: String,
        listener: StanzaResponseListener,
    ) {
        try {
            FlyXMPP.sendIqWithResponseCallback(IQGroupComposing(jid, status, mid),
                GroupRecallStatusCallback(listener)
            )
        } catch (e: Exception) {
           listener.onFailure(e.message?:"")
            LogMessage.e(TAG, e)
        }
    }

    /**
     * Sent with no reply callback and an empty message id. Smack's ChatState constants are
     * lower-case, so toString gives names such as composing.
     */
    override fun sendGroupTypingStatus(jid: String, status: ChatState) {
        LogMessage.i(TAG, "#typing sendGroupTypingStatus")
        try {
            FlyXMPP.sendStanza(IQGroupComposing(jid, status.toString(), ""))
        } catch (e: java.lang.Exception) {
            LogMessage.e(TAG, e)
        }
    }

    /**
     * The last-seen IQ is sent as type set. Only not-connected and interrupted failures reach the
     * listener.
     */
    override fun sendLastSeenStatus(forWho: String?, listener: StanzaResponseListener?) {
        try {
            val iq: IQ = LastSeenIQ(forWho)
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

    /**
     * Replies go to the shared MeetingStatusCallback object. Send failures are only logged, so the
     * caller learns nothing about them.
     */
    override fun sendMeetingStatusMessage(meetingStatusMessageParams: SendMeetingStatusMessageParams) {
        LogMessage.d(TAG, "#avcall sendMeetingStatusMessage IQ request")
        try {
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
            Log.d(TAG, e.message ?: e.toString())
        }
    }

    /**
     * Sends a delivered receipt for messageId as a chat message with a StatusExtension. The reply
     * that DeliveredStanzaFilter matches for that id goes to MessageDeliveredReceiptCallback. When
     * FlyXMPP reports no connection, nothing is sent and the listener is not called. Exceptions
     * reach the listener only when they carry a message.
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
            if (FlyXMPP.isConnected()) {
                val messageBuilder: MessageBuilder = StanzaBuilder.buildMessage(randomStanzaId)
                messageBuilder.to(JidCreate.entityBareFrom(toUser))
                messageBuilder.ofType(Message.Type.chat)
                messageBuilder.addExtension(StatusExtension("delivered", messageId, groupId))
                val filter = DeliveredStanzaFilter(messageId)
                val message = messageBuilder.build()
                FlyXMPP.sendStanzaWithResponseCallback(message, filter,
                    MessageDeliveredReceiptCallback(messageId, toUser, listener)
                )
            }
        } catch (e: Exception) {
            if (e.message != null && listener != null)
                listener.onFailure(e.message!!)
            LogMessage.e(TAG, e)
        }
    }

    /**
     * Read-receipt counterpart of sendMessageDeliveredReceipt: status seen and ReadStanzaFilter
     * for the reply. It follows the same connection check and failure rules and takes the same
     * instance lock.
     */
    @Synchronized
    override fun sendMessageReadReceipt(
        messageId: String, toUser: String, groupId: String, listener: StanzaResponseListener?,
    ) {
        try {
            LogMessage.d(TAG, "#receipt sendMessageReadReceipt() messageId: $messageId")
            if (FlyXMPP.isConnected()) {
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

    /**
     * Sends IQNotifyRosters with no reply callback. Failures are only logged.
     */
    override fun sendNotifyAllRosters(userJid: String?) {
        try {
            FlyXMPP.sendStanza(IQNotifyRosters(userJid))
        } catch (e: SmackException.NotConnectedException) {
            LogMessage.d(TAG, e.message!!)
        } catch (e: InterruptedException) {
            LogMessage.d(TAG, e.message!!)
        }
    }

    /**
     * Sends a recall status as a chat message with an empty group id; the reply is matched by
     * RecallStanzaFilter. Unlike the receipt methods, it has no connection check and is not
     * synchronized. Any exception goes to the listener.
     */
    override fun sendRecallStatusForSingleChat(messageId: String, toUser: String, listener: StanzaResponseListener) {
        try {
            LogMessage.d(TAG, "sendRecallStatusForSingleChat() for messageId: $messageId toUser: $toUser")
            val messageBuilder: MessageBuilder = StanzaBuilder.buildMessage(randomStanzaId)
            messageBuilder.to(JidCreate.entityBareFrom(toUser))
            messageBuilder.ofType(Message.Type.chat)
            messageBuilder.addExtension(StatusExtension("recall", messageId, ""))
            val filter = RecallStanzaFilter(messageId)
            val message = messageBuilder.build()
            FlyXMPP.sendStanzaWithResponseCallback(message, filter, RecallStatusCallback(messageId, toUser, listener))
        } catch (e: Exception) {
            listener.onFailure(e.message?:"")
            LogMessage.e(TAG, e)
        }
    }

    /**
     * Builds a register_notify IQ of type set, addressed to the bare JID, and sends it without
     * waiting for a reply. A JID that fails stringprep is caught along with connection failures.
     */
    override fun sendRegisterSuccess(toJid: String?) {
        try {
            val registerNotifyIq: IQ =
                RegisterNotifyIQ("register_notify")
            registerNotifyIq.type = IQ.Type.set
            registerNotifyIq.to = JidCreate.entityBareFrom(toJid)
            FlyXMPP.sendStanza(registerNotifyIq)
        } catch (e: SmackException.NotConnectedException) {
            LogMessage.d(TAG, e.message!!)
        } catch (e: InterruptedException) {
            LogMessage.d(TAG, e.message!!)
        } catch (e: XmppStringprepException) {
            LogMessage.d(TAG, e.message!!)
        }
    }

    /**
     * isArchive is sent as 1 or 0. The reply goes to ArchiveUnArchiveChatCallback.
     */
    override fun setArchiveUnArchiveChat(
        jid: String?,
        isArchive: Boolean,
        listener: StanzaResponseListener,
    ) {
        TagMessageLogger.log("#chat #ArchiveUnArchiveChat jid => ", jid, TAG)
        val archiveStatus = if (isArchive) "1" else "0"
        try {
            FlyXMPP.sendIqWithResponseCallback(IQArchiveUnArchiveChats(jid, archiveStatus),
                ArchiveUnArchiveChatCallback(listener)
            )
        } catch (e: Exception) {
            listener.onFailure(e.message?:"")
            LogMessage.e(TAG, e)
        }
    }


    /**
     * true is sent as 1 and false as 0. The reply goes to ArchivedSettingsResponseListener.
     */
    override fun setArchivedSettings(isArchived: Boolean, listener: StanzaResponseListener) {
        LogMessage.d(TAG, "#chat #ArchivedSettings")
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQArchivedSettings(if (isArchived) "1" else "0"),
                ArchivedSettingsResponseListener(listener)
            )
        } catch (e: Exception) {
            listener.onFailure(e.message ?: "")
            LogMessage.e(TAG, e)
        }
    }

    override fun setBroadcastListener(broadcastListener: BroadcastListener?) {
        this.broadcastListener = broadcastListener
    }

    /**
     * The busy flag is sent as 1 or 0, together with the busy message.
     */
    override fun setBusySettings(
        isBusy: Boolean,
        busyMessage: String,
        listener: StanzaResponseListener
    ) {
        LogMessage.d(TAG, "#chat #BusySettings")

        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQBusySettings(if (isBusy) "1" else "0", busyMessage),
                BusySettingsResponseListener(listener)
            )
        } catch (e: Exception) {
            listener.onFailure(e.message ?: "")
            LogMessage.e(TAG, e)
        }
    }

    override fun setCallListener(callListener: CallListener?) {
        this.callListener = callListener
    }

    /**
     * Sends the standard message carbons enable request without waiting for a reply. Once the
     * server accepts it, copies of messages sent or received on the account's other sessions
     * arrive wrapped in carbons:2 sent or received elements, the form handleCarbonCopyMessages
     * reads.
     */
    override fun setCarbon() {
        try {
            FlyXMPP.sendStanza(IQCarbons.Enable())
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    /**
     * Sends IQFavouriteMessage for the message and the chat JID. The reply goes to
     * FavouriteMessageResponseListener.
     */
    override fun setFavouriteMessage(
        messageId: String?,
        jid: String?,
        listener: StanzaResponseListener
    ) {
        LogMessage.d(TAG, "#chat#group setFavouriteMessage for messageId: $messageId")
        try {
            val iqFavouriteMessage = IQFavouriteMessage(messageId, jid)
            FlyXMPP.sendIqWithResponseCallback(
                iqFavouriteMessage,
                FavouriteMessageResponseListener(listener)
            )
        } catch (e: Exception) {
            listener.onFailure(e.message ?: "")
            LogMessage.e(TAG, e)
        }
    }

    override fun setGroupCallListener(groupCallListener: GroupCallListener?) {
        this.groupCallListener = groupCallListener
    }

    /**
     * Sends the group profile. The reply first reaches the group listener with an error flag, the
     * sender and the result. Then the caller gets onSuccess with success, or onFailure with the
     * localized failure string when the reply is an error.
     */
    override fun setGroupInfo(profile: Profile, listener: StanzaResponseListener) {
        LogMessage.d(TAG, "#group#profile setGroupInfo()")
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQSetGroupInfo(profile),
                object : StanzaListener {
                    override fun processStanza(stanza: Stanza) {
                        parseUpdateResult(stanza)
                    }

                    private fun parseUpdateResult(stanza: Stanza?) {
                        val responseIQGroup = stanza as ResponseIQGroup
                        LogMessage.d(TAG, "#group#profile setGroupInfo() success")
                        groupListener?.onGroupUpdated(
                            IQ.Type.error == responseIQGroup.type,
                            responseIQGroup.from.toString(),
                            responseIQGroup.result
                        )
                        if (IQ.Type.error == responseIQGroup.type) {
                            listener.onFailure(FlyCommons.applicationContext.getString(R.string.fly_error_iq_call_failure))
                        } else {
                            listener.onSuccess("success")
                        }
                    }
                }
            )

        } catch (e: Exception) {
            LogMessage.e(TAG, "#group#profile setGroupInfo() failure")
            LogMessage.e(TAG, e)
            listener.onFailure("failure: got exception")
        }
    }

    override fun setGroupListener(groupListener: GroupListener?) {
        this.groupListener = groupListener
    }

    override fun setLoginListener(loginListener: com.norroria.xmpp.chat.listener.LoginListener?) {
        this.loginListener = loginListener
    }

    override fun setMessageListener(messageListener: MessageListener?) {
        this.messageListener = messageListener
    }

    /**
     * Adds an async listener for every presence stanza on the connection, and each presence goes
     * to the roster listener. A presence with a vCard update element whose bare from equals its
     * bare to triggers a new fetch of the user's own profile, with no caller listener.
     */
    override fun setPresenceListener(connection: XMPPTCPConnection) {

        val listener = StanzaListener {
            val presence = it as Presence
            LogMessage.d(
                TAG,
                "#chat presence received for :${XmppUtils.getJidWithoutResource(presence.from.toString())} isAvailable: ${presence.isAvailable}"
            )
            if (rosterListener != null) {
                rosterListener!!.onRosterPresenceChanged(presence)
            }
            // vcard-temp:x:update is the standard presence element that announces a changed vCard
            // avatar. Because the bare from and to must match, the re-fetch follows only
            // announcements from the user's own account.
            if (presence.hasExtension("x", "vcard-temp:x:update") && XmppUtils.getJidWithoutResource(
                    presence.from.toString()
                ) == XmppUtils.getJidWithoutResource(
                    presence.to.toString()
                )
            ) {
                getProfile(
                    XmppUtils.getJidWithoutResource(
                        connection.user?.toString() ?: Prefs.getUserJID()
                    ), false, null
                )
            }
        }
        val filter = StanzaTypeFilter(Presence::class.java)
        connection.addAsyncStanzaListener(listener, filter)
    }

    override fun setRecentChatListener(recentChatListener: RecentChatListener?) {
        this.recentChatListener = recentChatListener
    }

    override fun setRosterListener(rosterListener: RosterCallbackListener?) {
        this.rosterListener = rosterListener
    }

    override fun setTimeOffsetListener(timeOffsetListener: TimeOffsetListener?) {
        this.timeOffsetListener = timeOffsetListener
    }

    override fun setTypingStatusListener(typingStatusListener: TypingStatusListener?) {
        this.typingStatusListener = typingStatusListener
    }

    /**
     * Registers one of the two push handlers: true selects block and false selects unblock.
     */
    override fun setUpCarbonIQRequestHandler(connection: XMPPTCPConnection, isBlock: Boolean) {

        if (isBlock) {
            setUpCarbonBlockHandler(connection)
        } else {
            setUpCarbonUnBlockHandler(connection)
        }
    }

    /**
     * Registers both push handlers. Each registration logs its own failure, so one failing does
     * not stop the other.
     */
    override fun setUpCarbonIQRequestHandler(connection: XMPPTCPConnection) {
        setUpCarbonBlockHandler(connection)
        setUpCarbonUnBlockHandler(connection)
    }

    /**
     * Wires incoming message stanzas into the queue. Smack runs synchronous listeners in stanza
     * order, so offering each stanza here keeps arrival order, while the slower work happens in
     * the drain loop started next.
     */
    override fun setupXMPPMessageListener(connection: XMPPTCPConnection) {
        try {
            val filter = StanzaTypeFilter(Message::class.java)
            connection.addSyncStanzaListener(object : StanzaListener {
                override fun processStanza(stanza: Stanza) {
                    messageQueue.offer(stanza)
                }
            }, filter)
            messageProcessingQueue(connection)
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    override fun getServerTime() {
    }

    /**
     * Sends an unblock IQ. FlyXMPP.unRegisterCarbonIQRequestHandler(false) runs first; false is
     * the unblock flavour. Every exception is caught, reported to the listener if one is given,
     * and logged.
     */
    override fun unBlockContact(contactJid: String, unblockListener: StanzaResponseListener?) {
        LogMessage.d(TAG, "UnBlock Contact IQ : Jid => $contactJid ")
        try {
            FlyXMPP.unRegisterCarbonIQRequestHandler(false)
            val iqUnblockContact = IQUnblockContact(contactJid)
            FlyXMPP.sendIqWithResponseCallback(
                iqUnblockContact,
                UnblockContactResponseListener(contactJid, unblockListener)
            )
        } catch (e: SmackException.NotConnectedException) {
            unblockListener?.onFailure(e.message!!)
            LogMessage.d(TAG, e.message!!)
            e.printStackTrace()
            CallLogger.callTestingLog("#block exception on UnblockContact-->" + Unit)
        } catch (e: InterruptedException) {
            unblockListener?.onFailure(e.message!!)
            LogMessage.d(TAG, e.message!!)
            e.printStackTrace()
            CallLogger.callTestingLog("#block exception on UnblockContact-->" + Unit)
        } catch (e: Exception) {
            unblockListener?.onFailure(e.message!!)
            LogMessage.e(TAG, e)
            e.printStackTrace()
            CallLogger.callTestingLog("#block exception on UnblockContact-->" + Unit)
        }
    }

    /**
     * Removes the block handler when isBlock is true and the unblock handler otherwise; the other
     * handler stays registered. Failures are only logged.
     */
    override fun unRegisterCarbonIQRequestHandler(connection: XMPPTCPConnection, isBlock: Boolean) {

        if (isBlock) {
            try {
                connection.unregisterIQRequestHandler(blockIQRequestHandler)
            } catch (e: Exception) {
                e.printStackTrace()
                CallLogger.callTestingLog("#block while block unRegisterCarbonIQRequestHandler  exception->" + Unit)
            }
        } else {
            try {
                connection.unregisterIQRequestHandler(unBlockIQRequestHandler)
            } catch (e: Exception) {
                e.printStackTrace()
                CallLogger.callTestingLog("#block while unblock unRegisterCarbonIQRequestHandler  exception->" + Unit)
            }
        }
    }

    /**
     * Sends action broadcast_name_update with the new name. The reply goes to
     * onBroadcastUpdateResponse with an error flag, the sender and the result.
     */
    override fun updateBroadcastName(id: String?, name: String?) {
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQUpdateBroadcasts(id, "broadcast_name_update", name),
                object : StanzaListener {
                    override fun processStanza(stanza: Stanza) {
                        parseResult(stanza)
                    }

                    private fun parseResult(stanza: Stanza?) {
                        try {
                            val responseIQ = stanza as ResponseIQ
                            broadcastListener?.onBroadcastUpdateResponse(
                                IQ.Type.error == responseIQ.type,
                                responseIQ.from.toString(),
                                responseIQ.result
                            )
                        } catch (e: Exception) {
                            LogMessage.e(TAG, e)
                        }
                    }
                })
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    /**
     * Update current user profile info
     *
     * @param profile User profile
     */
    override fun updateProfile(
        profile: Profile,
        iqRequestListener: StanzaResponseListener?,
        isStatusUpdate: Boolean
    ) {
        // The reply is serialised in vcard-temp and parsed with DOM. The type attribute of the
        // first iq element decides the outcome: result, compared ignoring case, means success. The
        // roster listener hears the same outcome only when this is not a status update. Inside the
        // callback, only IO, parser configuration and SAX errors are caught.
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQUpdateVCard(profile),
                object : StanzaListener {

                    override fun processStanza(stanza: Stanza) {
                        parseUpdateResult(stanza)
                    }

                    private fun parseUpdateResult(stanza: Stanza) {
                        try {
                            val factory = DocumentBuilderFactory.newInstance()
                            val builder = factory.newDocumentBuilder()
                            val inputSource = InputSource()
                            inputSource.characterStream =
                                StringReader(stanza.toXML("vcard-temp").toString())
                            val document = builder.parse(inputSource)
                            val item = document.getElementsByTagName("iq").item(0) as Element

                            if (!isStatusUpdate) {
                                rosterListener?.onProfileListener(
                                    "result".equals(
                                        item.getAttribute("type"),
                                        true
                                    )
                                )
                            }
                            if ("result".equals(item.getAttribute("type"), true)) {
                                iqRequestListener?.onSuccess()
                            } else {
                                iqRequestListener?.onFailure("Server failure")
                            }
                        } catch (e: IOException) {
                            LogMessage.e(TAG, e)
                            iqRequestListener?.onFailure(e.localizedMessage!!)
                        } catch (e: ParserConfigurationException) {
                            LogMessage.e(TAG, e)
                            iqRequestListener?.onFailure(e.localizedMessage!!)
                        } catch (e: SAXException) {
                            LogMessage.e(TAG, e)
                            iqRequestListener?.onFailure(e.localizedMessage!!)
                        }
                    }
                })
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
            iqRequestListener?.onFailure(e.localizedMessage!!)
        }
    }

    /**
     * Send failures are only logged; the listener hears only what
     * UnFavouriteAllMessageResponseListener reports.
     */
    override fun updateUnFavouriteAllMessage(listener: StanzaResponseListener) {
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQUnFavouriteAllMessage(),
                UnFavouriteAllMessageResponseListener(listener)
            )
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    /**
     * Same as updateUnFavouriteAllMessage but for one message and chat JID. Send failures are not
     * reported to the listener.
     */
    override fun updateUnFavouriteMessage(
        messageId: String?,
        jid: String?,
        listener: StanzaResponseListener
    ) {
        LogMessage.d(TAG, "#chat#group updateUnFavouriteMessage for messageId: $messageId")
        try {
            val iqUnFavouriteMessage = IQUnFavouriteMessage(messageId, jid)
            FlyXMPP.sendIqWithResponseCallback(
                iqUnFavouriteMessage,
                UnFavouriteMessageResponseListener(listener)
            )
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    /**
     * Listener registered behind VcardIQFilter. It serialises the stanza in vcard-temp, converts
     * it to JSON, reads a Contact with Gson, sets the contact's jid to the full sender address,
     * and reports it through onProfileUpdated. Null or empty JSON, or an unset roster listener,
     * ends without a callback.
     */
    internal inner class VCardIQListener : StanzaListener {

        override fun processStanza(stanza: Stanza) {
            val fromJid = stanza.from.toString()
            val vcardReceived = stanza.toXML("vcard-temp").toString()
            val contactJsonString = XmppUtils.parseResult(vcardReceived)
            if (contactJsonString != null && contactJsonString.isNotEmpty()) {
                val contact: Contact =
                    FlyUtils.getGSONInstance().fromJson(contactJsonString, Contact::class.java)
                Log.e(
                    TAG,
                    "VCardIQListener: " + FlyUtils.getGSONInstance().toJson(stanza)
                )
                if (rosterListener != null) {
                    contact.jid = fromJid
                    LogMessage.d(
                        TAG,
                        "#userprofile processStanza onProfileUpdated from: $fromJid"
                    )
                    rosterListener!!.onProfileUpdated(fromJid, contact)
                }
            }
        }
    }


    /**
     * Registered twice, behind the block and the unblock contact filters. When a block or unblock
     * IQ has a bare from equal to its bare to, it requests the blocked list again with no
     * listener, so the roster listener receives the new list. Any exception is logged.
     */
    internal inner class BlockListListener : StanzaListener {
        override fun processStanza(stanza: Stanza) {
            try {
                if (stanza is ResponseBlockUser || stanza is ResponseUnblockUser) {
                    if (XmppUtils.getJidWithoutResource(stanza.from.toString()) == XmppUtils.getJidWithoutResource(
                            stanza.to.toString()
                        )
                    ) {
                        blockedList(null)
                    }
                }
                Log.e(
                    TAG,
                    "processStanza: " + FlyUtils.getGSONInstance().toJson(stanza)
                )
            } catch (e: Exception) {
                LogMessage.e(TAG, e)
            }
        }
    }

    companion object {
        internal const val TAG = "XMPPController"
    }
}

/*
 * Declares the operations a client controller offers on top of a Smack XMPPTCPConnection:
 * connection setup, installing listeners, and requests for rosters, profiles, groups, broadcasts,
 * receipts, calls, archiving, blocking, busy status and message carbons. Request methods that take
 * a StanzaResponseListener report their outcome through its onSuccess or onFailure; where that
 * parameter is nullable, the caller may pass no listener. Every setter that takes a listener
 * object also accepts null. configureConnectionSettings may return null, but every method here
 * that takes an XMPPTCPConnection needs a non-null one.
 */
package com.norroria.xmpp

import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smackx.chatstates.ChatState
import com.norroria.xmpp.call.CallDetails
import com.norroria.xmpp.call.CallListener
import com.norroria.xmpp.chat.listener.BroadcastListener
import com.norroria.xmpp.chat.listener.GroupCallListener
import com.norroria.xmpp.chat.listener.GroupListener
import com.norroria.xmpp.chat.listener.LoginListener
import com.norroria.xmpp.chat.listener.MessageListener
import com.norroria.xmpp.chat.listener.RecentChatListener
import com.norroria.xmpp.chat.listener.RosterCallbackListener
import com.norroria.xmpp.chat.listener.TimeOffsetListener
import com.norroria.xmpp.chat.listener.TypingStatusListener
import com.norroria.xmpp.chat.models.ConnectionSettings
import com.norroria.xmpp.chat.models.CreateGroupModel
import com.norroria.xmpp.chat.models.GroupCallMessageParams
import com.norroria.xmpp.chat.models.Profile
import com.norroria.xmpp.chat.models.SendMeetingStatusMessageParams

interface IXMPPController {
    /**
     * The result is nullable, so check it before passing it to setupXMPPMessageListener,
     * setPresenceListener or the carbon handler methods, which all take a non-null connection.
     */
    fun configureConnectionSettings(connectionSettings: ConnectionSettings): XMPPTCPConnection?
    fun setupXMPPMessageListener(connection: XMPPTCPConnection)
    fun setRosterListener(rosterCallbackListener: RosterCallbackListener?)
    fun getRoster(listener: StanzaResponseListener?)
    fun getProfile(jid: String,isNotify: Boolean,listener: StanzaResponseListener?)
    /**
     * doFetch defaults to false. In Kotlin an override cannot declare its own default, so this
     * false applies to every implementation when a caller leaves the argument out.
     */
    fun updateProfile(
        request: Profile,
        listener: StanzaResponseListener?,
        doFetch: Boolean = false
    )
    fun setLoginListener(loginListener: LoginListener?)
    fun addProviders()
    fun sendNotifyAllRosters(profileDetails: String?)
    /**
     * Unlike most lookups here, the listener is non-null, so the caller must always supply one.
     */
    fun getMessageBy(jid: String, messageId: String, listener: StanzaResponseListener)
    fun sendAcknowledgementForMessageStanza(idString: String?)
    fun logoutWebUser(userId: String?)
    fun setMessageListener(messageListener: MessageListener?)
    fun setTypingStatusListener(typingStatusListener: TypingStatusListener?)
    fun sendChatTypingStatus(jid: String, chatState: ChatState)
    fun sendGroupTypingStatus(jid: String, chatState: ChatState)
    fun changeWebPassword(jid: String?)
    fun setBroadcastListener(broadcastListener: BroadcastListener?)
    fun getBroadcasts()
    fun deleteBroadcast(jid: String?)
    fun updateBroadcastName(jid: String?, name: String?)
    /**
     * Both broadcastJid and the entries of userList are nullable, as are the parameters of
     * createBroadcast. Implementations of this and removeBroadcastUsers must cope with null jids.
     */
    fun addBroadcastUsers(broadcastJid: String?, userList: List<String?>?)
    /**
     * The list itself is non-null here, while addBroadcastUsers accepts a null list. Its entries
     * may still be null.
     */
    fun removeBroadcastUsers(broadcastJid: String?, userList: List<String?>)
    fun getGroupProfile(jid: String, listener: StanzaResponseListener)
    fun createBroadcast(broadcastJid: String?, broadcastName: String?, participants: List<String?>?)
    fun createGroup(
        createGroupdata: CreateGroupModel,
        listener: StanzaResponseListener
    )
    fun updateUnFavouriteAllMessage(listener: StanzaResponseListener)
    fun updateUnFavouriteMessage(
        jid: String?, messageId: String?, listener: StanzaResponseListener
    )
    fun setFavouriteMessage(
        jid: String?, messageId: String?, listener: StanzaResponseListener
    )
    fun getGroupRoster()
    /**
     * The listener defaults to null, so a call may omit it. The same default applies to
     * getParticipants and sendLastSeenStatus.
     */
    fun getGroups(jid: String?, listener: StanzaResponseListener? = null)
    fun getParticipants(jid: String, listener: StanzaResponseListener? = null)
    fun sendLastSeenStatus(toJid: String?, listener: StanzaResponseListener? = null)
    fun sendRegisterSuccess(toJid: String?)
    fun makeAdmin(
        groupJid: String, participantJid: String, listener: StanzaResponseListener
    )
    fun revokeAdmin(groupJid: String, participantJid: String, listener: StanzaResponseListener)
    fun exitParticipantFromGroup(
        groupJid: String, participantJid: String, msgId: String, listener: StanzaResponseListener
    )
    fun sendDeleteGroup(groupJid: String, listener: StanzaResponseListener)
    fun removeParticipant(
        groupJid: String, participantJid: String, msgId: String, listener: StanzaResponseListener
    )
    fun addParticipants(
        groupJid: String, msgId: String, users: List<String>, listener: StanzaResponseListener
    )

    fun setGroupInfo(request: Profile, listener: StanzaResponseListener)
    fun setRecentChatListener(recentChatListener: RecentChatListener?)
    fun getRecentChats(toJid: String)
    fun getServerTime()
    fun setTimeOffsetListener(timeOffsetListener: TimeOffsetListener?)
    fun getRecentChatProfiles(type: String, listener: StanzaResponseListener?)
    /**
     * Only topicId may be null. queryId is a plain Int, and type and listener keep the same form
     * as in getRecentChatProfiles.
     */
    fun getRecentChatByTopicId(
        queryId: Int,
        topicId: String?,
        type: String,
        listener: StanzaResponseListener?
    )

    /**
     * sendMessageDeliveredReceipt takes the same parameters in the same order, so swapping one for
     * the other at a call site still compiles.
     */
    fun sendMessageReadReceipt(
        toJid: String, messageId: String, type: String, listener: StanzaResponseListener?
    )
    fun sendMessageDeliveredReceipt(
        toJid: String, messageId: String, type: String, listener: StanzaResponseListener?
    )
    fun sendAckForMuteUnMuteAction(id: String?)
    /**
     * All five parameters are nullable. sendClearMessage uses the same first five names as
     * non-null Strings and adds a required listener.
     */
    fun sendAckForMessageReceipt(
        toJid: String?,
        messageId: String?,
        idString: String?,
        fromJid: String?,
        notifyName: String?
    )

    fun setCallListener(callListener: CallListener?)
    fun sendCallMessage(callDetails: CallDetails)

    fun sendMeetingStatusMessage(callDetails: SendMeetingStatusMessageParams)
    fun sendRecallStatusForSingleChat(jid: String, messageId: String, listener: StanzaResponseListener)
    fun setGroupListener(groupListener: GroupListener?)
    /**
     * msgIds is a single nullable String rather than a list, so any way of packing several ids
     * into it is left to the caller and the implementation.
     */
    fun sendDeleteMessage(jid: String?, msgIds: String?, type: String?, listener: StanzaResponseListener)
    fun sendAddParticipantSeenMessage(fromJid: String, listener: StanzaResponseListener?)
    fun sendClearMessage(
        toJid: String, messageId: String, idString: String, fromJid: String,
        notifyName: String, listener: StanzaResponseListener
    )

    fun sendClearAllMessages(jid: String, listener: StanzaResponseListener)
    fun setArchiveUnArchiveChat(toJid: String?, isArchived: Boolean, listener: StanzaResponseListener)
    fun blockContact(jid: String, listener: StanzaResponseListener?)
    fun unBlockContact(jid: String, listener: StanzaResponseListener?)

    fun archivedList(listener: StanzaResponseListener?)
    fun archivedSettingsStatus(listener: StanzaResponseListener?)
    fun setArchivedSettings(isArchived: Boolean, listener: StanzaResponseListener)
    fun setPresenceListener(connection: XMPPTCPConnection)
    fun busySettingsStatus(listener: StanzaResponseListener?)
    /**
     * The listener is required here, while busySettingsStatus accepts a null one.
     */
    fun setBusySettings(enableIOSBusyStatus: Boolean, mood: String, listener: StanzaResponseListener)
    fun blockedMeList(listener: StanzaResponseListener?)
    fun blockedList(listener: StanzaResponseListener?)
    fun sendGroupCallMessage(callDetails: GroupCallMessageParams)
    fun setGroupCallListener(groupCallListener: GroupCallListener?)

    fun sendDeleteCallLog(
        toJid: String, messageId: String, idString: String,
        listener: StanzaResponseListener
    )

    fun sendGroupRecallStatus(
        toJid: String, messageId: String, idString: String, listener: StanzaResponseListener
    )

    /**
     * This overload and the next both stay abstract, and Kotlin gives neither a default, so every
     * implementation has to provide both.
     */
    fun setUpCarbonIQRequestHandler(connection: XMPPTCPConnection)
    fun setUpCarbonIQRequestHandler(connection: XMPPTCPConnection, carbonStatus : Boolean)
    /**
     * This takes a Boolean just as the two-argument setup overload does, so callers pass the flag
     * explicitly on both paths.
     */
    fun unRegisterCarbonIQRequestHandler(connection: XMPPTCPConnection, isEnabled: Boolean)
    fun setCarbon()
}

package com.norroria.xmpp

import logging.ErrorLogger
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.packet.XmlElement
import org.jivesoftware.smack.provider.ProviderManager
import com.norroria.xmpp.call.CallProvider
import com.norroria.xmpp.chat.iqresponse.ResponseArchivedChats
import com.norroria.xmpp.chat.iqresponse.ResponseBlockList
import com.norroria.xmpp.chat.iqresponse.ResponseChannelStatus
import com.norroria.xmpp.chat.iqresponse.ResponseIQ
import com.norroria.xmpp.chat.iqresponse.ResponseMuteDetails
import com.norroria.xmpp.chat.iqresponse.ResponseTimeStamp
import com.norroria.xmpp.chat.iqs.IQAddParticipants
import com.norroria.xmpp.chat.iqs.IQArchivedChats
import com.norroria.xmpp.chat.iqs.IQArchivedSettingsStatus
import com.norroria.xmpp.chat.iqs.IQBlockContact
import com.norroria.xmpp.chat.iqs.IQBlockList
import com.norroria.xmpp.chat.iqs.IQBroadcast
import com.norroria.xmpp.chat.listener.BroadcastListener
import com.norroria.xmpp.chat.listener.MessageListener
import com.norroria.xmpp.chat.listener.RosterCallbackListener
import com.norroria.xmpp.chat.providers.AcknowledgeProvider
import com.norroria.xmpp.chat.providers.AddGroupOwnerProvider
import com.norroria.xmpp.chat.providers.AdminBlockedStatusProvider
import com.norroria.xmpp.chat.providers.ArchiveUnArchiveProvider
import com.norroria.xmpp.chat.providers.ArchivedSettingsProvider
import com.norroria.xmpp.chat.providers.BlockListProvider
import com.norroria.xmpp.chat.providers.BlockUnblockMessageProvider
import com.norroria.xmpp.chat.providers.BlockUserProvider
import com.norroria.xmpp.chat.providers.BlockedUserListProvider
import com.norroria.xmpp.chat.providers.BusySettingsProvider
import com.norroria.xmpp.chat.providers.CarbonReceivedProvider
import com.norroria.xmpp.chat.providers.CarbonSentProvider
import com.norroria.xmpp.chat.providers.ChannelStatusProvider
import com.norroria.xmpp.chat.providers.ChatContentProvider
import com.norroria.xmpp.chat.providers.ClearOrDeleteMessageProvider
import com.norroria.xmpp.chat.providers.DeleteGroupProvider
import com.norroria.xmpp.chat.providers.DeliveredProvider
import com.norroria.xmpp.chat.providers.FavouriteProvider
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
import com.norroria.xmpp.chat.providers.ResultProvider
import com.norroria.xmpp.chat.providers.RosterProvider
import com.norroria.xmpp.chat.providers.SeenProvider
import com.norroria.xmpp.chat.providers.TimeStampProvider
import com.norroria.xmpp.chat.providers.UnblockUserProvider
import com.norroria.xmpp.chat.providers.UpdateUnreadCountProvider
import com.norroria.xmpp.chat.providers.UserDeletedProvider
import java.util.ArrayList

class XMPPController : IXMPPController {

    companion object {
        /**
         * This must be assigned before any method here logs. Reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var TAG: String
    }

    /**
     * These listeners stay null until set. Callbacks that use them either skip the call or throw
     * inside a catch that only logs, so events arriving before they are set are lost.
     */
    private var messageListener: MessageListener? = null
    private var rosterListener: RosterCallbackListener? = null
    private var broadcastListener: BroadcastListener? = null

    private fun updateChannelStatus(message: Message) {
        try {
            val channelStatus: XmlElement? =
                message.getExtensionElement(
                    "channel_status",
                    "urn:xmpp:receipts"
                )
            if (channelStatus != null) {
                // This cast relies on ChannelStatusProvider, registered in addProviders, having
                // parsed this element. If the element is parsed any other way, the cast throws and
                // the catch only logs it.
                val response = channelStatus as ResponseChannelStatus
                // If no message listener is set, this throws. The catch below logs it, so the
                // channel status is dropped.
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

    private fun updateMuteStatus(message: Message) {
        try {
            val timeStamp: XmlElement? =
                message.getExtensionElement(
                    "timestamp",
                    "urn:xmpp:messagetime"
                )
            // The mute status is only reported when the message also carries a timestamp element.
            // Without one, this cast of null to a non-null type throws, the catch below logs it,
            // and the mute element is never read.
            val response = timeStamp as ResponseTimeStamp
            val timeStamp1 = response.timeStamp

            val extensionElement: XmlElement? =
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

    override fun addBroadcastUsers(broadcastJid: String?, userList: List<String>?) {
        try {
            // Send failures are only logged here. The caller gets no callback, so a failed send
            // looks the same as a missing response.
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

    private fun parseResult(packet: Stanza?) {
        try {
            // A response that is not a ResponseIQ fails this cast and is only logged.
            val iq = packet as ResponseIQ
            // An IQ error is reported as the first argument, not through a separate failure path.
            // With no broadcast listener set, the response is dropped.
            if (broadcastListener != null) broadcastListener!!.onBroadcastUsersAddResponse(
                IQ.Type.error == iq.type,
                iq.getFrom().toString(),
                iq.getResult()
            )
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    override fun addParticipants(
        groupJid: String, groupName: String,
        participants: List<String>, listener: StanzaResponseListener
    ) {
        LogMessage.d(TAG, "#group addParticipants IQ called groupJid => " + groupJid)
        // Only NotConnectedException and InterruptedException are turned into listener failures.
        // Any other exception propagates to the caller.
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
     * Providers are looked up when a stanza is parsed. They must be registered before the matching
     * stanzas arrive, or the casts in this class fail on whatever generic element is produced
     * instead.
     */
    override fun addProviders() {
        // Providers are keyed by element name and namespace together, so the several "query"
        // registrations in different namespaces do not collide.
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
        // One provider handles both the composing and gone chat states, so changes to
        // GroupComposingProvider affect both.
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
            "jabber:iq:user_activities",
            LoginProvider()
        )
        ProviderManager.addExtensionProvider(
            "sent", "urn:xmpp:carbons:2", CarbonSentProvider()
        )
        ProviderManager.addExtensionProvider(
            "received",
            "urn:xmpp:carbons:2",
            CarbonReceivedProvider()
        )
        ProviderManager.addExtensionProvider(
            "messageclear",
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
        // This uses the same element and namespace as the LoginProvider registration above. The
        // provider registered last for a pair is the one used, so reordering these two lines
        // changes which one parses these IQs.
        ProviderManager.addIQProvider(
            "query","jabber:iq:user_activities",QueryVCardProfilesProvider()
        )
        ProviderManager.addExtensionProvider(
            "mute",        // element name
            "urn:xmpp:receipts",      // namespace
            MuteStatusProvider()
        )
    }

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
                            // A missing list is reported as empty, so the listener never receives
                            // null on success.
                            listener?.onSuccess(response.archivedChatList ?: ArrayList())
                        }
                        // The roster listener is notified on error as well as on success, with an
                        // empty list when the response holds none.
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

    override fun blockContact(jid: String, listener: StanzaResponseListener?) {
        LogMessage.d(
            TAG,
            "Block Contact IQ : Jid => $jid "
        )
        try {
            // This step runs before the block IQ is sent. If it throws, the IQ is never sent and
            // the listener is notified through the catches below.
            FlyXMPP.unRegisterCarbonIQRequestHandler(true)

            FlyXMPP.sendIqWithResponseCallback(
                IQBlockContact(jid),
                BlockContactListener(jid, listener)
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
                            listener?.onSuccess(response.blockedUsersJid ?: ArrayList())
                        }
                        // As with archived chats, the roster listener receives the list whatever
                        // the IQ type, empty when the response holds none.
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

}

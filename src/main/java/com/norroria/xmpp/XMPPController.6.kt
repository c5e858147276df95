package com.norroria.xmpp

import com.google.gson.reflect.TypeToken
import com.norroria.R
import com.norroria.flycommons.FlyCommons
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.packet.StanzaBuilder
import com.norroria.xmpp.chat.AcknowledgeExtension
import com.norroria.xmpp.chat.iqresponse.ResponseGetRecentChatList
import com.norroria.xmpp.chat.iqresponse.ResponseIQ
import com.norroria.xmpp.chat.iqresponse.ResponseIQGroup
import com.norroria.xmpp.chat.iqresponse.ResponseQueryVCardProfiles
import com.norroria.xmpp.chat.iqs.IQAddParticipantSeenMessage
import com.norroria.xmpp.chat.iqs.IQBroadcast
import com.norroria.xmpp.chat.iqs.IQFetchRecentChatProfiles
import com.norroria.xmpp.chat.iqs.IQGetParticipants
import com.norroria.xmpp.chat.iqs.IQGetProfile
import com.norroria.xmpp.chat.iqs.IQGetRecentChatList
import com.norroria.xmpp.chat.iqs.IQGetRecentChatListByTopicId
import com.norroria.xmpp.chat.iqs.IQGetRoster
import com.norroria.xmpp.chat.iqs.IQMessageStanzaAcknowledge
import com.norroria.xmpp.chat.iqs.IQMuteUnMuteAcknowledge
import com.norroria.xmpp.chat.iqs.IQParticipants
import com.norroria.xmpp.chat.iqs.IQWebLogout
import com.norroria.xmpp.chat.listener.BroadcastListener
import com.norroria.xmpp.chat.listener.GroupListener
import com.norroria.xmpp.chat.listener.RecentChatListener
import com.norroria.xmpp.chat.listener.RosterCallbackListener
import com.norroria.xmpp.chat.models.Profile
import com.norroria.xmpp.chat.utils.XmppUtils
import java.util.ArrayList
import org.jxmpp.jid.impl.JidCreate

/**
 * Builds XMPP IQs and stanzas and sends them through FlyXMPP. Parsed responses go to whichever
 * listener is registered. When that listener is null, the result is dropped.
 */
class XMPPController : IXMPPController {
    private var rosterListener: RosterCallbackListener? = null
    private var groupListener: GroupListener? = null
    private var recentChatListener: RecentChatListener? = null
    private var broadcastListener: BroadcastListener? = null

    companion object {
        /**
         * This must be assigned before any method runs. Every method logs with it, including
         * inside its catch blocks, and reading it unassigned throws
         * UninitializedPropertyAccessException.
         */
        internal lateinit var TAG: String

    }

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
            // The same participant IQ serves make_admin, remove_admin and removal. Only the action
            // string tells the server which operation to apply.
            val iq = IQParticipants(groupJid, participantJid, "make_admin");
             FlyXMPP.sendIqWithResponseCallback(iq, MakeAdminCallback(listener))
        } catch (e: Exception) {
             LogMessage.e(TAG, e)
             // The listener is always told of the failure. The text is empty when the exception
             // carries no message.
             listener.onFailure(e.message ?: "")
        }
    }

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
                        // The default is an empty list, so the roster listener is called even when
                        // the response has no parsable result.
                        var userList: List<Roster> = ArrayList()
                        if (result != null) {
                            val gson = FlyUtils.getGSONInstance()
                            // The TypeToken keeps the full List<Roster> type, which Gson needs
                            // because the generic element type is erased at runtime.
                            val listType = object : TypeToken<List<Roster>>() {}.type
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

    override fun logoutWebUser(sessionId: String?) {
        try {
            // The logout IQ is sent without reporting back. Failures are only logged.
            FlyXMPP.sendIqWithResponseCallback(IQWebLogout(sessionId),LogoutWebUserCallback)
        }  catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    override fun getProfile(jid: String, isLiveUser: Boolean, responseListener: StanzaResponseListener?) {
        LogMessage.i(TAG, "#profile getProfile for: $jid")
        try {
            FlyXMPP.subscriptionMode
            FlyXMPP.sendIqWithResponseCallback(
                IQGetProfile(jid),
                object : StanzaListener {
                    override fun processStanza(stanza: Stanza) {
                        val result =
                            XmppUtils.parseResult(stanza.toXML("vcard-temp").toString())
                        // An empty result yields no profile, which sends the caller to the failure
                        // branch below.
                        val profile = if (result.isNotEmpty()) {
                            FlyUtils.getGSONInstance()
                                .fromJson(result, Profile::class.java)
                        } else
                            null
                        // A parsed profile reaches the roster listener only when one is
                        // registered. With no listener, the caller gets the error-response failure
                        // even though parsing succeeded.
                        if (rosterListener != null && profile != null) {
                            // The requested jid overwrites whatever jid the parsed profile
                            // carried, so the listener always sees the id it asked for.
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

    override fun getParticipants(jid: String, responseListener: StanzaResponseListener?) {
        LogMessage.d(TAG, "#group getParticipants IQ called groupJid => $jid")
        try {
            FlyXMPP.sendIqWithResponseCallback(
                IQGetParticipants(jid),
                object : StanzaListener {
                    override fun processStanza(stanza: Stanza) {
                        try {
                            // A response of any other type throws here and ends in onFailure
                            // through the catch below, never in the group listener.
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

    override fun removeParticipant(
        groupJid: String,
        participantJid: String,
        status: String,
        listener: StanzaResponseListener
    ) {
        LogMessage.d(TAG, "#group removeParticipant IQ called groupJid => $groupJid")
        try {
            // The status passed in is sent as the action string, so the caller decides which
            // removal the server performs.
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

    override fun sendAcknowledgementForMessageStanza(stanzaId: String?) {
        try {
            LogMessage.d(TAG, "#Send MessageAcknowledgement IQ for::$stanzaId")
            // A null or empty stanza id sends nothing, because there is nothing to acknowledge.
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

    override fun sendAckForMuteUnMuteAction(jid: String?) {
        LogMessage.d(" #muteStatus ", "#mute: Mute/unMute Acknowledgement IQ")
        try {
            // A null jid is passed to the IQ as given. Only send errors are caught, and they are
            // logged.
            FlyXMPP.sendIqWithResponseCallback(
                IQMuteUnMuteAcknowledge(jid), MuteUnMuteAckCallback)
        } catch (e: SmackException.NotConnectedException) {
            LogMessage.d(TAG, e.message!!)
        } catch (e: InterruptedException) {
            LogMessage.d(TAG, e.message!!)
        }
    }

    override fun sendAckForMessageReceipt(messageId: String?, status: String?, ackType: String?, timestamp: String?, toJid: String?) {
        // Concurrent calls on the same controller build and send their receipts one at a time,
        // because they share this instance's lock.
        synchronized(this) {
            try {
            // Each receipt gets a fresh random stanza id.
            val message = StanzaBuilder.buildMessage(getRandomStanzaId())
            message.setLanguage("en")
            message.ofType(Message.Type.chat)
            // A toJid that cannot form a bare entity jid throws. The catch below only logs it, so
            // that receipt is never sent.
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
     * There is no per-call callback. The result reaches only the registered recent chat listener.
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
                            // An error response or a missing list is only logged. No listener is
                            // called, so callers of this method never see a failure.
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
                            // The failure text comes from the stanza error's descriptive text.
                            responseListener?.onFailure(stanza.error.descriptiveText)
                        } else {
                            LogMessage.d(
                                TAG,
                                "#chat #group #userprofile send getRecentChatProfiles IQ Result => Success: size: ${iqResponse.recentChatProfiles.size}"
                            )
                            responseListener?.onSuccess(iqResponse.recentChatProfiles ?: ArrayList())
                        }
                        // The roster listener gets the profile list on both the error and the
                        // success branch. It receives an empty list when the response has none.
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

    override fun getRecentChatByTopicId(limit: Int, topicId: String, topicTime: String, listener: StanzaResponseListener?) {
        LogMessage.d(TAG, "getTopicBasedRecentChat List IQ called")
        try {
            // The IQ carries the limit as text, so the Int is converted here.
            FlyXMPP.sendIqWithResponseCallback(IQGetRecentChatListByTopicId(limit.toString(), topicId, topicTime),
                RecentChatByTopicIdCallback(listener))
        } catch (e: Exception) {
            LogMessage.d(TAG, e.message!!)
            listener?.onFailure(e.message.toString())
        }
    }

    override fun removeBroadcastUsers(broadcastId: String?, userJids: List<String>?) {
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

}

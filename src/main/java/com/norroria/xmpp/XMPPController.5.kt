package com.norroria.xmpp

import android.util.Log
import com.norroria.R
import com.norroria.flycommons.FlyCommons
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.SASLAuthentication
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import com.norroria.xmpp.chat.iqfilter.BlockContactListener
import com.norroria.xmpp.chat.iqfilter.LoginFilter
import com.norroria.xmpp.chat.iqfilter.UnblockContactListener
import com.norroria.xmpp.chat.iqfilter.VcardIQFilter
import com.norroria.xmpp.chat.iqresponse.ResponseBlockUser
import com.norroria.xmpp.chat.iqresponse.ResponseBlockedList
import com.norroria.xmpp.chat.iqresponse.ResponseIQ
import com.norroria.xmpp.chat.iqresponse.ResponseIQGroup
import com.norroria.xmpp.chat.iqresponse.ResponseUnblockUser
import com.norroria.xmpp.chat.iqs.IQBlockList
import com.norroria.xmpp.chat.iqs.IQBlockedUsers
import com.norroria.xmpp.chat.iqs.IQBroadcast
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
import com.norroria.xmpp.chat.listener.BroadcastListener
import com.norroria.xmpp.chat.listener.GroupListener
import com.norroria.xmpp.chat.listener.RosterCallbackListener
import com.norroria.xmpp.chat.models.ConnectionSettings
import com.norroria.xmpp.chat.models.CreateGroupModel
import com.norroria.xmpp.chat.utils.XmppUtils
import java.util.ArrayList
import java.util.Locale
import org.jxmpp.stringprep.XmppStringprepException

class XMPPController : IXMPPController {

    companion object {
        lateinit var TAG: String
    }

    private var rosterListener: RosterCallbackListener? = null
    private var groupListener: GroupListener? = null
    private var broadcastListener: BroadcastListener? = null
    private var loginListener: com.norroria.xmpp.chat.listener.LoginListener? = null

    inner class BlockListListener : StanzaListener {
        override fun processStanza(stanza: Stanza) {
            try {
                if (stanza is ResponseBlockUser || stanza is ResponseUnblockUser) {
                    if (XmppUtils.getJidWithoutResource(stanza.from.toString()) == XmppUtils.getJidWithoutResource(stanza.to.toString())) {
                        blockedList(null)
                    }
                }
                Log.e(TAG, "processStanza: " + FlyUtils.getGSONInstance().s(stanza))
            } catch (e: Exception) {
                LogMessage.e(TAG, e)
            }
        }
    }

    inner class LoginListener : StanzaListener {
        override fun processStanza(stanza: Stanza) {
            Log.e(TAG, "LoginListener: " + FlyUtils.getGSONInstance().s(stanza))
            loginListener?.onUserSessionExists()
        }
    }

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
                            listener?.onSuccess(responseIQ.blockedUsersJid ?: ArrayList())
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

    override fun busySettingsStatus(listener: StanzaResponseListener?) {
        LogMessage.d(TAG, "Busy Settings Status IQ ")
        try {
            FlyXMPP.sendIqWithResponseCallback(IQBusySettingsStatus(), BusySettingsStatusListener(listener))
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
            listener?.onFailure(e.message!!)
        }
    }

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
            builder.setSendPresence(false)
            builder.setUsernameAndPassword(
                settings.getUserName() ?: "",
                settings.getPassword() ?: ""
            )
            builder.setLanguage(Locale.ENGLISH)
            SASLAuthentication.unBlacklistSASLMechanism("DIGEST-MD5")
            SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1")

            addProviders()

            val connection = XMPPTCPConnection(builder.build())
            connection.setUseStreamManagement(true)
            connection.setUseStreamManagementResumption(true)
            connection.addAsyncStanzaListener(VCardIQListener(), VcardIQFilter())
            connection.addAsyncStanzaListener(LoginListener(), LoginFilter())
            connection.addAsyncStanzaListener(BlockListListener(), BlockContactListener())
            connection.addAsyncStanzaListener(BlockListListener(), UnblockContactListener())
            return connection
        } catch (e: XmppStringprepException) {
            LogMessage.e(TAG, e)
            return null
        }
    }

    override fun createBroadcast(
        broadcastJid: String?,
        broadcastName: String?,
        participantsList: MutableList<String>?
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

    fun getBlockedList(listener: StanzaResponseListener) {
        try {
            FlyXMPP.sendIqWithResponseCallback(IQBlockList(), GetBlockedListListener(listener))
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
            listener.onFailure(e.localizedMessage!!)
        }
    }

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

    override fun getGroupRoster() {
        try {
            FlyXMPP.sendIqWithResponseCallback(IQGetRosterGroups(), GetGroupRosterListener)
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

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

    override fun getMessageBy(messageId: String, chatType: String, listener: StanzaResponseListener) {
        try {
            FlyXMPP.sendIqWithResponseCallback(IQGetMessage(chatType, messageId),GetMessageByListener(listener))
        } catch (e: SmackException.NotConnectedException){
            listener.onFailure(e.message.orEmpty())
        } catch (e: InterruptedException){
            listener.onFailure(e.message.orEmpty())
        }
    }
}

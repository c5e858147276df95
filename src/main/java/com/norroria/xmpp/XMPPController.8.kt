package com.norroria.xmpp

import android.util.Log
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.models.Contact
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.filter.StanzaTypeFilter
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import com.norroria.xmpp.call.CallListener
import com.norroria.xmpp.chat.iqresponse.ResponseBlockUser
import com.norroria.xmpp.chat.iqresponse.ResponseIQ
import com.norroria.xmpp.chat.iqresponse.ResponseIQGroup
import com.norroria.xmpp.chat.iqresponse.ResponseUnblockUser
import com.norroria.xmpp.chat.iqs.IQArchivedSettings
import com.norroria.xmpp.chat.iqs.IQBusySettings
import com.norroria.xmpp.chat.iqs.IQCarbons
import com.norroria.xmpp.chat.iqs.IQFavouriteMessage
import com.norroria.xmpp.chat.iqs.IQSetGroupInfo
import com.norroria.xmpp.chat.iqs.IQUnFavouriteAllMessage
import com.norroria.xmpp.chat.iqs.IQUnFavouriteMessage
import com.norroria.xmpp.chat.iqs.IQUnblockContact
import com.norroria.xmpp.chat.iqs.IQUpdateBroadcasts
import com.norroria.xmpp.chat.iqs.IQUpdateVCard
import com.norroria.xmpp.chat.listener.BroadcastListener
import com.norroria.xmpp.chat.listener.GroupCallListener
import com.norroria.xmpp.chat.listener.GroupListener
import com.norroria.xmpp.chat.listener.MessageListener
import com.norroria.xmpp.chat.listener.RecentChatListener
import com.norroria.xmpp.chat.listener.RosterCallbackListener
import com.norroria.xmpp.chat.listener.TimeOffsetListener
import com.norroria.xmpp.chat.listener.TypingStatusListener
import com.norroria.xmpp.chat.models.Profile
import com.norroria.xmpp.chat.utils.XmppUtils

import java.io.IOException
import java.io.StringReader
import java.util.concurrent.LinkedBlockingQueue
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Element
import org.xml.sax.InputSource
import org.xml.sax.SAXException

// Manages XMPP listeners, IQ requests, presence handling and carbon handlers.
class XMPPController : IXMPPController {

    companion object {
        private val TAG = XMPPController::class.java.simpleName
    }

    internal val messageQueue: LinkedBlockingQueue<Stanza> = LinkedBlockingQueue()
    private var messageListener: MessageListener? = null
    private var rosterListener: RosterCallbackListener? = null
    private var recentChatListener: RecentChatListener? = null
    private var broadcastListener: BroadcastListener? = null
    private var callListener: CallListener? = null
    private var groupCallListener: GroupCallListener? = null
    private var groupListener: GroupListener? = null
    private var loginListener: com.norroria.xmpp.chat.listener.LoginListener? = null
    private var timeOffsetListener: TimeOffsetListener? = null
    private var typingStatusListener: TypingStatusListener? = null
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

    override fun setCarbon() {
        try {
            FlyXMPP.sendStanza(IQCarbons.Enable())
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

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
                        listener.onSuccess("success")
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

    override fun setUpCarbonIQRequestHandler(connection: XMPPTCPConnection, isBlock: Boolean) {

        if (isBlock) {
            setUpCarbonBlockHandler(connection)
        } else {
            setUpCarbonUnBlockHandler(connection)
        }
    }

    override fun setUpCarbonIQRequestHandler(connection: XMPPTCPConnection) {
        setUpCarbonBlockHandler(connection)
        setUpCarbonUnBlockHandler(connection)
    }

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

    internal inner class LoginListener : StanzaListener {
        override fun processStanza(stanza: Stanza) {
            Log.e(TAG, "LoginListener: " + FlyUtils.getGSONInstance().toJson(stanza))
            if (loginListener != null) {
                loginListener!!.onUserSessionExists()
            }
        }
    }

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
}

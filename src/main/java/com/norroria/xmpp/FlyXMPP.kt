/*
 * Wraps one shared Smack XMPP TCP connection behind static calls for connecting, logging in,
 * reconnect policy, presence, carbons and sending stanzas, and hands listener registration to a
 * lazily created controller. initialize must run first: it asks the controller to build the
 * connection and attach its presence, message and carbon handlers, and until then most calls do
 * nothing or only log. Each send path first checks that the connection is both connected and
 * authenticated. Request/reply helpers register a one-shot listener keyed by stanza id before
 * sending, so the reply is routed back to the caller.
 */
package com.norroria.xmpp

import android.util.Log

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.ReconnectionManager
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.chat2.ChatManager
import org.jivesoftware.smack.filter.StanzaFilter
import org.jivesoftware.smack.filter.StanzaIdFilter
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smackx.iqlast.packet.LastActivity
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

import org.jxmpp.jid.impl.JidCreate

object FlyXMPP {
    private val TAG = FlyXMPP::class.java.simpleName
    /**
     * Set only by initialize and cleared by clearConnection; every other method reads this shared
     * reference.
     */
    private var connection: XMPPTCPConnection? = null
    /**
     * Created on first use, so listener setters may run before initialize and their listeners are
     * already held when the connection is built.
     */
    private val controller: IXMPPController by lazy { XMPPController() }

    @JvmStatic
    fun addConnectionListener(connectionListener: ConnectionListener) {
        connection?.addConnectionListener(connectionListener)
    }

    @JvmStatic
    fun clearConnection() {
        connection = null
    }

    @JvmStatic
    fun connect() {
        // The double negation returns early when already connected, so repeated calls do not
        // reconnect.
        if (!isConnected().not()) return
        if (connection != null && !connection!!.isConnected)
            connection!!.connect()
    }

    @JvmStatic
    fun disableAutomaticReconnection(){
        ReconnectionManager.getInstanceFor(connection).disableAutomaticReconnection()
    }

    @JvmStatic
    fun disconnect() {
        LogMessage.v(TAG, "FlyXMPP disconnect()")
        try {
            connection?.instantShutdown()
        } catch (e: Exception) {
            LogMessage.e(e)
        }
    }

    @JvmStatic
    fun enableAutomaticReconnection() {
        val reconnectionManager = ReconnectionManager.getInstanceFor(connection)
        reconnectionManager.enableAutomaticReconnection()
        reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY)
        reconnectionManager.setFixedDelay(5)
    }

    @JvmStatic
    fun enableCarbon(){
        try {
            if (isConnectedAndAuthenticated()) {
                controller.setCarbon()
            } else {
                LogMessage.e(TAG, "Can't send enable carbon since xmpp is not connected and authenticated")
            }
        } catch (e: Exception) {
            LogMessage.e(e)
        }
    }

    @JvmStatic
    fun getConnectionUserJid(): String = "${connection?.user}"

    @JvmStatic
    fun getLastActivity(jid: String): LastActivity? {
        return try {
            val lastActivity = LastActivity()
            lastActivity.setTo(JidCreate.entityBareFrom(jid))
            val lastActivityCollector = connection?.createStanzaCollector(StanzaIdFilter(lastActivity.stanzaId))
            try {
                sendStanza(lastActivity)
                lastActivityCollector?.nextResult<LastActivity>(connection!!.replyTimeout)
            } finally {
                lastActivityCollector?.cancel()
            }
        } catch (e: Exception) {
            Log.d(TAG, e.localizedMessage ?: "exception getLastActivity")
            null
        }
    }

    @JvmStatic
    fun getXMPPController(): IXMPPController {
        return controller
    }

    @JvmStatic
    fun initialize(connectionSettings: ConnectionSettings) {
        connection = getXMPPController().configureConnectionSettings(connectionSettings)
        getXMPPController().setPresenceListener(connection!!)
        getXMPPController().setupXMPPMessageListener(connection!!)
        getXMPPController().setUpCarbonIQRequestHandler(connection!!)
    }

    @JvmStatic
    fun isAuthenticated(): Boolean = (connection?.isAuthenticated == true).apply {
            LogMessage.d(TAG, "isAuthenticated(): $this")
        }

    @JvmStatic
    fun isConnected(): Boolean = (connection?.isConnected == true).apply {
            LogMessage.d(TAG, "isConnected(): $this")
        }

    @JvmStatic
    fun isConnectedAndAuthenticated(): Boolean = (connection?.isConnected == true && connection!!.isAuthenticated == true).apply {
            LogMessage.d(TAG, "isConnectedAndAuthenticated(): $this")
        }

    @JvmStatic
    fun isInitialised(): Boolean {
            val isInitialised = connection != null
            return isInitialised
        }

    @JvmStatic
    fun login(username: String?, password: String?) {
        // Returns when already logged in; otherwise logs in only if a connection exists and is not
        // yet authenticated.
        if (isConnectedAndAuthenticated()) return
        if (connection != null && !isAuthenticated())
            connection!!.login(username, password)
    }

    /**
     * Wraps a listener so it unregisters itself from the connection on its first matching stanza
     * and then forwards it; `this` is the wrapper, which is the registered instance.
     */
    private fun removeOnReply(stanzaListener: StanzaListener): StanzaListener = object : StanzaListener {
        override fun processStanza(packet: Stanza) {
            connection?.removeAsyncStanzaListener(this)
            stanzaListener.processStanza(packet)
        }
    }

    @JvmStatic
    fun sendAvailablePresence() {
        try {
            // The stanza is built before the state check, so with no connection the non-null
            // assertion throws and the catch logs it; priority is 5.
            val presence = connection!!.stanzaFactory.buildPresenceStanza()
                    .ofType(Presence.Type.available)
                    .setMode(Presence.Mode.available)
                    .setPriority(5).build()
            if (isConnectedAndAuthenticated()) {
                connection!!.sendStanza(presence)
            } else {
                LogMessage.e(TAG, "Can't send Presence since xmpp is not connected and authenticated")
            }
        } catch (e: Exception) {
            LogMessage.e(e)
        }
    }

    @JvmStatic
    @Throws(SmackException.NotConnectedException::class, InterruptedException::class)
    fun sendIqWithResponseCallback(iq: IQ, stanzaListener: StanzaListener) {
        if (isConnectedAndAuthenticated()) {
            // Each registration removes itself when its reply arrives, so a reused listener fires
            // once per reply.
            // Replies are matched by stanza id, so the iq must already carry the id it will be
            // sent with.
            connection?.addAsyncStanzaListener(removeOnReply(stanzaListener), StanzaIdFilter(iq.stanzaId))
            // The future returned here is not kept; the reply reaches the caller only through the
            // listener registered above.
            connection?.sendIqRequestAsync(iq)
        } else {
            LogMessage.e(TAG, "Can't send IQ since xmpp is not connected and authenticated")
        }
    }

    @JvmStatic
    @Throws(SmackException.NotConnectedException::class, InterruptedException::class)
    fun sendMessage(message: Message) {
        if (isConnectedAndAuthenticated()) {
            // Sends through ChatManager as a chat with the recipient's bare JID, not as a raw
            // stanza.
            connection?.let {
                val chatManager = ChatManager.getInstanceFor(it)
                val entityBareJid = message.to.asEntityBareJidIfPossible()
                val chat = chatManager.chatWith(entityBareJid)
                chat.send(message)
            }
        } else {
            LogMessage.e(TAG, "Can't send message since xmpp is not connected and authenticated")
        }
    }

    @JvmStatic
    @Throws(SmackException.NotConnectedException::class, InterruptedException::class)
    fun sendStanza(stanza: Stanza) {
        if (isConnectedAndAuthenticated()) {
            connection?.sendStanza(stanza)
        } else {
            LogMessage.e(TAG, "Can't send stanza since xmpp is not connected and authenticated")
        }
    }

    @JvmStatic
    @Throws(SmackException.NotConnectedException::class, InterruptedException::class)
    fun sendStanzaWithResponseCallback(stanza: Stanza, stanzaFilter: StanzaFilter, stanzaListener: StanzaListener) {
        // The listener is matched by stanza id alone, while the given filter is only passed to
        // sendAsync for its own reply tracking.
        if (isConnectedAndAuthenticated()) {
            connection?.addAsyncStanzaListener(removeOnReply(stanzaListener), StanzaIdFilter(stanza.stanzaId))
            connection?.sendAsync(stanza, stanzaFilter)
        } else {
            LogMessage.e(TAG, "Can't send stanza since xmpp is not connected and authenticated")
        }
    }

    @JvmStatic
    fun setBroadcastListener(broadcastListener: BroadcastListener) {
        getXMPPController().setBroadcastListener(broadcastListener)
    }

    @JvmStatic
    fun setCallListener(callListener: CallListener) {
        getXMPPController().setCallListener(callListener)
    }

    @JvmStatic
    fun setGroupCallListener(groupCallListener: GroupCallListener) {
        getXMPPController().setGroupCallListener(groupCallListener)
    }

    @JvmStatic
    fun setGroupListener(groupListener: GroupListener) {
        getXMPPController().setGroupListener(groupListener)
    }

    @JvmStatic
    fun setIsRosterLoadedAtLogin(){
        Roster.getInstanceFor(connection).isRosterLoadedAtLogin = false
    }

    @JvmStatic
    fun setLoginListener(loginListener: LoginListener) {
        getXMPPController().setLoginListener(loginListener)
    }

    @JvmStatic
    fun setMessageListener(messageListener: MessageListener) {
        getXMPPController().setMessageListener(messageListener)
    }

    @JvmStatic
    fun setRecentChatListener(recentChatListener: RecentChatListener) {
        getXMPPController().setRecentChatListener(recentChatListener)
    }

    @JvmStatic
    fun setReplyTimeOut(timeout: Long) {
        connection?.replyTimeout = timeout
    }

    @JvmStatic
    fun setRosterListener(rosterCallbackListener: RosterCallbackListener) {
        getXMPPController().setRosterListener(rosterCallbackListener)
    }

    @JvmStatic
    fun setTimeOffsetListener(timeOffsetListener: TimeOffsetListener) {
        getXMPPController().setTimeOffsetListener(timeOffsetListener)
    }

    @JvmStatic
    fun setTypingStatusListener(typingStatusListener: TypingStatusListener) {
        getXMPPController().setTypingStatusListener(typingStatusListener)
    }

    internal fun getSubscriptionMode() {
        Roster.getInstanceFor(connection).subscriptionMode
    }

    /**
     * Not marked JvmStatic, so Java callers reach it through the object instance; it does nothing
     * when no connection exists.
     */
    fun setUpCarbonIQRequestHandler(status: Boolean = false){
        connection?.let { getXMPPController().setUpCarbonIQRequestHandler(it, status) }
    }

    /**
     * Passes the same status flag as setup, defaulting to false, and is a no-op without a
     * connection.
     */
    fun unRegisterCarbonIQRequestHandler(status: Boolean = false){
        connection?.let { getXMPPController().unRegisterCarbonIQRequestHandler(it, status) }
    }
}

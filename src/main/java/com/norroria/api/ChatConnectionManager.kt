/*
 * Manages the app's single XMPP chat connection. It stores login credentials, builds connection
 * settings from saved preferences, connects, authenticates, and reports connection state to
 * listeners on the UI thread. connect() runs on an IO scope and takes one of two paths: it either
 * prepares a new connection (settings, library listener, reconnection) or reuses the initialised
 * one by connecting or logging in. The library's connected callback starts the login, and its
 * authenticated callback schedules delayed post-login work that ends in notifyConnected. Three
 * atomic flags (preparing, connecting, authenticating) stop overlapping requests from running the
 * same phase twice. The one-shot initialize listener is dropped after any connected, disconnected
 * or failed notification, while the registered listener set persists.
 */
package com.norroria.api

import android.text.TextUtils
import com.norroria.TAG
import com.norroria.runOnUiThread
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.exception.FlyException
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.sasl.SASLErrorException
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import com.norroria.utils.ChatUtilsOperations
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.chat.models.ConnectionSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

object ChatConnectionManager {

    /**
     * SupervisorJob keeps one failing connect, login or disconnect coroutine from cancelling the
     * others launched here; all of them run on the IO dispatcher.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Counts re-preparations triggered by DNS failures. At 3, handleXmppRetryDuringFailure
     * disconnects instead of retrying, and only notifyConnected sets it back to 0.
     */
    private var xmppFailureRetryCount = 0

    /**
     * One-shot listener set by initialize, connect or setConnectionListener. It is cleared after a
     * connected, disconnected or failed notification, so it only hears the outcome of the current
     * attempt.
     */
    private var initializeConnectionListener: ChatConnectionListener? = null
    /**
     * Insertion order decides notification order, and adding the same instance twice leaves a
     * single entry.
     */
    private val chatConnectionListeners: LinkedHashSet<ChatConnectionListener> = LinkedHashSet(4)

    /**
     * These flags are claimed with compareAndSet, so only one caller at a time can run each phase.
     * A second caller skips instead of waiting.
     */
    private var isConnecting = AtomicBoolean(false)
    private var isXMPPPreparing = AtomicBoolean(false)
    private var isAuthenticating = AtomicBoolean(false)

    internal fun clearInitializeConnectionListener() {
        this.initializeConnectionListener = null
    }

    @JvmStatic
    fun addChatConnectionListener(chatConnectionListener: ChatConnectionListener) {
        this.chatConnectionListeners.add(chatConnectionListener)
    }

    @JvmStatic
    fun removeChatConnectionListener(detachListener: ChatConnectionListener) {
        // Makes a single pass over the set. At the first listener whose runtime class equals the
        // detaching listener's class, it removes detachListener itself by equality and returns at
        // once, so the set is never iterated after being modified. If no listener has that class,
        // nothing is removed.
        var index = 0
        while (true) {
            run {
                for (listener in this.chatConnectionListeners) {
                    if (listener.javaClass != detachListener.javaClass) {
                        index++
                        continue
                    }
                    if (index > -1) {
                        this.chatConnectionListeners.remove(detachListener)
                        LogMessage.d(
                            ChatEventsManager.TAG,
                            "detachGroupEventsListener called from class ${detachListener.javaClass.name}"
                        )
                    }
                    return
                }
                return
            }
        }
    }

    /**
     * Replaces the one-shot listener without starting a connection.
     */
    fun setConnectionListener(chatConnectionListener: ChatConnectionListener) {
        this.initializeConnectionListener = chatConnectionListener
    }

    /**
     * To initiate connection process to xmpp server
     */
    internal fun connect(listener: ChatConnectionListener? = null) {
        // A null argument keeps whatever one-shot listener was stored before.
        if (listener != null) {
            this.initializeConnectionListener = listener
        }
        scope.launch {
            LogMessage.d(ChatConnectionManager.TAG, "connect()")
            // If FlyXMPP is already initialised, only the connect or login step is needed.
            // Otherwise the full preparation builds settings, registers the library listener and
            // then connects.
            if (FlyXMPP.isInitialised()) {
                establishXMPPTCPConnection()
            } else {
                prepareXMPPConnection()
            }
        }
    }

    /**
     * To disconnect from the connected xmpp server
     */
    internal fun disconnect() {
        LogMessage.d(TAG, "disconnect()")
        // Automatic reconnection is switched off first, so closing the connection does not start
        // reconnect attempts.
        FlyXMPP.disableAutomaticReconnection()
        // The flags are cleared synchronously, before the coroutine runs, so a connect requested
        // right after this is not skipped as already in progress.
        this.isXMPPPreparing.set(false)
        this.isConnecting.set(false)
        this.isAuthenticating.set(false)

        LogMessage.v(TAG, "call FlyXMPP.disconnect()")
        scope.launch {
            if (FlyXMPP.isConnected()) {
                FlyXMPP.disconnect()
                // After a live connection is closed, the current resource value is copied to
                // resource_old.
                SharedPreferenceManager.instance.storeString(
                    "resource_old",
                    SharedPreferenceManager.instance.getString(
                        "resource"
                    )
                )
            }
            // Runs whether or not the connection was open.
            FlyXMPP.clearConnection()
        }
    }

    /**
     * To connect the client to the xmpp server
     */
    private suspend fun connectToXMPPServer() {
        LogMessage.d(TAG, "connectToXMPPServer()")
        CallLogger.callLog("Xmpp", "connectToXMPPServer ",false)
        // Claims the connecting phase. A concurrent caller takes the else branch, which also
        // releases the preparing flag so the preparation that led there is not left marked as
        // running.
        if (this.isConnecting.compareAndSet(false, true)) {
            withContext(Dispatchers.IO) {
                // These early returns happen before the try block, so its finally never runs for
                // them; resetConnectionState is what releases both flags on these paths.
                if (SharedPreferenceManager.instance.getBoolean("is_logout")) {
                    resetConnectionState("Skipping connection request, since user logged out")
                    return@withContext
                }
                if (FlyXMPP.isConnected()) {
                    resetConnectionState("Skipping connection request, since already in connected state")
                    return@withContext
                }
                try {
                    // A successful connect is reported through the connected callback, which then
                    // starts the login.
                    FlyXMPP.connect()
                } catch (e: Exception) {
                    CallLogger.callLog("Xmpp", "connectToXMPPServer exception--$e", false)
                    LogMessage.e(ChatConnectionManager.TAG, e)
                    // The retry runs inside the catch, before the finally block. retryOnDnsFailure
                    // therefore clears the flags itself first; otherwise the nested prepare and
                    // connect would be skipped as still in progress.
                    retryOnDnsFailure(e)
                } finally {
                    // Runs whether connect succeeded or threw, so a later request can claim the
                    // phases again.
                    this@ChatConnectionManager.isConnecting.set(false)
                    this@ChatConnectionManager.isXMPPPreparing.set(false)
                }
            }
        } else {
            CallLogger.callLog("Xmpp", "Skipping connection request, since previous connection request is in progress ",false)
            this.isXMPPPreparing.set(false)
            LogMessage.d(TAG, "Skipping connection request, since previous connection request is in progress")
        }
    }

    /**
     * To try reconnection on dns failure
     *
     * @param e exception
     */
    private suspend fun retryOnDnsFailure(e: Exception) {
        // Without internet no retry is attempted. Only exceptions whose message contains "DNS
        // lookup exception" lead to a retry; any other failure is just logged by the caller.
        if (ChatManager.isInternetAvailable().not()) return
        e.message?.let { message ->
            if (message.contains("DNS lookup exception")) {
                resetConnectionState("Exception due to DNS")
                handleXmppRetryDuringFailure()
            }
        }
    }

    private suspend fun handleXmppRetryDuringFailure() {
        // Example: with the counter at 3, the connection is shut down through disconnect(). Below
        // 3, the counter is raised and then preparation runs again.
        if (xmppFailureRetryCount >= 3) {
            CallLogger.callLog("Xmpp", "XMPPConnection handleXmppRetryDuringFailure  disconnect() due to xmppfailureRetrycount exceeds", false)
            disconnect()
        } else {
            xmppFailureRetryCount++
            CallLogger.callLog("Xmpp", "XMPPConnection handleXmppRetryDuringFailure->$xmppFailureRetryCount", false)
            this.prepareXMPPConnection()
        }
    }

    /**
     * To connect or authenticate depending on the current xmpp connection state
     */
    private suspend fun establishXMPPTCPConnection() {
        LogMessage.v(TAG, "establishXMPPTCPConnection()")
        // Not connected and not connecting leads to a connect. Connected but unauthenticated, with
        // no login in flight, leads to a login. If already authenticated or a phase is in
        // progress, nothing is done.
        if (!FlyXMPP.isConnected() && !this.isConnecting.get()) {
            connectToXMPPServer()
        } else if (FlyXMPP.isConnected() && !FlyXMPP.isAuthenticated() && !this.isAuthenticating.get()) {
            loginToXMPPServer()
        }
    }

    private fun registerXmppConnectionListener() {
        FlyXMPP.addConnectionListener(object : ConnectionListener {
            override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
                LogMessage.d(ChatConnectionManager.TAG, "XMPPConnection is authenticated")
                // The logout flag is read again at this point because the user may have logged out
                // while the login was in flight. In that case the connection is dropped instead of
                // being reported as connected.
                val isUserLoggedOut = SharedPreferenceManager.instance.getBoolean("is_logout")
                LogMessage.v(ChatConnectionManager.TAG, "authenticated isUserLoggedOut = $isUserLoggedOut")
                CallLogger.callLog("Xmpp", "XMPPConnection iauthenticated--userloggedout to disconnect> $isUserLoggedOut", false)
                if (isUserLoggedOut) {
                    disconnect()
                } else {
                    scheduleLoginCallback()
                }
            }

            override fun connected(connection: XMPPConnection) {
                LogMessage.d(ChatConnectionManager.TAG, "XMPPConnection is connected")
                CallLogger.callLog("Xmpp", "Xmpp connected", false)
                // The login events listener hears about the socket connection on the UI thread,
                // before authentication has finished.
                runOnUiThread {
                    ChatEventsManager.loginEventsListener?.let {
                        it.connectionSuccess()
                    }
                }
                // This uses the same guard as establishXMPPTCPConnection, so a connected event
                // that arrives while a login is running does not start a second one.
                if (FlyXMPP.isConnected() && !FlyXMPP.isAuthenticated() && !isAuthenticating.get()){
                    CallLogger.callLog("Xmpp", "Xmpp connected but not authenticated-->" + FlyXMPP.isAuthenticated(), false)
                    loginToXMPPServer()
                }
            }

            override fun connectionClosed() {
                LogMessage.d(ChatConnectionManager.TAG, "XMPPConnection is closed")
                CallLogger.callLog("Xmpp", "XMPPConnection connectionClosed", false)
                // A normal close reports disconnection, which also clears the one-shot listener.
                notifyDisconnected()
            }

            override fun connectionClosedOnError(e: Exception) {
                CallLogger.callLog("Xmpp", "XMPPConnection is closed due to an error ==>" + e.message, false)
                LogMessage.d(
                    ChatConnectionManager.TAG,
                    "XMPPConnection is closed due to an error ==>" + e.message
                )
                notifyDisconnected()
                // An error whose message contains "Replaced by new connection" is treated as
                // final. Listeners get the 401 failure, and disconnect turns off automatic
                // reconnection before the connection is cleared.
                if (!TextUtils.isEmpty(e.message)) {
                    if (e.message!!.contains("Replaced by new connection")) {
                        notifyConnectionFailed()
                        LogMessage.i(ChatConnectionManager.TAG, "Stopping due to XMPPConnection connectionClosedOnError:" + e.message)
                        CallLogger.callLog("Xmpp", "XMPPConnection connectionClosedOnError disconnect xmpp", false)
                        disconnect()
                        FlyXMPP.clearConnection()
                    }
                }
                // The login events listener gets this failure for every error close, whatever the
                // message.
                runOnUiThread {
                    ChatEventsManager.loginEventsListener?.let {
                        it.connectionFailed("Server error, kindly try again later")
                    }
                }
            }

        })
    }

    internal fun notifyDisconnected() {
        // The one-shot listener is notified first, then the registered set, and then the one-shot
        // listener is dropped.
        runOnUiThread {
            initializeConnectionListener?.let {
                it.onDisconnected()
            }
            for (connectionListener in chatConnectionListeners) {
                connectionListener.onDisconnected()
            }
            clearInitializeConnectionListener()
        }
    }

    fun notifyReconnectingConnection() {
        // Unlike the other notifications, this one keeps the one-shot listener, so it still hears
        // the final outcome of the reconnect.
        runOnUiThread {
            initializeConnectionListener?.let {
                it.onReconnecting()
            }
            for (connectionListener in chatConnectionListeners) {
                connectionListener.onReconnecting()
            }
        }
    }

    internal suspend fun prepareXMPPConnection() {
        LogMessage.v(TAG, "prepareXMPPConnection()")
        // The preparing flag claimed here is released either by connectToXMPPServer (in its
        // finally block or in its skip branch) or by the not-logged-in branch below.
        if (this.isXMPPPreparing.compareAndSet(false, true)) {
            // initialize saves is_logged_in; without it, no connection is prepared.
            if (SharedPreferenceManager.instance.getBoolean("is_logged_in")) {
                LogMessage.d(TAG, "Preparing XMPP connection")
                val connectionSettings = ConnectionSettings()
                connectionSettings.xmppDomain = SharedPreferenceManager.instance.getString("xmppDomain")
                connectionSettings.xmppHost = SharedPreferenceManager.instance.getString("xmppHost")
                connectionSettings.xmppPort = SharedPreferenceManager.instance.getInt("xmppPort")
                connectionSettings.userName = SharedPreferenceManager.instance.getString(
                    "username"
                )

                // Encrypting login credential if a flag value of isTrialLicenseKey Is false other it will login using plain text
                var defaultPassword = SharedPreferenceManager.instance.getString(
                    "password"
                )
                // The stored password is wrapped with the current time, for example
                // {"password":…,"currentTimestamp":…}. That JSON is encrypted with a key derived
                // from the license key, but only when the license is not a trial; for a trial, the
                // stored password is sent unchanged.
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("password", defaultPassword)
                    jsonObject.put("currentTimestamp", System.currentTimeMillis())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val jsonString = jsonObject.toString()
                val keyText = FlyUtils.keyText(
                    Prefs.getString("licenseKey"),
                    3
                )
                val isTrialLicenseKey: Boolean = Prefs.getBoolean("is_trial_licence_key")
                if (!isTrialLicenseKey) {
                    defaultPassword = FlyUtils.encryptString(jsonString, keyText)
                }
                connectionSettings.password = defaultPassword


                // The resource is reused across sessions. When none is stored, "Mobile-" plus a
                // random timestamp string is generated and saved, so later preparations keep the
                // same resource.
                var xmppResource = SharedPreferenceManager.instance.getString("resource")
                if (xmppResource.isNullOrEmpty()) {
                    val currentTimestamp = ChatUtilsOperations().generateRandomTimestampString()
                    xmppResource = "Mobile-$currentTimestamp"
                    SharedPreferenceManager.instance.storeString("resource", xmppResource)
                }
                connectionSettings.xmppResource = xmppResource

                // Settings must be handed to FlyXMPP before the timeout, listener and reconnection
                // options are applied to it.
                FlyXMPP.initialize(connectionSettings)
                // Replies time out after 20000 ms, which is 20 seconds.
                FlyXMPP.setReplyTimeOut(20000)
                registerXmppConnectionListener()
                // Stream management and resumption defaults are turned on before the connect call
                // below.
                XMPPTCPConnection.setUseStreamManagementDefault(true)
                XMPPTCPConnection.setUseStreamManagementResumptionDefault(true)
                FlyXMPP.setIsRosterLoadedAtLogin()
                FlyXMPP.enableAutomaticReconnection()
                ChatEventsManager.setupChatEventListeners()
                // Connecting continues in the same coroutine; the preparing flag stays set until
                // this call releases it.
                connectToXMPPServer()
            } else {
                LogMessage.d(TAG, "IS_LOGGED_IN is false")
                this.isXMPPPreparing.set(false)
            }
        } else {
            LogMessage.d(
                TAG,
                "Skipping preparation request, since previous preparation request is in progress"
            )
        }
    }

    /**
     * To authenticate user to server with username and password
     */
    private fun loginToXMPPServer() {
        LogMessage.v(TAG, "loginToXMPPServer()")
        CallLogger.callLog("Xmpp", "Xmpp connection loginToXMPPServer()", false)
        // The encrypted password is rebuilt on every attempt with a fresh timestamp, so for
        // non-trial licenses each login sends a different ciphertext.
        scope.launch {
            val username = SharedPreferenceManager.instance.getString("username")

            var defaultPassword = SharedPreferenceManager.instance.getString("password")
            val jsonObject = JSONObject()
            try {
                jsonObject.put("password", defaultPassword)
                jsonObject.put("currentTimestamp", System.currentTimeMillis())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val jsonString = jsonObject.toString()
            val keyText = FlyUtils.keyText(Prefs.getString("licenseKey"), 3)
            val isTrialLicenseKey: Boolean = Prefs.getBoolean("is_trial_licence_key")
            if (!isTrialLicenseKey) {
                defaultPassword = FlyUtils.encryptString(jsonString, keyText)
            }

            // No login is attempted without a stored username or after a logout.
            if (username.isNotEmpty() && !SharedPreferenceManager.instance.getBoolean("is_logout")) {
                if (this@ChatConnectionManager.isAuthenticating.compareAndSet(false, true)) {
                    try {
                        FlyXMPP.login(username, defaultPassword)
                    } catch (e: Exception) {
                        CallLogger.callLog("Xmpp", "Xmpp connection Stopping due to XMPP exception during login---$e", false)
                        LogMessage.e(ChatConnectionManager.TAG, e)
                        // Decides from the failure whether to disconnect and whether to force the
                        // full logout path.
                        handleUserAuthorization(e)
                        LogMessage.i(ChatConnectionManager.TAG, "Stopping due to XMPP exception during login: $e")
                    } finally {
                        // Released even after a failure, so a later connected event can trigger
                        // another login.
                        this@ChatConnectionManager.isAuthenticating.set(false)
                    }
                } else {
                    CallLogger.callLog("Xmpp", "Xmpp connection Skipping authentication request, since previous authentication request is in progress",false)
                    LogMessage.d(
                        ChatConnectionManager.TAG,
                        "Skipping authentication request, since previous authentication request is in progress"
                    )
                }
            }
        }
    }

    /**
     * To perform user login on server
     *
     * @param chatConnectionListener a ChatConnectionListener param
     */
    @JvmStatic
    fun initialize(userName: String, secretKey: String, xmppDomain: String, xmppHost: String, port: Int, chatConnectionListener: ChatConnectionListener? = null) {
        // The one-shot listener is replaced even when null is passed, which drops any earlier one.
        this.initializeConnectionListener = chatConnectionListener
        // Marks the user as logged in; prepareXMPPConnection checks this flag before building a
        // connection.
        Prefs.save("is_logged_in", true)
        var resource = SharedPreferenceManager.instance.getString("resource")
        if (resource.isNullOrEmpty()) {
            val currentTimestamp = ChatUtilsOperations().generateRandomTimestampString()
            resource = currentTimestamp
            SharedPreferenceManager.instance.storeString("resource", resource)
        }
        Prefs.save("username", userName)
        Prefs.save("password", secretKey)
        Prefs.save("xmppDomain", xmppDomain)
        Prefs.save("xmppHost", xmppHost)
        Prefs.save("xmppPort", port)
        // The sender JID is derived from the username that was just saved.
        Prefs.save("sender_user_jid", FlyUtils.getJid(Prefs.getString("username")))

        // If a session is already connected and authenticated, onConnected is called directly on
        // the caller's thread and the one-shot listener is kept. Otherwise a connection is
        // started.
        if (FlyXMPP.isConnectedAndAuthenticated()) {
            chatConnectionListener?.onConnected()
        } else {
            ChatManager.connect(chatConnectionListener)
        }
    }

    /**
     * To call once login is only success
     */
    private fun scheduleLoginCallback() {
        LogMessage.d(TAG, "login success")
        try {
            // A new Timer runs the task once, 1000 ms later, on the timer's own thread. It enables
            // carbons, sends available presence, notifies listeners (notifyConnected moves that to
            // the UI thread) and starts the profile sync.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    FlyXMPP.enableCarbon()
                    FlyXMPP.sendAvailablePresence()
                    notifyConnected()
                    FlyCore.startProfileAndParticipantsSync()
                }
            }, 1000)
        } catch (e: Exception) {
            LogMessage.e(e)
        }
    }

    /**
     * To notify listeners that the xmpp connection is established
     */
    internal fun notifyConnected() {
        runOnUiThread {
            initializeConnectionListener?.let {
                it.onConnected()
            }
            for (connectionStatusListener in chatConnectionListeners) {
                connectionStatusListener.onConnected()
            }
            clearInitializeConnectionListener()
            // A successful connection resets the DNS retry budget, so the next failure gets all 3
            // retries again.
            xmppFailureRetryCount = 0
        }
    }

    internal fun notifyConnectionFailed(){
        runOnUiThread {
            initializeConnectionListener?.let {
                // Every failure reported here carries code 401, and each listener gets its own
                // FlyException instance.
                it.onConnectionFailed(FlyException("Authorization error!", 401))
            }
            for (connectionStatusListener in chatConnectionListeners) {
                connectionStatusListener.onConnectionFailed(FlyException("Authorization error!", 401))
            }
            clearInitializeConnectionListener()
        }
    }

    internal fun handleUserAuthorization(exception: Exception) {
        // A missing exception message counts as a failure. Every failure except "Client is already logged
        // in" disconnects.
        if (exception.message?.contains("Client is already logged in") != true) {
            CallLogger.callLog("Xmpp", "XMPPConnection handleUserAuthorization to disconnect",false)
            disconnect()
        }
        if (exception is SASLErrorException) {
            val saslErrorException = exception
            LogMessage.d(TAG, "handleUserAuthorization saslErrorException:$saslErrorException")
            // Only a SASL "not-authorized" failure under the DIGEST-MD5 or PLAIN mechanism forces
            // the full logout path.
            if (saslErrorException.mechanism.contains("DIGEST-MD5") || saslErrorException.mechanism.contains("PLAIN")) {
                if ("not-authorized" == saslErrorException.saslFailure.saslErrorString) {
                    LogMessage.d(TAG, "handleUserAuthorization logout called")
                    handleConnectionNotAuthorized()
                }
            }
        }
    }


    fun handleConnectionNotAuthorized() {
        // Reconnection is disabled before the stored user data and the connection are cleared, so
        // no reconnect runs against a removed account. Then listeners get the 401 failure, the
        // profile listener hears the logout, and the app is sent to its start activity.
        FlyXMPP.disableAutomaticReconnection()
        FlyCore.clearUserPreferenceFromChatSDK()
        notifyConnectionFailed()
        FlyXMPP.clearConnection()
        ChatEventsManager.profileEventsListener?.onLoggedOut()
        FlyCore.redirectToStartActivity()
    }

    internal fun resetConnectionState(logMessage:String){
        // Only the connecting and preparing flags are cleared; the authenticating flag is left as
        // it is.
        this.isConnecting.set(false)
        this.isXMPPPreparing.set(false)
        LogMessage.d(TAG, logMessage)
    }
}

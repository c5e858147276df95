package com.norroria.flycall.webrtc.api

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.telephony.TelephonyManager
import android.view.WindowManager
import androidx.lifecycle.ProcessLifecycleOwner
import com.norroria.R
import com.norroria.TAG
import com.norroria.addData
import com.norroria.addMessage
import com.norroria.addParams
import com.norroria.getString
import com.norroria.isInternetAvailable
import com.norroria.isPermissionAllowed
import com.norroria.runOnUiThread
import com.norroria.api.FlyCore
import com.norroria.api.GroupManager
import com.norroria.flycall.call.database.CallLogRoomDatabase
import com.norroria.flycall.call.database.CallLogUtils
import com.norroria.flycall.call.database.model.CallLog
import com.norroria.flycall.call.joincall.JoinCallListener
import com.norroria.flycall.call.joincall.JoinCallViaLinkClient
import com.norroria.flycall.call.utils.CallEventsManager
import com.norroria.flycall.call.utils.CallMediaManager
import com.norroria.flycall.call.utils.CallNotificationHelper
import com.norroria.flycall.call.utils.CallParticipantUtils
import com.norroria.flycall.call.utils.DefaultVideoWidthHeightAdjuster
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.CallAudioManager
import com.norroria.flycall.webrtc.CallLifecycleListener
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.Logger
import com.norroria.flycall.webrtc.ProxyVideoSink
import com.norroria.flycall.webrtc.WebRtcCallService
import com.norroria.flycall.webrtc.models.IncomingCallIntentData
import com.norroria.flycommons.FeaturesList
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.exception.FlyException
import com.norroria.flycommons.models.CallMetaData
import com.norroria.flynetwork.di.NetworkComponent
import com.norroria.xmpp.FlyXMPP
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import org.webrtc.EglBase
import org.webrtc.PeerConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The object keeps applicationContext for the life of the process. init stores the application
 * context there whenever one is available.
 */
@SuppressLint("StaticFieldLeak")
object CallManager {

    private var currentUserId: String? = null
    private var janusWebsocketServerUrl: String? = null
    private var signalServerUrl: String? = null
    private var iceServerList: List<PeerConnection.IceServer> = ArrayList()
    private var localProxyVideoSink: ProxyVideoSink? = null
    private var eventsListener: CallEventsListener? = null
    private var callActivityClass: Class<*>? = null
    private var callActionListener: CallActionListener? = null
    private var callUiListener: CallUiListener? = null
    private var connectionQualityListener: ConnectionQualityListener? = null
    private var missedMissedCallListener: MissedCallListener? = null
    private var calllogListener: CallLogListener? = null
    /**
     * Raised by sendCallActionMessage just before it forces a hangup.
     */
    private var callDisconnectingInProgress = false
    private var rootEglBase: EglBase? = null
    lateinit var applicationContext: Context
        private set
    private var finalJidList = ArrayList<String>()
    @JvmStatic
    lateinit var networkComponent : NetworkComponent
    /**
     * Stored in bits per second: 800000 is 800 kbps.
     */
    private var minimumVideoBitrate = 800000
    private var maximumVideoBitrate = 1800000
    private var outGoingCallPayloadSentToServer = false
    private var incomingCallPayloadReceived = false
    private var incomingCallProcessing = false
    private var joinCallViaLinkClient: JoinCallViaLinkClient? = null
    private var isJoinCallInitialised = false
    private var joinCallRetryCount = 0

    /**
     * Default limit of 8. The setter rejects zero and negatives but sets no upper bound.
     */
    private var maximumUsersCount = 8
    private var videoWidthHeightAdjuster: VideoWidthHeightAdjuster = DefaultVideoWidthHeightAdjuster.INSTANCE

    /**
     * The SupervisorJob keeps one failed child from cancelling its siblings or the scope.
     */
    var coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Bound state for bindCallService and unbindCallService. It is atomic so callers on different
     * threads cannot both bind or both unbind.
     */
    private var isBindServiceCalled = AtomicBoolean(false)

    /**
     * Each change is logged. The setter is internal, so only this module can change it.
     */
    var outgoingCallMakeStatus: Boolean = false
        internal set(value) {
            CallLogger.callLog(
                TAG,
                " #callsametime  setOutgoingCallMakeStatus::-->$value"
            )
            field = value
        }


    /**
     * Page size used by the database pagination below.
     */
    private const val callLogPerPageSize = 20
    private var callNameHelper: CallNameHelper? = null
    private var callHelper: CallHelper? = null
    private var callFeatureAvailabilityListener: CallFeatureAvailabilityListener? = null

    /**
     * The callbacks only log. Binding with BIND_AUTO_CREATE keeps WebRtcCallService created for as
     * long as the binding is held.
     */
    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            LogMessage.i(TAG, " #avcall  service connected")
        }

        override fun onServiceDisconnected(name: ComponentName) {
            LogMessage.i(TAG, " #avcall  service disconnected")
        }
    }

    /**
     * Shared by both getter and setter pairs, getIncomingCallIntentData and getCallIntentData.
     */
    private var callIntentData: IncomingCallIntentData? = null

    /* Start API for Flycall SDK */

    /**
     * Initializes the call service.
     *
     * @param context The application context.
     *
     */
    internal fun init(context: Context) {
        // Falls back to the given context only when applicationContext returns null. Otherwise the
        // application context is kept, so no Activity is retained.
        applicationContext = context.applicationContext ?: context
        Logger.d(TAG, " #avcall   init()")

        // The database, preferences flag and networkComponent must be ready before the call log or
        // server APIs run. networkComponent is lateinit and throws if read before init.
        CallLogRoomDatabase.initDatabase(applicationContext)
        SharedPreferenceManager.instance.storeBoolean("call_sdk_initialized", true)
        // LifecycleRegistry requires the main thread for addObserver. Each init call adds another
        // CallLifecycleListener.
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            CallLifecycleListener()
        )
        networkComponent = NetworkComponent(applicationContext)
        Logger.enableDebugLogging(false)
    }

    /**
     * Closes the server connection.
     */
    @JvmStatic
    fun closeServerConnection() {
        Logger.d(TAG, " #avcall   closeServerConnection()")
        CallLogger.callTestingLog("#closeServerConnection isOnGoingVideoCall : ${isOnGoingVideoCall()} isOnGoingAudioCall: ${isOnGoingAudioCall()}")
        // When logged out, nothing is closed. While any audio or video call is ongoing, the
        // connection is kept open.
        val isUserLoggedIn = SharedPreferenceManager.instance.getBoolean("is_logged_in")
        if (!isUserLoggedIn) {
            LogMessage.e(
                TAG,
                "closeServerConnection: SharedPreferenceManager.IS_LOGGED_IN is false"
            )
            return
        }
        if (!isOnGoingVideoCall() && !isOnGoingAudioCall()) {
            WebRtcCallService.sendCallAction(applicationContext, "ACTION_CLOSE_SERVER_CONNECTION")
        }
    }

    /**
     * Makes the server connection.
     */
    @JvmStatic
    fun makeServerConnection() {
        CallLogger.callLog(TAG," #makeconnection  makeServerConnection")
        val isUserLoggedIn = SharedPreferenceManager.instance.getBoolean("is_logged_in")
        val isOnGoingCall = isOnGoingCall()
        val isForeground = CallLifecycleListener.isForeground()
        CallLogger.callTestingLog("initCallServerConnection---makeServerConnection() called isUserLoggedIn: $isUserLoggedIn isOnGoingCall(): $isOnGoingCall isForeground: $isForeground")
        if (!SharedPreferenceManager.instance.getBoolean("is_logged_in")) {
            LogMessage.e(
                TAG,
                " #makeconnection : SharedPreferenceManager.IS_LOGGED_IN is false"
            )
            return
        }
        // The connection is requested only while the app is in the foreground and no call is
        // ongoing. Background requests are ignored.
        if (CallLifecycleListener.isForeground() && !isOnGoingCall()){
            WebRtcCallService.sendCallAction(applicationContext, "ACTION_MAKE_SERVER_CONNECTION")
        }
    }

    /**
     * Configures the call activity.
     *
     * @param activity The activity to configure.
     */
    @JvmStatic
    fun configureCallActivity(activity: Activity) {
        try {
            // The hardware volume keys control the voice-call stream while this activity is in
            // front.
            activity.volumeControlStream = AudioManager.STREAM_VOICE_CALL
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Below Android 10 the window flags wake the screen and show the activity over the
            // keyguard. On 10 and above only keep-screen-on is applied here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                activity.window.addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            or WindowManager.LayoutParams.FLAG_FULLSCREEN)

            }
        } catch (e: Exception) {
            // Failures are logged and swallowed, so a window flag problem does not stop the
            // activity's setup.
            LogMessage.e(TAG, "configureCallActivity exception $e")
        }
    }

    /**
     * Adds call event listener
     *
     * @param listener
     */
    @JvmStatic
    fun setCallEventsListener(listener: CallEventsListener) {
        Logger.d(TAG, " #avcall   setCallEventsListener()")
        eventsListener = listener
        CallEventsManager.setupListener(listener)
    }

    /**
     * Gets the call event listener
     *
     * @return the call event listener
     */
    @JvmStatic
    fun getCallEventsListener(): CallEventsListener? {
        Logger.d(TAG, " #avcall   getCallEventsListener()")
        return eventsListener
    }

    /**
     * Adds join call event listener
     *
     * @param listener
     */
    @JvmStatic
    fun setJoinCallEventsListener(listener : JoinCallListener?) {
        // Throws a plain Exception unless setupJoinCallViaLink has run.
        if (!isJoinCallInitialised) {
            throw Exception(applicationContext.getString(R.string.fly_error_join_call_not_initialised))
        }
        joinCallViaLinkClient?.setJoinCallListener(listener)
    }

    /**
     * Adds call UI listener
     *
     * @param listener CallUiListener
     */
    @JvmStatic
    fun setCallUiListener(listener: CallUiListener) {
        Logger.d(TAG, " #avcall   setCallUiListener()")
        callUiListener = listener
        CallEventsManager.setupCallUiListener(listener)
        CallNotificationHelper.setupCallUiListener(listener)
    }

    /**
     * Returns if call permissions granted for Audio call
     *
     * @return boolean value
     */
    @JvmStatic
    fun isAudioCallPermissionsGranted(needPhonePermission: Boolean = true): Boolean {
        Logger.v(TAG, " #avcall   isAudioCallPermissionsGranted()")
        if (!isPermissionAllowed(applicationContext, Manifest.permission.RECORD_AUDIO)) {
            return false
        }

        if (needPhonePermission && !isPermissionAllowed(applicationContext, Manifest.permission.READ_PHONE_STATE)) {
            return false
        }

        return needPhonePermission || isBluetoothPermissionsGranted()
    }

    /**
     * Returns if call permissions granted for Video call
     *
     * @return boolean value
     */
    @JvmStatic
    fun isVideoCallPermissionsGranted(needPhonePermission: Boolean = true): Boolean {
        Logger.v(TAG, " #avcall   isVideoCallPermissionsGranted()")

        if (!isPermissionAllowed(applicationContext, Manifest.permission.RECORD_AUDIO)) {
            return false
        }

        if (!isPermissionAllowed(applicationContext, Manifest.permission.CAMERA)) {
            return false
        }

        if (needPhonePermission && !isPermissionAllowed(applicationContext, Manifest.permission.READ_PHONE_STATE)) {
            return false
        }

        return needPhonePermission || isBluetoothPermissionsGranted()
    }

    /**
     * Returns the Notification permission Status
     *
     * @return boolean value
     */
    @JvmStatic
    fun isNotificationPermissionsGranted(): Boolean {
        Logger.v(TAG, " #avcall   isNotification PermissionsGranted()")
        // Below Android 13 there is no runtime notification permission, so it counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!isPermissionAllowed(
                    applicationContext,
                    Manifest.permission.POST_NOTIFICATIONS
                )
            ) {
                return false
            }
        }

        return true
    }

    /**
     * return's the Bluetooth permission status
     */
    @JvmStatic
    fun isBluetoothPermissionsGranted(): Boolean {
        Logger.v(TAG, " #avcall   isBluetoothPermissionsGranted()")
        // BLUETOOTH_CONNECT is a runtime permission only from Android 12; earlier versions count
        // as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!isPermissionAllowed(applicationContext, Manifest.permission.BLUETOOTH_CONNECT)) {
                return false
            }
        }
        return true
    }

    /**
     * Returns whether full screen intents can be used
     */
    fun canUseFullScreenIntent(): Boolean {
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Below Android 14 full-screen intents are always allowed. From 14 the NotificationManager
        // is asked, and a RemoteException leaves the answer false.
        var canUseFullScreenIntent = Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE
        if (!canUseFullScreenIntent) {
            try {
                canUseFullScreenIntent = notificationManager.canUseFullScreenIntent()
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        return canUseFullScreenIntent
    }

    /* End API for FlyCall SDK */


    /* Start Call related variable set and get methods */

    @JvmStatic
    fun setCurrentUserId(currentUserId: String) {
        Logger.v(TAG, " #avcall   setCurrentUserId: $currentUserId")
        CallManager.currentUserId = currentUserId
    }

    @JvmStatic
    fun getCurrentUserId(): String {
        Logger.v(TAG, " #avcall   getCurrentUserId: $currentUserId")
        // A null or blank id is refreshed from stored preferences. If that source is null too, the
        // !! throws NullPointerException. A blank stored value is returned as is and retried on
        // the next call.
        if (currentUserId.isNullOrBlank()){
            currentUserId = SharedPreferenceManager.instance.getCurrentUserJid()
        }
        return currentUserId!!
    }

    /**
     * get set called caller and callee details in IncomingCallIntentData, for more details look into IncomingCallIntentData class
     */
    @JvmStatic
    fun getIncomingCallIntentData(): IncomingCallIntentData? {
        return callIntentData
    }

    /*set's the incomingCallIntentData*/
    @JvmStatic
    fun setIncomingCallIntentData(callIntentData: IncomingCallIntentData?) {
        CallManager.callIntentData = callIntentData
    }

    /*sets the janus websocket server url*/
    @JvmStatic
    fun setJanusWebSocketServerUrl(url: String) {
        Logger.v(TAG, " #avcall  setJanusWebSocketServerUrl: $url")
        janusWebsocketServerUrl = url
        // The value is persisted. The getter reads Prefs, not the field, so the URL survives a
        // process restart.
        Prefs.save("callRoutingServer", url)
    }

    /*get's the janus websocket server url*/
    @JvmStatic
    fun getJanusWebSocketServerUrl(): String {
        Logger.v(TAG, " #avcall   getJanusWebSocketServerUrl: ${Prefs.getString("callRoutingServer")}")
        return Prefs.getString("callRoutingServer")
    }

    /*sets the signal server url*/
    @JvmStatic
    fun setSignalServerUrl(url: String) {
        Logger.v(TAG, " #avcall   setSignalServerUrl: $url")
        signalServerUrl = url
        // Persisted like the Janus URL. getSignalServerUrl reads it back from Prefs.
        Prefs.save("signalServerDomain", url)
    }

    /*get's the signal server url*/
    @JvmStatic
    fun getSignalServerUrl(): String {
        Logger.v(TAG, " #avcall   getSignalServerUrl: ${Prefs.getString("signalServerDomain")}")
        return Prefs.getString("signalServerDomain")
    }

    @JvmStatic
    fun setIceServers(iceServerList: List<PeerConnection.IceServer>) {
        Logger.d(TAG, " #avcall   setIceServers() count: " + iceServerList.size)
        this.iceServerList = iceServerList
    }

    /**
     * get's the iceServerList
     */
    @JvmStatic
    fun getIceServers(): List<PeerConnection.IceServer> {
        // An empty list counts as unset and is reloaded from WebRtcUtils. If that also yields
        // nothing, the reload is retried on every call. Setting an empty list brings the fallback
        // back.
        if (iceServerList.isEmpty()){
            iceServerList = WebRtcUtils.getIceServers()
        }
        Logger.d(TAG, " #avcall   getIceServers() count: " + iceServerList.size)
        return iceServerList
    }

    @JvmStatic
    internal fun initLocalProxyVideoSink() {
        Logger.v(TAG, " #avcall   #joinCall  initLocalProxyVideoSink() ")
        // Created once and reused, so renderers attached to the sink keep receiving frames across
        // repeated calls.
        if (localProxyVideoSink == null) {
            localProxyVideoSink = ProxyVideoSink()
        }
    }

    @JvmStatic
    fun getLocalProxyVideoSink(): ProxyVideoSink? {
        Logger.v(TAG, " #avcall   getLocalProxyVideoSink() ")
        return localProxyVideoSink
    }

    @JvmStatic
    fun getRemoteProxyVideoSink(userJid: String): ProxyVideoSink? {
        Logger.v(TAG, " #avcall   #joinCall getRemoteProxyVideoSink() for: $userJid")
        val sink = CallParticipantUtils.getRemoteParticipant(userJid)?.remoteVideoSink
        Logger.v(TAG, " #avcall   #joinCall ProxyVideoSink() for: $userJid is ${sink}")
        return sink
    }

    @JvmStatic
    internal fun clearLocalProxyVideoSink() {
        Logger.v(
            TAG, " #avcall   clearLocalProxySink(): $localProxyVideoSink" +
                    " hash: ${localProxyVideoSink?.hashCode() ?: 0} "
        )
        // Only the reference is dropped. A later initLocalProxyVideoSink creates a new sink.
        localProxyVideoSink = null
    }

    @JvmStatic
    internal fun clearTargetViewForVideoSinks() {
        Logger.d(TAG, " #avcall   #video  clearTargetViewForVideoSinks() ")

        // Detaches local and all remote sinks from their views, so no frames are drawn into views
        // that may be released.
        getLocalProxyVideoSink()?.setTarget(null)

        CallParticipantUtils.getParticipants().map { it.remoteVideoSink?.setTarget(null) }
    }

    /**
     * Returns the phone is on telephony call status
     *
     * @param context The context object
     *
     * @return true if a telephony call is ringing or off hook, false otherwise.
     */
    @JvmStatic
    fun isOnTelephonyCall(context: Context): Boolean {
        Logger.v(TAG, " #avcall   #telephony   isOnTelephonyCall()")
        val telephonymanager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // From Android 12 the call state is read only with READ_PHONE_STATE granted; without it
        // the answer is false. The permission check uses applicationContext, while the state comes
        // from the passed context's service.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (isPermissionAllowed(applicationContext, Manifest.permission.READ_PHONE_STATE)) {
                telephonymanager.callState == TelephonyManager.CALL_STATE_OFFHOOK || telephonymanager.callState == TelephonyManager.CALL_STATE_RINGING
            } else {
                Logger.e(TAG, " #avcall  #telephony  READ_PHONE_STATE permission not available")
                false
            }
        } else {
            telephonymanager.callState == TelephonyManager.CALL_STATE_OFFHOOK || telephonymanager.callState == TelephonyManager.CALL_STATE_RINGING
        }
    }


    @JvmStatic
    fun setMaxCallUsersCount(maximumUsersCount : Int){
        Logger.v(TAG, " #avcall  setMaxCallUsersCount: $maximumUsersCount")
        // Rejects zero and negatives.
        if (maximumUsersCount <= 0) {
            throw IllegalArgumentException("Invalid MaximumCallUsersCount: $maximumUsersCount")
        }
        CallManager.maximumUsersCount = maximumUsersCount
    }

    @JvmStatic
    fun getMaxCallUsersCount(): Int {
        Logger.v(TAG, " #avcall  getMaxCallUsersCount: $maximumUsersCount")
        return maximumUsersCount
    }


    /**
     * Sets the maximum video bitrate.
     *
     * @param bitrateInKbps The maximum video bitrate to set in kbps.
     * @throws IllegalArgumentException If the provided bitrate is less than or equal to zero.
     */
    @JvmStatic
    fun setMaxVideoBitrate(bitrateInKbps: Int) {
        Logger.v(TAG, " #avcall  setMaxVideoBitrate: $bitrateInKbps kbps")
        if (bitrateInKbps <= 0) {
            throw IllegalArgumentException("Invalid MaxVideoBitrate: $bitrateInKbps")
        }
        // kbps to bps, for example 1800 gives 1800000. The product is Int, so inputs above 2147483
        // kbps wrap around.
        maximumVideoBitrate = bitrateInKbps * 1000
    }

    /**
     * Gets the maximum video bitrate in bits per second.
     *
     * @return The maximum video bitrate in bits per second.
     */
    @JvmStatic
    fun getMaxVideoBitrate(): Int {
        Logger.v(TAG, " #avcall  getMaxVideoBitrate: $maximumVideoBitrate bps")
        return maximumVideoBitrate
    }

    /**
     * Sets the minimum video bitrate.
     *
     * @param bitrateInKbps The minimum video bitrate to set in kbps.
     * @throws IllegalArgumentException If the provided bitrate is less than or equal to zero.
     */
    @JvmStatic
    fun setMinVideoBitrate(bitrateInKbps: Int) {
        Logger.v(TAG, " #avcall  setMinVideoBitrate: $bitrateInKbps kbps")
        if (bitrateInKbps <= 0) {
            throw IllegalArgumentException("Invalid MinVideoBitrate: $bitrateInKbps")
        }
        // Same conversion as the maximum, for example 800 gives 800000. No check ties it to the
        // maximum.
        minimumVideoBitrate = bitrateInKbps * 1000
    }

    /**
     * Gets the minimum video bitrate in bits per second.
     *
     * @return The minimum video bitrate in bits per second.
     */
    @JvmStatic
    fun getMinVideoBitrate(): Int {
        Logger.v(TAG, " #avcall  getMinVideoBitrate: $minimumVideoBitrate bps")
        return minimumVideoBitrate
    }



    @JvmStatic
    fun setVideoWidthHeightAdjuster(videoWidthHeightAdjuster: VideoWidthHeightAdjuster) {
        Logger.v(TAG, " #avcall  setVideoWidthHeightAdjuster")
        this.videoWidthHeightAdjuster = videoWidthHeightAdjuster
    }

    @JvmStatic
    fun getVideoWidthHeightAdjuster(): VideoWidthHeightAdjuster {
        Logger.v(TAG, " #avcall  getVideoWidthHeightAdjuster")
        return videoWidthHeightAdjuster
    }

    /**
     * Sets the root EGL context.
     *
     * @param rootEglBase The root EGL context.
     */
    @JvmStatic
    fun setRootEglBase(rootEglBase: EglBase?) {
        this.rootEglBase = rootEglBase
    }

    /**
     * Gets the root EGL context.
     *
     * @return The root EGL context.
     */
    @JvmStatic
    fun getRootEglBase(): EglBase? {
        return rootEglBase
    }

    /**
     * Sets the connection quality listener.
     *
     * @param qualityListener The connection quality listener to be set.
     */
    @JvmStatic
    fun setConnectionQualityListener(qualityListener: ConnectionQualityListener) {
        this.connectionQualityListener = qualityListener
        CallEventsManager.setupConnectionQualityListener(qualityListener)
    }

    /**
     * Gets the current call connection quality.
     *
     * @return The current call connection quality.
     */
    @JvmStatic
    fun getCallConnectionQuality(): ConnectionQuality {
        return GroupCallUtils.getCurrentUserConnectionQuality()
    }

    @JvmStatic
    fun enablePIPMode(isEnable : Boolean) {
        GroupCallUtils.setPIPMode(isEnable)
    }


    @JvmStatic
    fun isPIPModeEnabled() : Boolean {
        return GroupCallUtils.getPIPMode()
    }

    /**
     * Sets the class to be used as the call activity.
     *
     * @param callActivity The class representing the call activity.
     */
    @JvmStatic
    fun setCallActivityClass(callActivity: Class<*>) {
        Logger.d(TAG, " #avcall   setCallActivityClass()")
        callActivityClass = callActivity
    }

    /**
     * Gets the class used as the call activity.
     *
     * @return The class representing the call activity.
     */
    @JvmStatic
    fun getCallActivityClass(): Class<*>? {
        Logger.d(TAG, " #avcall   getCallActivityClass()")
        return callActivityClass

    }

    /**
     * Sets the missed call listener.
     *
     * @param listenerMissed The missed call listener to be set.
     */
    @JvmStatic
    fun setMissedCallListener(listenerMissed: MissedCallListener) {
        Logger.d(TAG, " #avcall   setMissedCallListener()")
        missedMissedCallListener = listenerMissed
    }

    /**
     * Gets the missed call listener.
     *
     * @return The missed call listener.
     */
    @JvmStatic
    fun getMissedCallListener(): MissedCallListener? {
        Logger.d(TAG, " #avcall   getMissedCallListener()")
        return missedMissedCallListener
    }

    /**
     * Sets the call log listener.
     *
     * @param helper The call log listener to be set.
     */
    @JvmStatic
    fun setCallLogListener(helper: CallLogListener) {
        Logger.d(TAG, " #avcall   setCallLogListener()")
        calllogListener = helper
    }

    /**
     * Gets the call log listener.
     *
     * @return The call log listener.
     */
    @JvmStatic
    fun getCallLogListener(): CallLogListener? {
        return calllogListener
    }

    /**
     * Sets the call name helper.
     *
     * @param helper The interface to be set.
     */
    @JvmStatic
    fun setCallNameHelper(helper: CallNameHelper) {
        Logger.d(TAG, " #avcall   setCallHelper()")
        callNameHelper = helper
    }

    /**
     * Gets the call name helper.
     *
     * @return The call name helper.
     */
    @JvmStatic
    fun getCallNameHelper(): CallNameHelper? {
        return callNameHelper
    }


    /**
     * @param helper The interface to be set.
     */
    @JvmStatic
    fun setCallHelper(helper: CallHelper) {
        Logger.d(TAG, " #avcall   setCallHelper()")
        this.callHelper = helper
    }

    /**
     * @return The call helper.
     */
    @JvmStatic
    fun getCallHelper(): CallHelper? {
        return callHelper
    }


    /**
     * @param helper The interface to be set.
     */
    @JvmStatic
    fun setCallFeatureAvailabilityListener(helper: CallFeatureAvailabilityListener) {
        Logger.d(TAG, " #avcall   setCallFeatureAvailabilityListener()")
        this.callFeatureAvailabilityListener = helper
    }

    /**
     * @return The call feature availability listener.
     */
    @JvmStatic
    fun getCallFeatureAvailabilityListener(): CallFeatureAvailabilityListener? {
        return callFeatureAvailabilityListener
    }

    /**
     * Gets the call type for the current call.
     *
     * @return The call type.
     */
    @JvmStatic
    fun getCallType(): String {
        return GroupCallUtils.getCallType()
    }

    /**
     * Gets the call direction for the current call.
     *
     * @return The call direction.
     */
    @JvmStatic
    fun getCallDirection(): String {
        return GroupCallUtils.getCallDirection()
    }

    /**
     * Checks if the current call is connected.
     *
     * @return `true` if the call is connected, `false` otherwise.
     */
    @JvmStatic
    fun isCallConnected(): Boolean {
        return GroupCallUtils.isCallConnected()
    }

    /**
     * Sets the call-again flag.
     *
     * @param callAgain The call-again flag.
     */
    @JvmStatic
    fun setCallAgain(callAgain: Boolean){
        GroupCallUtils.setIsCallAgain(callAgain)
    }

    /**
     * Gets the call-again flag.
     *
     * @return The call-again flag.
     */
    @JvmStatic
    fun isCallAgain(): Boolean{
        return GroupCallUtils.getIsCallAgain()
    }

    /**
     * Gets invited users timeout  list.
     *
     * @return The invited timeout list .
     */
    internal fun getInviteTimeOutUsersList(): ArrayList<String> {
        return GroupCallUtils.getInviteTimeOutUsersList()
    }

    /**
     * Gets users timeout  list.
     *
     * @return The  timeout list .
     */
    internal fun getTimeOutUsersList(): ArrayList<String> {
        return GroupCallUtils.getTimeOutUsersList()
    }

    /**
     * Removes the user from the timeout list.
     */
    internal fun removeTimeoutUser(userJid: String) {
        GroupCallUtils.removeTimeoutUser(userJid)
    }

    /**
     * Gets available call users list.
     *
     * @return The available call users list .
     */
    @JvmStatic
    fun getCallUsersList(): ArrayList<String> {
        return GroupCallUtils.getAvailableCallUsersList()
    }

    /**
     * Gets connected call users list.
     *
     * @return The connected call users list .
     */
    @JvmStatic
    fun getCallConnectedUsersList(): ArrayList<String> {
        return GroupCallUtils.getCallConnectedUsersList()
    }

    /**
     * Gets invited users list.
     *
     * @return The invited list .
     */
    @JvmStatic
    fun getInvitedUsersList(): ArrayList<String> {
        return GroupCallUtils.getInvitedUsersList()
    }

    /**
     * Gets reconnecting users list.
     *
     * @return The reconnecting list .
     */
    @JvmStatic
    fun getReconnectingUsersList(): ArrayList<String> {
        return GroupCallUtils.getReconnectingUsersList()
    }

    /**
     * Gets ringing status users list.
     *
     * @return The ringing list .
     */
    @JvmStatic
    fun getRingingStatusUserList(): ArrayList<String> {
        return GroupCallUtils.getRingingStatusUserList()
    }

    /**
     * Gets the status of a user.
     *
     * @param jid The ID of the user.
     *
     * @return The status of the user, or `null` if not found.
     */
    @JvmStatic
    fun getCallStatus(jid: String): String? {
        return GroupCallUtils.getCallStatus(jid)
    }

    /**
     * Gets the name of a user.
     *
     * @param userId The ID of the user.
     *
     * @return The name of the user, or `null` if not found.
     */
    @JvmStatic
    fun getUserName(userId: String): String? {
        return GroupCallUtils.getUserName(userId)
    }

    /**
     * Gets the group ID for the current call.
     *
     * @return The group ID, or `null` if not available.
     */
    @JvmStatic
    fun getGroupID(): String? {
        return GroupCallUtils.getGroupId()
    }

    /**
     * @return The call Mode.
     */
    @JvmStatic
    fun getCallMode(): String? {
        return GroupCallUtils.getCallMode()
    }

    /**
     * @return true if it is a one to one call.
     */
    @JvmStatic
    fun isOneToOneCall(): Boolean{
        return GroupCallUtils.isOneToOneCall()
    }

    /**
     *  @return true if it is onVideocall.
     */
    @JvmStatic
    fun isOnGoingVideoCall(): Boolean{
        return GroupCallUtils.isOnGoingVideoCall()
    }

    /**
     * @return true if it is onAudioCall.
     */
    @JvmStatic
    fun isOnGoingAudioCall(): Boolean{
        return GroupCallUtils.isOnGoingAudioCall()
    }

    /**
     * Gets the start time of the call timer .
     *
     * @return The start time of the call timer in milliseconds.
     */
    @JvmStatic
    fun getCallTimerStartTime(): Long {
        return GroupCallUtils.getCallStartTime()
    }

    /**
     * Gets the metadata for the current call.
     *
     * @return An array of call metadata.
     */
    @JvmStatic
    fun getCallMetaData(): Array<CallMetaData>? {
        return GroupCallUtils.getCallMetaData()
    }

    /**
     * Sets the call disconnecting in progress status.
     *
     * @param isProgress
     */
    internal fun setIsCallDisconnectingInProgress(isProgress: Boolean) {
        callDisconnectingInProgress = isProgress
    }

    /**
     * @return true if the call is in the progress to disconnect.
     */
    @JvmStatic
    fun isCallDisconnectingInProgress() : Boolean {
        return callDisconnectingInProgress
    }

    internal fun setIsIncomingCallPayloadReceived(isReceived: Boolean) {
        incomingCallPayloadReceived = isReceived
    }

    @JvmStatic
    fun isIncomingCallPayloadReceived(): Boolean {
        return incomingCallPayloadReceived
    }

    internal fun setIsIncomingCallProcessing(isProcessing: Boolean) {
        incomingCallProcessing = isProcessing
    }

    @JvmStatic
    fun isIncomingCallProcessing(): Boolean {
        return incomingCallProcessing
    }

    internal fun setIsOutgoingCallPayloadSent(isSent: Boolean) {
        outGoingCallPayloadSentToServer = isSent
    }

    @JvmStatic
    fun isOutgoingCallPayloadSent(): Boolean {
        return outGoingCallPayloadSentToServer
    }

    @JvmStatic
    fun enableCallLogExport(enable: Boolean = false) {
        Logger.d(TAG, "#calllog set enable callLog export::$enable")
        Prefs.save("call_log_export_enable", enable)
    }

    internal fun isCallLogExportEnabled(): Boolean {
        return Prefs.getBoolean("call_log_export_enable")
    }

    @JvmStatic
    fun enableDebugLogs(enable: Boolean = false) {
        Logger.d(TAG, "#calllog set debug :$enable")
        Prefs.save("enable_debug_log", enable)
    }

    internal fun isDebugLogEnabled(): Boolean {
        return Prefs.getBoolean("enable_debug_log")
    }

    /**
     * 800 is the no-internet code, also used inline by makeVoiceCall and by the call log fetch.
     */
    private fun sendCallActionMessageForNoInternet(callActionListener: CallActionListener) {
        Logger.d(TAG, " #avcall   sendCallActionMessageForNoInternet")
        sendCallActionMessage(
            getString(R.string.fly_call_error_msg_no_internet),
            false,800,
             false,
            callActionListener)
    }

    private fun handleFeatureNotAvailable(errorMessage: String, errorCode: Int, callActionListener: CallActionListener?) {
        Logger.d(TAG, " #avcall   handleFeatureNotAvailable errorMessage: $errorMessage")
        sendCallActionMessage(errorMessage, false, errorCode, false, callActionListener)
    }

    private fun handleSecondIncomingCall(callActionListener: CallActionListener) {
        sendCallActionMessage(
            getString(R.string.fly_incoming_call_receiving_toast),
            false,
            100507,
            false,
            callActionListener
        )
    }

    /**
     * Only the first missing permission is reported, checked as RECORD_AUDIO (100606),
     * READ_PHONE_STATE (100510), then CAMERA (100607).
     */
    private fun handleCallPermissionsNotGranted(callActionListener: CallActionListener) {
        if (!isPermissionAllowed(applicationContext, Manifest.permission.RECORD_AUDIO)) {
            val errorMessage = String.format(
                getString(R.string.fly_info_permission_not_granted),
                Manifest.permission.RECORD_AUDIO
            )
            sendCallActionMessage(
                errorMessage, false, 100606,
                false, callActionListener
            )
        } else if (!isPermissionAllowed(
                applicationContext,
                Manifest.permission.READ_PHONE_STATE
            )
        ) {
            val errorMessage = String.format(
                getString(R.string.fly_error_call_permissions_not_granted_listener),
                Manifest.permission.READ_PHONE_STATE
            )
            sendCallActionMessage(
                errorMessage, false, 100510,
                false,callActionListener
            )
        } else if (!isPermissionAllowed(applicationContext, Manifest.permission.CAMERA)) {
            val errorMessage = String.format(
                getString(R.string.fly_info_permission_not_granted),
                Manifest.permission.CAMERA)
            sendCallActionMessage(
                errorMessage, false, 100607,
                false, callActionListener
            )
        }
    }

    /**
     * Sends a call action message.
     *
     * @param actionMessage The message of the call action result.
     * @param isSuccess Whether the call action succeeded.
     * @param errorCode The error code of the call action result.
     * @param disconnectCall Whether the call has to be disconnected if it is not connected.
     * @param callActionListener The listener to notify, or the registered listener when `null`.
     */
    fun sendCallActionMessage(
        actionMessage: String,
        isSuccess: Boolean,
        errorCode: Int,
        disconnectCall: Boolean,
        callActionListener: CallActionListener? = null
    ) {
        Logger.d(
            TAG,
            " #avcall   sendCallActionMessage actionMessage:$actionMessage needToDisconnectCall:$disconnectCall errorCode:$errorCode"
        )
        CallLogger.callLog(
            TAG,
            " #callflow  sendCallActionMessage actionMessage:$actionMessage needToDisconnectCall:$disconnectCall errorCode:$errorCode"
        )
        // A null listener falls back to the registered callActionListener. If neither exists, the
        // result is dropped silently, but the disconnect below still runs.
        val callError = FlyException(actionMessage, errorCode)
        if(callActionListener == null){
            this.callActionListener?.onResponse(isSuccess, callError)
        }else{
            callActionListener.onResponse(isSuccess, callError)
        }
        // Hangup is forced only for calls that have not connected yet. The in-progress flag is
        // raised before LOCAL_HANGUP is sent, so isCallDisconnectingInProgress already reads true
        // while the service handles it.
        if (disconnectCall && !isCallConnected()) {
            setIsCallDisconnectingInProgress(true)
            disconnectCall()
        }
    }

    /***Perform call actions methods start ***/
    /**
     * Adds the call action listener.
     *
     * @param userCallActionListener The user's call action listener.
     */
    @JvmStatic
    fun setupCallActionListener(userCallActionListener: CallActionListener) {
        Logger.d(TAG, " #avcall   setupCallActionListener()")
        callActionListener = userCallActionListener
        CallEventsManager.setupCallActionListener(userCallActionListener)
    }

    /**
     * Removes the call action listener.
     *
     * @param removeCallActionListener The user's call action listener.
     */
    @JvmStatic
    fun removeCallActionListener(removeCallActionListener: CallActionListener) {
        // Removal is by equality. Passing any listener other than the registered one only logs.
        if (this.callActionListener == removeCallActionListener) {
            Logger.d(TAG, " #avcall   removeCallActionListener() success")
            this.callActionListener = null
            CallEventsManager.removeCallActionListener()
        } else {
            Logger.d(TAG, " #avcall   removeCallActionListener() failure")
        }
    }

    /**
     * Removes the call event listener.
     *
     * @param listener The user's call events listener.
     */
    @JvmStatic
    fun removeCallEventsListener(listener: CallEventsListener) {
        // Only the currently registered events listener is cleared; others are ignored.
        if (listener == eventsListener) {
            Logger.d(TAG, " #avcall   removeCallEventsListener() success")
            eventsListener = null
            CallEventsManager.removeListener()
        } else {
            Logger.d(TAG, " #avcall   removeCallEventsListener() failure")
        }
    }

    /**
     * Removes the call UI event listener.
     *
     * @param listener The user's call UI action listener.
     */
    @JvmStatic
    fun removeCallUiListener(listener: CallUiListener) {
        // Clears the UI listener in both CallEventsManager and CallNotificationHelper, mirroring
        // setCallUiListener.
        if (listener == this.callUiListener) {
            Logger.d(TAG, " #avcall   removeCallUiListener() success")
            this.callUiListener = null
            CallEventsManager.removeCallUiListener()
            CallNotificationHelper.removeCallUiListener()
        } else {
            Logger.d(TAG, " #avcall   removeCallUiListener() failure")
        }
    }

    /**
     * Remove's the connection quality listener
     *
     * @param qualityListener the connected quality listener
     */
    @JvmStatic
    fun removeConnectionQualityListener(qualityListener: ConnectionQualityListener) {
        if (qualityListener == this.connectionQualityListener) {
            this.connectionQualityListener = null
            CallEventsManager.removeConnectionQualityListener()
        } else {
            Logger.d(TAG, " #avcall   removeConnectionQualityListener() failure")
        }
    }

    /**
     * Initiates a group video call with a list of user IDs and an optional group ID.
     *
     * @param jidList The list of user IDs to add to the call.
     * @param groupId The group ID for the call, or empty if not applicable.
     * @param metaData Optional metadata associated with the call.
     * @param listener A callback to listen for call action events.
     */
    @JvmStatic
    fun makeGroupVideoCall(
        jidList: ArrayList<String>, groupId: String,
        metaData: Array<CallMetaData>? = emptyArray(),
        listener: CallActionListener
    ) {
        // The caller's list is held by reference, not copied. For a group call,
        // checkMembersAvailableInGroup may replace it with a filtered list, and makeGroupCall
        // dials finalJidList rather than jidList.
        finalJidList = jidList

        if (!validateInputDataForGroupCall(jidList, groupId, listener)) {
            return
        }

        if (isVideoCallPermissionsGranted()) {
            CallLogger.callLog(
                TAG,
                " #callflow   makeGroupVideoCall  userList: $jidList"
            )
            if (isInternetAvailable(applicationContext)) {

                // A new outgoing call is refused with 100507 while an incoming call is being
                // processed or the current call direction is incoming.
                if (checkIncomingCallProcessing()) {
                    handleSecondIncomingCall(listener)
                    return
                }

                if (!checkMembersAvailableInGroup(groupId, jidList, listener)) return

                outgoingCallMakeStatus = true

                // The listener is registered just before dispatch, so the asynchronous result of
                // makeGroupCall reaches this caller and not an earlier one.
                setupCallActionListener(listener)
                GroupCallUtils.makeGroupCall(
                    applicationContext,
                    "video",
                    finalJidList,
                    groupId,
                    checkInputCallMetaData(metaData)
                )
            } else {
                sendCallActionMessageForNoInternet(listener)
            }
        } else {
            handleCallPermissionsNotGranted(listener)
        }
    }

    /**
     * Initiates a group voice call with a list of user IDs and an optional group ID.
     *
     * @param jidList The list of user IDs to add to the call.
     * @param groupId The group ID for the call, or empty if not applicable.
     * @param metaData Optional metadata associated with the call.
     * @param listener A callback to listen for call action events.
     */
    @JvmStatic
    fun makeGroupVoiceCall(
        jidList: ArrayList<String>, groupId: String,
        metaData: Array<CallMetaData>? = emptyArray(),
        listener: CallActionListener
    ) {
        finalJidList = jidList

        if (!validateInputDataForGroupCall(jidList, groupId, listener)) {
            return
        }

        if (isAudioCallPermissionsGranted()) {
            if (isInternetAvailable(applicationContext)) {

                if (checkIncomingCallProcessing()) {
                    handleSecondIncomingCall(listener)
                    return
                }

                if (!checkMembersAvailableInGroup(groupId, jidList, listener)) return

                CallLogger.callLog(
                    TAG,
                    " #callflow   makeGroupVoiceCall() with userList: $jidList"
                )

                outgoingCallMakeStatus = true
                setupCallActionListener(listener)
                GroupCallUtils.makeGroupCall(
                    applicationContext,
                    "audio",
                    finalJidList,
                    groupId,
                    checkInputCallMetaData(metaData)
                )
            } else {
                sendCallActionMessageForNoInternet(listener)
            }
        } else {
            handleCallPermissionsNotGranted(listener)
        }
    }

    /**
     * An empty groupID means an ad hoc call and the list is used as given. Otherwise non-members
     * are dropped. For example, [a, b, c] where only b is a member dials just [b]. If nobody is
     * left, the call fails with 799.
     */
    private fun checkMembersAvailableInGroup(groupID: String, userList: ArrayList<String>, callActionListener: CallActionListener) : Boolean {
        if (groupID.isNotEmpty()) {
            finalJidList = removeNonMemberJidOfGroup(userList, groupID)
            if (finalJidList.isEmpty()) {
                handleFeatureNotAvailable(
                    getString(R.string.fly_error_users_jid_list_is_not_group_id),
                    799, callActionListener
                )
                return false
            }
        }
        return true
    }

    private fun checkInputCallMetaData(metaData: Array<CallMetaData>? = emptyArray()) : Array<CallMetaData>? {
        return if (metaData != null && metaData.size > 3) {
            metaData.take(3).toTypedArray()
        } else {
            metaData
        }
    }

    private fun removeNonMemberJidOfGroup(userList: ArrayList<String>, groupId: String): ArrayList<String> {
        val userListActual = ArrayList<String>()
        for (userJid in userList) {
            if (GroupManager.isMemberOfGroup(groupId, userJid)) {
                userListActual.add(userJid)
            }
        }
        return userListActual
    }

    private fun checkIncomingCallProcessing() : Boolean {
        // The literal "incoming_call" is compared against the direction GroupCallUtils reports.
        return isIncomingCallProcessing() || GroupCallUtils.getCallDirection() == "incoming_call"
    }

    @JvmStatic
    fun isOnGoingCall(): Boolean {
        return (isOnGoingVideoCall() || isOnGoingAudioCall())
    }

    private fun validateInputDataForGroupCall(
        userList: ArrayList<String>,
        groupID: String,
        callActionListener: CallActionListener
    ): Boolean {

        // Only an explicit false blocks the call. With no availability listener registered, or a
        // null answer, the group call is allowed.
        if (getCallFeatureAvailabilityListener()?.validateCallFeatureAvailability(FeaturesList.GROUP_CALL) == false) {
            handleFeatureNotAvailable(getString(R.string.fly_error_forbidden_exception), 403, callActionListener)
            return false
        }

        // Check for empty user list
        if (userList.isEmpty()) {
            handleFeatureNotAvailable(getString(R.string.fly_error_users_jid_list_is_empty), 799, callActionListener)
            return false
        }

        // All three server settings are required: both URLs non-blank and at least one ICE server,
        // resolved through the getters.
        if (getJanusWebSocketServerUrl().isBlank()
            || getSignalServerUrl().isBlank()
            || getIceServers().isEmpty()) {
            handleFeatureNotAvailable(getString(R.string.fly_error_call_server_details_is_empty), 799, callActionListener)
            return false
        }

        // Check for valid group ID and group membership
        if (groupID.isNotEmpty() && !GroupManager.isValidGroupJid(groupID)) {
            sendCallActionMessage(
                getString(R.string.fly_error_invalid_group_jid),
                false,
                799,
                false,
                callActionListener
            )
            return false
        }

        if (groupID.isNotEmpty() && !GroupManager.isMemberOfGroup(
                groupID,
                getCurrentUserId()
            )
        ) {
            sendCallActionMessage(
                getString(R.string.fly_error_user_is_not_group_user),
                false,
                799,
                false,
                callActionListener
            )
            return false
        }

        return true
    }

    /**
     * Join retry loop. While Janus is not connected, each call asks for a server connection and
     * reposts joinCall on the main looper after 1000 ms. Up to three retries are scheduled, so a
     * join is attempted about four times over roughly three seconds. On the fourth consecutive
     * miss, a failure is reported for each server that is still down, and the count goes back to
     * 0.
     */
    private fun handleServerNotConnectedDuringJoinCall(callActionListener: JoinCallActionListener) {
        if (joinCallRetryCount < 3) {
            Logger.d(TAG, " #avcall   #joinCall  joinCall handleServerNotConnectedDuringJoinCall joinCallRetryCount:$joinCallRetryCount")
            CallLogger.callLog(
                TAG,
                " #callflow  handleServerNotConnectedDuringJoinCall makeServerConnection"
            )
            makeServerConnection()
            // Retry the join once the server connection had time to come up
            Handler(Looper.getMainLooper()).postDelayed({ joinCall(callActionListener) }, 1000)
            joinCallRetryCount++
        } else {
            // Both failures can be sent in the same pass when neither the signal server nor Janus
            // is connected. If both are connected by now, nothing is reported and only the counter
            // resets.
            Logger.d(TAG, " #avcall   #joinCall  joinCall unable to connect joinCallRetryCount:$joinCallRetryCount")
            if (!GroupCallUtils.getIsCurrentUserConnectedToSignalServer()) {
                CallLogger.callLog(
                    TAG,
                    " #joinCall   joinCall sendCallActionMessage isCallJoinedViaLink with ErrorCode: 100620"
                )
                CallEventsManager.sendJoinCallFailure(com.norroria.flycommons.Error.SIGNAL_SERVER_CONNECTION_NOT_AVAILABLE)
            }
            if (!GroupCallUtils.getIsCurrentUserConnectedToJanusServer()) {
                CallLogger.callLog(
                    TAG,
                    " #joinCall   joinCall sendCallActionMessage isCallJoinedViaLink with ErrorCode: 100610"
                )
                CallEventsManager.sendJoinCallFailure(com.norroria.flycommons.Error.JANUS_CONNECTION_ERROR_CODE)
            }

            joinCallRetryCount = 0
        }
    }

    /**
     * Starts a one-to-one video call with the specified user ID.
     *
     * @param calleeJid The ID of the user to call.
     * @param metaData Optional metadata associated with the call.
     * @param listener A callback to listen for call action events.
     */
    @JvmStatic
    fun makeVideoCall(
        calleeJid: String, metaData: Array<CallMetaData>? = emptyArray(),
        listener: CallActionListener
    ) {
        CallLogger.callLog(TAG," #callflow   makeVideoCall():from: ${getCurrentUserId()} to: $calleeJid")

        // Input errors use 799 and a disabled feature uses 403. The checks run before permissions
        // and connectivity.
        if (getCurrentUserId().isEmpty() || calleeJid.isEmpty()) {
            handleFeatureNotAvailable(getString(R.string.fly_error_empty_caller_or_callee_jid),
                799,listener) // Check for empty Jid
            return
        }

        // Same rule as for group calls: a missing listener or a null result counts as available,
        // and only false gives 403.
        if (getCallFeatureAvailabilityListener()?.validateCallFeatureAvailability(FeaturesList.ONE_TO_ONE_CALL) == false) {
            handleFeatureNotAvailable(getString(R.string.fly_error_forbidden_exception), 403, listener)
            return
        }

        // Calling one's own jid is refused.
        if (getCurrentUserId() == calleeJid) {
            handleFeatureNotAvailable(
                getString(R.string.fly_error_called_jid_and_callee_jid_is_same),
                799,listener
            )
            return
        }

        if (getJanusWebSocketServerUrl().isBlank()) {
            handleFeatureNotAvailable(getString(R.string.fly_error_call_server_details_is_empty),
                799,listener) // Check for blank Server Url
            return
        }

        if (getSignalServerUrl().isBlank()) {
            handleFeatureNotAvailable(getString(R.string.fly_error_call_server_details_is_empty),
                799,listener) // Check for blank Server Url
            return
        }

        if (getIceServers().isEmpty()) {
            handleFeatureNotAvailable(getString(R.string.fly_error_call_server_details_is_empty),
                799,listener) // Check for empty Ice Server details
            return
        }

        if (isVideoCallPermissionsGranted()) {
            if (isInternetAvailable(applicationContext)) {

                if (checkIncomingCallProcessing()) {
                    handleSecondIncomingCall(listener)
                    return
                }

                // Registered before makeCall so results raised during call setup go to this
                // listener.
                setupCallActionListener(listener)
                outgoingCallMakeStatus = true
                GroupCallUtils.makeCall(getCurrentUserId(),
                    arrayListOf(calleeJid),
                    "video", checkInputCallMetaData(metaData))
            } else {
                sendCallActionMessageForNoInternet(listener)
            }
        } else {
            handleCallPermissionsNotGranted(listener)
        }
    }

    /**
     * Initiates a one-to-one audio call with the specified user ID.
     *
     * @param calleeJid The ID of the user to call.
     * @param metaData Optional metadata associated with the call.
     * @param listener A callback to listen for call action events.
     */
    @JvmStatic
    fun makeVoiceCall(
        calleeJid: String, metaData: Array<CallMetaData>? = emptyArray(),
        listener: CallActionListener
    ) {

        CallLogger.callLog(TAG," #callflow   makeVoiceCall():from: ${getCurrentUserId()} to: $calleeJid")

        if (getCallFeatureAvailabilityListener()?.validateCallFeatureAvailability(FeaturesList.ONE_TO_ONE_CALL) == false) {
            handleFeatureNotAvailable(getString(R.string.fly_error_forbidden_exception), 403, listener)
            return
        }

        if (getCurrentUserId().isEmpty() || calleeJid.isEmpty()) {
            handleFeatureNotAvailable(getString(R.string.fly_error_empty_caller_or_callee_jid),
                799,listener) // Check for empty Jid
            return
        }

        if (getCurrentUserId() == calleeJid) {
            handleFeatureNotAvailable(
                getString(R.string.fly_error_called_jid_and_callee_jid_is_same),
                799,listener)
            return
        }

        if (getJanusWebSocketServerUrl().isBlank()) {
            handleFeatureNotAvailable(getString(R.string.fly_error_call_server_details_is_empty),
                799,listener) // Check for blank Server Url
            return
        }

        if (getSignalServerUrl().isBlank()) {
            handleFeatureNotAvailable(getString(R.string.fly_error_call_server_details_is_empty),
                799,listener) // Check for blank Server Url
            return
        }

        if (getIceServers().isEmpty()) {
            handleFeatureNotAvailable(getString(R.string.fly_error_call_server_details_is_empty),
                799,listener) // Check for empty Ice Server details
            return
        }


        if (isAudioCallPermissionsGranted()) {
            if (isInternetAvailable(applicationContext)) {

                if (checkIncomingCallProcessing()) {
                    handleSecondIncomingCall(listener)
                    return
                }

                setupCallActionListener(listener)
                outgoingCallMakeStatus = true
                GroupCallUtils.makeCall(getCurrentUserId(),
                    arrayListOf(calleeJid),
                    "audio", checkInputCallMetaData(metaData))
            } else {
                sendCallActionMessage(
                    getString(R.string.fly_call_error_msg_no_internet),
                    false, 800,
                    false,
                    listener
                )
            }
        } else {
            handleCallPermissionsNotGranted(listener)
        }
    }

    /**
     * Answers an incoming call.
     */
    @JvmStatic
    fun answerCall(callActionListener: CallActionListener) {
        CallLogger.callLog(TAG," #callflow   answerCall()")
        // The call is answered only when permissions for its current type are held. Any other
        // type, or missing permissions, sends DENY_CALL and reports 100606.
        if ((GroupCallUtils.getCallType() == "audio" && isAudioCallPermissionsGranted())
            || (GroupCallUtils.getCallType() == "video" && isVideoCallPermissionsGranted())) {
            WebRtcCallService.sendCallAction(applicationContext, "ANSWER_CALL")
            // Success (100500) is reported right after ANSWER_CALL is queued to the service,
            // without waiting for the call to be answered.
            sendCallActionMessage(
                getString(R.string.fly_info_action_answer_success), true,
                100500,false,callActionListener)
        }else{
            WebRtcCallService.sendCallAction(applicationContext, "DENY_CALL")
            sendCallActionMessage(getString(R.string.fly_error_call_permissions_not_granted_listener),
                false, 100606, false, callActionListener)
        }

    }


    /**
     * Declines an incoming call.
     */
    @JvmStatic
    fun declineCall() {
        CallLogger.callLog(TAG," #callflow   declineCall()")
        WebRtcCallService.sendCallAction(applicationContext, "DENY_CALL")
    }

    /**
     * Disconnects the current call.
     */
    @JvmStatic
    fun disconnectCall(callActionListener: CallActionListener? =null) {
        CallLogger.callLog(TAG," #callflow  disconnectCall sendCallAction ACTION_LOCAL_HANGUP")
        // A listener passed here replaces the registered one. A null keeps the existing one.
        if (callActionListener != null) {
            setupCallActionListener(callActionListener)
        }
        WebRtcCallService.sendCallAction(applicationContext, "LOCAL_HANGUP")
    }

    /**
     * Makes the call again.
     */
    @JvmStatic
    fun makeCallAgain() {
        // Order matters: the local status and participants are restored and the call-again flag
        // cleared before CALL_AGAIN is sent, so the service starts from that state.
        CallLogger.callLog(TAG," #callflow  makeCallAgain() ")
        GroupCallUtils.setCallStatus(getCurrentUserId(), "Calling...")
        addCallParticipants()
        GroupCallUtils.setIsCallAgain(false)
        WebRtcCallService.sendCallAction(applicationContext, "CALL_AGAIN")
    }

    /**
     * Cancels the call again.
     */
    @JvmStatic
    fun cancelCallAgain() {
        Logger.d(TAG, " #avcall  cancelCallAgain() ")
        WebRtcCallService.sendCallAction(applicationContext, "CANCEL_CALL_AGAIN")
    }

    /**
     * Adds the call participants.
     */
    private fun addCallParticipants() {

        // The current user is added if missing, so the local participant is always among those
        // passed to addParticipants.
        val userList = GroupCallUtils.getOutgoingCallUserList()
        if (!userList.contains(getCurrentUserId())) {
            userList.add(getCurrentUserId())
        }
        CallParticipantUtils.addParticipants(userList,
            GroupCallUtils.getCallType() == "video",
            getCurrentUserId())
    }

    /**
     * Invites users to an ongoing call.
     *
     * @param jidList The list of user IDs to invite to the ongoing call.
     * @param callActionListener A callback to handle the result of the operation.
     */
    @JvmStatic
    fun inviteUsersToOngoingCall(jidList: ArrayList<String>,callActionListener: CallActionListener?){

        // Every exit path clears the add-users flag: each early return does it, and so does the
        // last line after the connection checks.
        if (getCallFeatureAvailabilityListener()?.validateCallFeatureAvailability(FeaturesList.GROUP_CALL) == false) {
            sendCallActionMessage(
                getString(R.string.fly_error_forbidden_exception), false,403,
                false, callActionListener)
            GroupCallUtils.setIsAddUsersToTheCall(false)
            return
        }

        if (jidList.isEmpty()) {
            sendCallActionMessage(
                getString(R.string.fly_error_users_jid_list_is_empty), false,803,
                false, callActionListener)
            GroupCallUtils.setIsAddUsersToTheCall(false)
            return
        }

        if(!isOnGoingVideoCall() && !isOnGoingAudioCall()){
            sendCallActionMessage(
                getString(R.string.fly_info_unable_to_invite_user_to_ongoing_call), false,
                100609,false,callActionListener)
            GroupCallUtils.setIsAddUsersToTheCall(false)
            return
        }

        CallLogger.callLog(TAG,
            " #callflow   inviteUsersToOngoingCall() jidList:$jidList")
        // Checked in order signal server (100620), Janus (100610), then XMPP (100630). Only the
        // first missing link is reported, and no invite is sent.
        if (!GroupCallUtils.getIsCurrentUserConnectedToSignalServer()) {
            CallLogger.callLog(
                TAG,
                " #joinCall   inviteUsersToOngoingCall failed with ErrorCode: 100620"
            )
            sendCallActionMessage(getString(R.string.fly_info_unable_to_invite_user_to_ongoing_call), false,
                    100620, false, callActionListener)

        } else if (!GroupCallUtils.getIsCurrentUserConnectedToJanusServer()) {
            CallLogger.callLog(TAG,
                " #joinCall  inviteUsersToOngoingCall failed with ErrorCode: 100610")
            sendCallActionMessage(
                getString(R.string.fly_info_unable_to_invite_user_to_ongoing_call), false,
                100610, false, callActionListener)

        } else if (FlyXMPP.isConnectedAndAuthenticated()) {
            if (callActionListener != null) {
                setupCallActionListener(callActionListener)
            }
            // The listener is replaced only when one is passed. A null keeps the registered one,
            // and that listener receives this invite's results.
            GroupCallUtils.setOutgoingInvitedUsersList(jidList, true)
            WebRtcCallService.inviteUsersInOnGoingCall(applicationContext)

            // Record the invited users in the local call log
            CallLogUtils.updateInviteUserList(GroupCallUtils.getRoomId(), jidList)
        }else {
            CallLogger.callLog(TAG," #callflow   inviteUsersToOngoingCall() xmpp not connected!!")
            sendCallActionMessage(
                getString(R.string.fly_info_unable_to_invite_user_to_ongoing_call),false,
                100630, false, callActionListener)
        }

        GroupCallUtils.setIsAddUsersToTheCall(false)
    }

    /**
     * Returns the available audio devices
     *
     * @return the available audio devices
     */
    @JvmStatic
    fun getAudioDevices(): Set<String> {
        val audioDevices = CallAudioManager.getInstance(applicationContext).audioDevices
        Logger.d(TAG, " #avcall   #audio  getAudioDevices() count:  ${audioDevices.size}")
        return audioDevices
    }

    /**
     * selects the given audio device while on call
     *
     * @param device the user selected audio device
     */
    @JvmStatic
    fun setAudioDevice(device: String) {
        CallLogger.callLog(TAG," #callflow   setAudioDevice: $device")
        CallAudioManager.getInstance(applicationContext).selectAudioDevice(device)
    }

    /**
     * Toggles the mute state of the audio.
     *
     * @param isChecked `true` to mute the audio, `false` to unmute.
     */
    @JvmStatic
    fun muteAudio(isChecked: Boolean) {
        CallLogger.callLog(TAG," #callflow   muteAudio: $isChecked")
        // Mute is routed to the link client while join-via-link is initialised, and to the call
        // service otherwise.
        if(!isJoinCallInitialised){
            WebRtcCallService.sendCallAudioMuteAction(applicationContext, isChecked)
        }else{
            joinCallViaLinkClient?.muteAudio(isChecked)
        }

    }

    /**
     * Toggles the mute state of the video.
     *
     * @param isChecked `true` to mute the video, `false` to unmute.
     */
    @JvmStatic
    fun muteVideo(isChecked: Boolean,callActionListener: CallActionListener?=null) {
        CallLogger.callLog(TAG," #callflow   muteVideo: $isChecked")
        Logger.d(TAG,"#callUI  #avcall    #calldebug  muteVideo: $isChecked isJoinCallInitialised:${isJoinCallInitialised}")
        // Muting video reports success at once and clears any outgoing conversion request.
        // Unmuting defers success until the camera's first frame. The frame listener removes
        // itself, so it fires only once.
        if(isChecked){
            GroupCallUtils.setOutgoingConversionRequest(false)
            callActionListener?.onResponse(true, FlyException("", 100500))

        }else{
            CallMediaManager.getInstance().addCameraFrameListener(object :CallMediaManager.OnCameraFirstFrameListener{
                override fun onCameraFirstFrameAvailable() {
                    Logger.d(TAG," #avcall   #video   #calldebug  onCameraFirstFrameAvailable")
                    callActionListener?.onResponse(true, FlyException("", 100500))
                    CallMediaManager.getInstance().removeCameraFrameListener(this)
                }
            })
        }

        // In join-via-link mode the link client handles video; otherwise the service does, tagged
        // with the local user's jid.
        if(!isJoinCallInitialised){
            Logger.d(TAG,"#callUI  #avcall    #calldebug  sendCallVideoMuteAction: $isChecked")
            WebRtcCallService.sendCallVideoMuteAction(applicationContext, isChecked, GroupCallUtils.getLocalUserJid())
        }else{
            joinCallViaLinkClient?.muteVideo(isChecked)
        }
    }

    /**
     * Toggles the mute state of the call notification while on call
     *
     * @param muteCallNotification `true` to mute the notification, `false` to unmute.
     */
    @JvmStatic
    fun muteCallNotification(muteCallNotification: Boolean) {
        Logger.v(TAG, " #avcall  muteCallNotification: $muteCallNotification")
        SharedPreferenceManager.instance
            .storeBoolean("IS_CALL_NOTIFICATION_MUTED", muteCallNotification)
    }

    @JvmStatic
    fun isCallNotificationMuted() : Boolean {
        val isMuted = SharedPreferenceManager.instance.getBoolean("IS_CALL_NOTIFICATION_MUTED")
        Logger.v(TAG, " #avcall   isCallNotificationMuted: $isMuted")
        return isMuted
    }

    /** switch the camera while on call */
    @JvmStatic
    fun switchCamera() {
        Logger.d(TAG, " #avcall   switchCamera() ")
        WebRtcCallService.sendCallAction(applicationContext, "SWITCH_CAMERA")
    }

    /**
     * Starts video capturing.
     */
    @JvmStatic
    fun startVideoCapture() {
        Logger.d(TAG, " #avcall   startVideoCapture() ")
        if(isJoinCallInitialised){
            joinCallViaLinkClient?.startVideo()
        }else{
            if (isOnGoingVideoCall() || isOnGoingAudioCall()) {
                WebRtcCallService.startVideoCapture(applicationContext)
            } else {
                Logger.e(applicationContext.getString(R.string.fly_error_start_video_capture))
            }
        }
    }

    @JvmStatic
    fun bindCallService() {
        // compareAndSet makes bind and unbind alternate. Repeated binds create one binding, and
        // unbind runs only while bound. Android throws IllegalArgumentException when unbinding a
        // connection that is not registered.
        if (isBindServiceCalled.compareAndSet(false, true)) {
            applicationContext.bindService(
                Intent(applicationContext, WebRtcCallService::class.java),
                mServiceConnection, Context.BIND_AUTO_CREATE
            )
        }
    }

    @JvmStatic
    fun unbindCallService() {
        if (isBindServiceCalled.compareAndSet(true, false)) {
            applicationContext.unbindService(mServiceConnection)
        }
    }

    @JvmStatic
    fun sendCallPermissionDenied() {
        Logger.d(TAG, " #avcall  sendCallPermissionDenied() ")
        WebRtcCallService.sendCallAction(applicationContext, "PERMISSION_DENIED")
    }

    @JvmStatic
    fun requestVideoCallSwitch() {
        Logger.d(TAG, " #avcall   #callswitch  requestVideoCallSwitch() ")
        // A switch request is made by unmuting video. Without video permissions it only logs, and
        // no request goes out.
        if (isVideoCallPermissionsGranted()) {
            muteVideo(false)
        } else {
            Logger.e(TAG,"Video call permissions are not granted")
        }
    }

    @JvmStatic
    fun cancelVideoCallSwitchRequest() {
        Logger.d(TAG, " #avcall   #callswitch  cancelVideoCallSwitchRequest() ")
        muteVideo(true)
    }

    @JvmStatic
    fun acceptVideoCallSwitchRequest() {
        Logger.d(TAG, " #avcall   #callswitch   #joinCall  acceptVideoCallSwitchRequest() ")
        // CAMERA is required. Without it this throws RuntimeException and no response is sent.
        // With it, acceptance is sent before the local flags switch the call to video.
        if (isPermissionAllowed(applicationContext, Manifest.permission.CAMERA)) {
            WebRtcCallService.sendCallAction(applicationContext, "CALL_REQUEST_RESPONSE", true)
            GroupCallUtils.setIsOnVideoCall(true)
            GroupCallUtils.setVideoMuted(false)
            GroupCallUtils.setRemoteVideoMuted(GroupCallUtils.getEndCallerJid(), false)
            GroupCallUtils.setInComingConversionRequest(false)
            GroupCallUtils.setOutgoingConversionRequest(false)
            GroupCallUtils.setCallType("video")
            // Capture is started on the UI thread after the call type is already video, so
            // startVideoCapture's ongoing-call check passes.
            runOnUiThread { startVideoCapture() }
        } else {
            Logger.e(TAG," #avcall   #callswitch  Camera permission is not granted")
            throw RuntimeException("Camera permission is not granted")
        }
    }

    @JvmStatic
    fun declineVideoCallSwitchRequest() {
        Logger.d(TAG, " #avcall   #callswitch  declineVideoCallSwitchRequest() ")
        // The decline response is sent before the incoming request is cleared and the call is
        // marked audio-only again.
        WebRtcCallService.sendCallAction(applicationContext, "CALL_REQUEST_RESPONSE", false)
        GroupCallUtils.setInComingConversionRequest(false)
        GroupCallUtils.setIsOnVideoCall(false)
    }

    @JvmStatic
    fun isOutgoingCallConversionRequestAvailable(): Boolean {
        val isAvailable = GroupCallUtils.isOutgoingConversionRequestAvailable()
        Logger.d(TAG, " #avcall   #callswitch  isOutgoingCallConversionRequestAvailable(): $isAvailable ")
        return isAvailable
    }

    @JvmStatic
    fun isCallConversionRequestAvailable(): Boolean {
        val isAvailable = GroupCallUtils.isCallConversionRequestAvailable()
        Logger.d(TAG, " #avcall   #callswitch  isCallConversionRequestAvailable(): $isAvailable ")
        return isAvailable
    }

    /**
     * @return true if the audio is muted.
     */
    @JvmStatic
    fun isAudioMuted() : Boolean {
        return GroupCallUtils.isAudioMuted()
    }

    /**
     * @return true if the call is answered.
     */
    @JvmStatic
    fun isCallAnswered() : Boolean {
        return GroupCallUtils.isCallAttended()
    }

    /**
     * @return true if the call is on hold.
     */
    @JvmStatic
    fun isCallOnHold() : Boolean {
        return GroupCallUtils.isCallOnHold()
    }

    /**
     * @return true if the video is muted.
     */
    @JvmStatic
    fun isVideoMuted() : Boolean {
        return GroupCallUtils.isVideoMuted()
    }

    internal fun setLocalVideoStatus(isVideoMuted: Boolean) {
        GroupCallUtils.setVideoMuted(isVideoMuted)
    }

    /**
     * @return true if the remote video is paused.
     */
    @JvmStatic
    fun isRemoteVideoPaused(jid: String): Boolean {
        val isPaused = CallParticipantUtils.getRemoteParticipant(jid)?.remoteVideoPaused ?: false
        Logger.d(TAG, " #avcall   isRemoteVideoMuted() for jid: $jid muteStatus: $isPaused")
        return isPaused
    }

    /**
     * @return true if the remote video is muted.
     */
    @JvmStatic
    fun isRemoteVideoMuted(jid: String): Boolean {
        val isMuted = CallParticipantUtils.getRemoteParticipant(jid)?.remoteVideoMuted?: false
        Logger.d(TAG, "#callUI  #avcall    #joinCall  isRemoteVideoMuted() jid:$jid muted: $isMuted")
        return isMuted
    }

    /**
     * @return true if the remote audio is muted.
     */
    @JvmStatic
    fun isRemoteAudioMuted(jid: String): Boolean {
        val isMuted = CallParticipantUtils.getRemoteParticipant(jid)?.remoteAudioMuted?: false
        Logger.d(TAG, "#callUI  #avcall   #joinCall  isRemoteAudioMuted() for jid:$jid  mute:$isMuted")
        return isMuted
    }

    @JvmStatic
    fun joinCall(actionListener: JoinCallActionListener) {
        // The listener is stored before the connection check, so failure events raised from the
        // retry path reach this caller. While Janus is down, this returns without throwing even
        // when join-via-link was never set up.
        CallEventsManager.setJoinCallActionListener(actionListener)
        if (!GroupCallUtils.getIsCurrentUserConnectedToJanusServer()) {
            handleServerNotConnectedDuringJoinCall(actionListener)
        }
        else {
            joinCallRetryCount = 0
            // The initialisation check runs only once Janus is connected; that path throws a plain
            // Exception when setupJoinCallViaLink has not run.
            if (!isJoinCallInitialised) {
                throw Exception(applicationContext.getString(R.string.fly_error_join_call_not_initialised))
            }
            joinCallViaLinkClient?.joinCall()
        }
    }

    @JvmStatic
    fun subscribeCallEvents(
        callLink: String, userName: String,
        actionListener: JoinCallActionListener
    ) {
        Logger.d(TAG," #avcall   #joinCall  subscribeCallEvents callLink:$callLink userName:$userName")
        // Preconditions throw IllegalStateException, checked in order: current user id,
        // join-via-link setup, then a non-empty link. The link is stored before subscribing.
        if (getCurrentUserId().isEmpty()) {
            throw IllegalStateException(applicationContext.getString(R.string.fly_error_current_user_Id_not_found).toString())
        }
        if (!isJoinCallInitialised) {
            throw IllegalStateException(applicationContext.getString(R.string.fly_error_join_call_not_initialised).toString())
        }
        if (callLink.isEmpty())
            throw IllegalStateException(applicationContext.getString(R.string.fly_error_in_call_link).toString())
        GroupCallUtils.setCallLink(callLink)
        joinCallViaLinkClient?.subscribeRoom(
            callLink, getCurrentUserId(), userName,
            actionListener
        )
    }

    /**
     * Same field as getIncomingCallIntentData.
     */
    fun getCallIntentData(): IncomingCallIntentData? {
        return callIntentData
    }

    fun setCallIntentData(callIntentData: IncomingCallIntentData?) {
        this.callIntentData = callIntentData
    }

    @JvmStatic
    fun setupJoinCallViaLink() {
        Logger.d(TAG," #avcall   #joinCall  setupJoinCallViaLink")
        // Once this flag is set, mute, video capture and join are routed to the link client.
        isJoinCallInitialised = true
        joinCallViaLinkClient = JoinCallViaLinkClient()
    }

    @JvmStatic
    fun cleanUpJoinCallViaLink() {
        Logger.d(TAG, " #avcall   #joinCall  cleanUpJoinCallViaLink")
        // The flag is cleared first, so mute and video calls go back to the service path. Then the
        // client is closed, its listener detached and the join action listener dropped.
        isJoinCallInitialised = false
        joinCallViaLinkClient?.close()
        joinCallViaLinkClient?.setJoinCallListener(null)
        joinCallViaLinkClient = null
        CallEventsManager.setJoinCallActionListener(null)
    }

    @JvmStatic
    fun getReconnectionTimeOut(): Int {
        // A stored 0 is treated as unset and gives the default of 55.
        val timeOut = Prefs.getInt("callReconnectionTimeOut")
        return if (timeOut == 0) {
            55
        } else timeOut
    }
    @JvmStatic
    fun checkWhetherUserInJoinCallClient() = if(isOnJoinCallViaLink()){
        checkWhetherUserJoinedFromJoinViaLink()
    }else{
        true
    }
    @JvmStatic
    fun isOnJoinCallViaLink(): Boolean {
        return isJoinCallInitialised
    }

    @JvmStatic
    fun checkWhetherUserJoinedFromJoinViaLink() = if (isOnJoinCallViaLink()) {
        GroupCallUtils.isCallJoinedViaLink()
    } else {
        false
    }

    @JvmStatic
    fun getCallLink(): String {
        return GroupCallUtils.getCallLink()
    }

    @JvmStatic
    fun createMeetLink(createMeetLinkCallback: FlyCallback) {
        // Both outcomes call back with a null error. On failure, a generic retry message is added
        // to data and FlyCore's throwable is not passed on.
        FlyCore.createMeetLink { success, throwable, data ->
            if (success) {
                createMeetLinkCallback.flyResponse(true, null, data)
            } else {
                data.addMessage("Please Try Again Later")
                createMeetLinkCallback.flyResponse(false, null, data)
            }
        }
    }

    /**
     * To fetch Call logs for given page number
     *
     * @param pageNumber the page number of the call log
     * @param listener callback will be invoked with the call logs of the page, or with an error
     * for an invalid page number or missing internet connection
     */
    @JvmStatic
    fun getCallLogs(pageNumber: Int, listener: FlyCallback) {
        LogMessage.v(TAG," #avcall  getCallLogs pageNumber:$pageNumber")
        val data = HashMap<String, Any>()

        // Page numbers start at 1. Zero or negative gives 799, and the callback runs synchronously
        // on the caller's thread.
        if (pageNumber <= 0) {
            val message = applicationContext.getString(R.string.fly_error_page_is_not_valid)
            val error = FlyException(message, 799)
            listener.flyResponse(false, error, data)
            return
        }

        LogMessage.v(
            "CALL_LOG",
            " #avcall  getCallLogs pageNumber:--LASTFETCHED--" + SharedPreferenceManager.instance.getInt(
                "call_log_last_page_fetched") + "---PageNumber---$pageNumber"
        )
        // Pages up to the last one fetched are served from the database. Later pages go to the
        // server first, then are read back from the database in the callback.
        if (SharedPreferenceManager.instance.getInt("call_log_last_page_fetched") >= pageNumber) {
            getCallLogsFromDB(pageNumber, listener)
        } else {
            callLogPaginationFetchFromServer(pageNumber, listener)
        }
    }

    private fun getCallLogsFromDB(pageNumber: Int, flyCallback: FlyCallback) {
        LogMessage.v("CALL_LOG", " #callLog  getCallLogs pageNumber:---DB")
        val data = HashMap<String, Any>()
        val callLogs = CallLogManager.getCallLogs()
        // Local page count is a ceiling of size / 20. For example, 45 logs give 2 whole pages,
        // plus 1 for the remaining 5, so 3 pages.
        var totalPages = callLogs.size / callLogPerPageSize
        LogMessage.v(
            "CALL_LOG",
            " #callLog  getCallLogs pageNumber:---CALL_LOG_SIZE---${callLogs.size}----TOTAL---$totalPages"
        )
        if (callLogs.size % callLogPerPageSize != 0) {
            totalPages++
        }
        val lastPageSize =
            SharedPreferenceManager.instance.getInt("call_log_total_page_size")
        LogMessage.v(
            "CALL_LOG",
            " #callLog  getCallLogs pageNumber:---TOTAL_PAGE_SERVER----$lastPageSize----Total----$totalPages"
        )
        // The reported total is the local count only once the last fetched page equals the
        // server's page count. Until then the server's count is reported, so callers keep paging.
        val total_pages = if (SharedPreferenceManager.instance
                .getInt("call_log_last_page_fetched") == lastPageSize
        ) totalPages else lastPageSize

        if (pageNumber <= totalPages) {
            // Pages are 1-based. For page 3 of 45 logs, fromIndex = 40 and toIndex = 60, clamped
            // to 45, so 5 logs are returned.
            val fromIndex = pageNumber * callLogPerPageSize - callLogPerPageSize
            var toIndex = pageNumber * callLogPerPageSize
            if (toIndex > callLogs.size) toIndex = callLogs.size
            val currentPageCallLogs = callLogs.subList(fromIndex, toIndex)
            data.addData(currentPageCallLogs)
            data.addParams(total_pages, "total_pages")
            runOnUiThread { flyCallback.flyResponse(true, null, data) }
        } else {
            data.addData(ArrayList<CallLog>()) // Empty array list
            data.addParams(total_pages, "total_pages")
            runOnUiThread { flyCallback.flyResponse(true, null, data) }
        }
    }


    private fun callLogPaginationFetchFromServer(pageNumber: Int, flyCallback: FlyCallback) {
        val data = HashMap<String, Any>()
        LogMessage.v("CALL_LOG", " #callLog  getCallLogs pageNumber:---SERVER")
        // Without internet the error (800) is delivered synchronously on the caller's thread.
        // Database results are always posted to the UI thread.
        if (!isInternetAvailable(applicationContext)) {
            val message = applicationContext.getString(R.string.fly_no_internet_toast_message)
            val error = FlyException(message, 800)
            flyCallback.flyResponse(false, error, data)

            return
        }
        // This runs in a fresh scope on Dispatchers.IO, not the shared coroutineScope, so it is
        // not tied to that scope's lifetime.
        CoroutineScope(Dispatchers.IO).launch {
            CallLogApi.getCallHistory(pageNumber, networkComponent, callback = {
                getCallLogsFromDB(pageNumber, flyCallback)
            })
        }
    }

    /* End Call related API */
}

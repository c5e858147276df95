package com.norroria.flycall.webrtc

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.RemoteException
import android.os.SystemClock
import android.support.v4.media.session.MediaSessionCompat
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import androidx.annotation.Keep
import com.norroria.SdkLifecycleListener
import com.norroria.TAG
import com.norroria.runOnUiThread
import com.norroria.flycall.call.janusvideoroom.JanusClient
import com.norroria.flycall.call.utils.CallEventsManager
import com.norroria.flycall.call.utils.CallNotificationHelper
import com.norroria.flycall.call.utils.CallParticipantUtils
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.PendingIntentHelper
import java.util.ArrayList

@Keep
class WebRtcCallService : Service(), RtcListener {
  private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_SHORT_SERVICE: Int

  private var isForegroundNotificationLaunched = false
  private var isOnResumeMessageNeeded = false

  private var mServiceHandler: Handler? = null
  private var client: JanusClient? = null

  private var callDirection: String? = null
  private var groupId: String? = null
  private var callUsers = ArrayList<String>()

  private var telephonyManager: TelephonyManager? = null
  private var phoneStateListener: PhoneStateListener? = null
  private var telephonyCallback: TelephonyCallback? = null

  private var isOnHoldMessageNeeded = true

  private var mCameraManager: CameraManager? = null
  private var mCameraCallback: CameraManager.AvailabilityCallback? = null

  private var mediaSession: MediaSessionCompat? = null

  inner class ServiceHandler (looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
      // Every message posted to this handler must carry an Intent in obj; any other object throws
      // ClassCastException.
      handleIntent(msg.obj as Intent)
    }
  }

  private fun sendSignalEndMessage() {
    CallLogger.callLog(TAG," #callflow    sendSignalEndMessage")
    sendCallStatusToSocketId(
      "ENDED",
      GroupCallUtils.getLocalUserJid(),
      GroupCallUtils.getActualCallType(),
      GroupCallUtils.getRoomId()
    )
  }

  private fun setCallStatus(userJid: String) {
    CallLogger.callLog(TAG, " #callflow  handleJanusConnected setCallStatus userJid: $userJid ")

    val userStatus = GroupCallUtils.getCallStatus(userJid)
    // A held user keeps the hold status even after Janus reports a connection. A remote user
    // always becomes Connected.
    if (userStatus == "Call on hold") {
      CallLogger.callLog(TAG, " #callflow  handleJanusConnected setCallStatus ON_HOLD  userJid: $userJid")
      GroupCallUtils.setCallStatus(userJid, "Call on hold")
    } else if (userJid == GroupCallUtils.getLocalUserJid()) {
      // If the connected client is the local user, update their status accordingly.
      val localUserStatus = GroupCallUtils.getCallStatus(GroupCallUtils.getLocalUserJid())
      CallLogger.callLog(TAG," #callflow  handleJanusConnected setCallStatus localUserStatus:$localUserStatus ")
      // The local user becomes Connected only once the call is connected. Otherwise, unless still
      // Ringing, only the connected-first flag is set and the status is left as it is.
      if (GroupCallUtils.isCallConnected()) {
        CallLogger.callLog(TAG, " #callflow  handleJanusConnected setCallStatus getLocalUserJid ")
        GroupCallUtils.setCallStatus(userJid, "Connected")
      } else if (!localUserStatus.equals("Ringing")) {
        CallLogger.callLog(TAG, " #callflow  handleJanusConnected setCallStatus CONNECTING for local user")
        GroupCallUtils.setLocalUserConnectedFirst(true)
      }
    } else {
      CallLogger.callLog(TAG, " #callflow  handleJanusConnected setCallStatus CONNECTED for  userJid:$userJid")
      GroupCallUtils.setCallStatus(userJid, "Connected")
    }
  }

  /** Internal methods **/
  private fun setupCall() {
    GroupCallUtils.setIsCallAgain(false)
    // A video call defaults to the speaker and an audio call to the earpiece. Any other call type
    // leaves the audio route unchanged.
    if(GroupCallUtils.getCallType() == "video") {
      GroupCallUtils.setIsOnGoingVideoCall(true)
      runOnUiThread{
        CallLogger.callLog(TAG," #callflow   #callaudiodevice  setupCall setDefaultAudioDevice SPEAKER_PHONE")
        CallAudioManager.getInstance(this).setDefaultAudioDevice("Speaker Phone")
      }
    } else if(GroupCallUtils.getCallType() == "audio") {
      GroupCallUtils.setIsOnGoingAudioCall(true)
      // Proximity screen-off is enabled only for outgoing audio calls.
      if(callDirection == "outgoing_call") enableProximityScreenOff()
      runOnUiThread{
        CallLogger.callLog(TAG," #callflow   #callaudiodevice  setupCall setDefaultAudioDevice EARPIECE")
        CallAudioManager.getInstance(this).setDefaultAudioDevice("Earpiece")
      }
    }
    LogMessage.d(TAG, " #avcall   incomingCall notification appForegroundState:: ${CallLifecycleListener.isForeground()}")
    // On Android 10+ with the app in the background, the call is shown through a notification
    // instead of starting the activity. In every other case a notification is posted and the call
    // UI is launched directly.
    if(callDirection == "incoming_call" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !CallLifecycleListener.isForeground()) {
      CallLogger.callLog(TAG, " #callflow  creating incoming call notification-->")
      LogMessage.d(TAG, "#startForeground 5 ")
      CallLogger.callTestingLog("setupCall() VIA createIncomingCallNotification() initiate.")
      createIncomingCallNotification()
    } else {
      createNotificationForIncomingCallInBackgroundState()
      showCallUi()
    }
  }

  private fun setupCallAudioManager() {
    Logger.d(TAG," #avcall   #joinCall  setupCallAudioManager")
    CallAudioManager.getInstance(this).start()
    CallAudioManager.getInstance(this).setAudioEventsListener(object : CallAudioManager.AudioManagerEvents {
      override fun onAudioDeviceChanged(selectedAudioDevice: String?, availableAudioDevices: Set<String>?) {
        broadcastCallActionMessage(GroupCallUtils.getLocalUserJid(),"AUDIO_DEVICE_CHANGED")
      }

      override fun onAudioFocusChanged(hasFocus: Boolean) {
        Logger.d(TAG," #avcall   #joinCall  onAudioFocusChanged hasFocus: $hasFocus")
        CallLogger.callTestingLog("onAudioFocusChanged hasFocus: $hasFocus isOnHoldMessageNeeded: ${isOnHoldMessageNeeded}")
        if (!hasFocus) {
          if (client != null && isOnHoldMessageNeeded) {
            sendCallOnHoldMessageForAudioFocusChanged()
          }
        } else {
          if (client != null && isOnResumeMessageNeeded) {
            // Cleared before the resume is sent, so each hold produces at most one resume message,
            // even across repeated focus gains.
            isOnResumeMessageNeeded = false
            client!!.sendOnHoldCallMessage(false, GroupCallUtils.isAudioMuted(), GroupCallUtils.isVideoMuted(), GroupCallUtils.getLocalUserJid())
            CallLogger.callTestingLog(" #callflow  onAudioFocusChanged  setupVideoCapture ")
            // Capture restarts before the local status becomes Connected, and ON_RESUME is
            // broadcast last, so listeners already see the Connected status.
            setupVideoCapture(this@WebRtcCallService, false)
            GroupCallUtils.setCallStatus(GroupCallUtils.getLocalUserJid(), "Connected")
            broadcastCallStatus(GroupCallUtils.getLocalUserJid(), "ON_RESUME")
          }
        }
      }
    })
  }

  private fun setupCameraAvailabilityListener() {
    mCameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager

    mCameraCallback = object : CameraManager.AvailabilityCallback() {
      override fun onCameraAvailable(cameraId: String) {
        super.onCameraAvailable(cameraId)
        CallLogger.callLog(TAG," #callflow  mCameraManager onCameraAvailable cameraId: $cameraId")
        if(!CallLifecycleListener.isForeground() || GroupCallUtils.getPIPMode()) {
          val localProxyVideoSink = CallManager.getLocalProxyVideoSink()
          if (localProxyVideoSink != null) {
            localProxyVideoSink.setFrameAvailable(true)
            // Remove then re-post debounces the check, so a burst of availability changes runs
            // cameraAvailabilityRunnable once, 1000 ms after the last change. This happens only
            // while the app is in the background or in PiP.
            mServiceHandler!!.removeCallbacks(cameraAvailabilityRunnable)
            mServiceHandler!!.postDelayed(cameraAvailabilityRunnable, 1000)
            CallLogger.callLog(TAG," #callflow  mCameraManager onCameraAvailable getLocalProxyVideoSink: isFrameAvailable${localProxyVideoSink.isFrameAvailable()}")
          }
        }
      }

      override fun onCameraUnavailable(cameraId: String) {
        super.onCameraUnavailable(cameraId)
        CallLogger.callLog(TAG," #callflow  mCameraManager onCameraUnavailable cameraId: $cameraId")
        if(!CallLifecycleListener.isForeground() || GroupCallUtils.getPIPMode()) {
          val localProxyVideoSink = CallManager.getLocalProxyVideoSink()
          if (localProxyVideoSink != null) {
            localProxyVideoSink.setFrameAvailable(false)
            mServiceHandler!!.removeCallbacks(cameraAvailabilityRunnable)
            mServiceHandler!!.postDelayed(cameraAvailabilityRunnable, 1000)
            CallLogger.callLog(TAG," #callflow  mCameraManager onCameraUnavailable getLocalProxyVideoSink: isFrameAvailable${localProxyVideoSink.isFrameAvailable()}")
          }
        }
      }
    }
    // Callbacks arrive on mServiceHandler's looper, and both callbacks dereference mServiceHandler
    // with !!, so the handler must exist before this registration.
    mCameraManager!!.registerAvailabilityCallback(mCameraCallback!!, mServiceHandler)
  }

  private fun setupMediaSession() {
    val mediaRecieverComponent = ComponentName(applicationContext, MediaButtonIntentReceiver::class.java)
    val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
    mediaButtonIntent.setComponent(mediaRecieverComponent)
    val mediaButtonPendingIntent = PendingIntentHelper.getBroadcast(applicationContext, 0, mediaButtonIntent)
    mediaSession = MediaSessionCompat(this, TAG, mediaRecieverComponent, mediaButtonPendingIntent)
    val mediaSessionCallback = MediaSessionCallback(applicationContext)
    mediaSession!!.i(3)
    mediaSession!!.setCallback(mediaSessionCallback)
    mediaSession!!.f(true)
    mediaSession!!.j(mediaButtonPendingIntent)
  }

  private fun showCallOnFlutter(contactName: String? = null) {
    // Without a registered call activity the call is surfaced through CallEventsManager instead,
    // which is the only case showCallUi skips.
    if(CallManager.getCallActivityClass() == null) {
      CallEventsManager.receivingCall(contactName)
    }
  }

  private fun showCallUi() {
    CallLogger.callLog(TAG, " #callflow  showCallUi")
    if(CallManager.getCallActivityClass() != null) {
      val i = Intent(this, CallManager.getCallActivityClass())
      // NEW_TASK is required because the activity is started from a Service context.
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      i.putExtra("extra_call_type", GroupCallUtils.getCallType())
      i.putExtra("call_users", callUsers)
      i.putExtra("room_id", GroupCallUtils.getRoomId())
      i.putExtra("group_id", groupId)
      i.putExtra("extra_call_direction", callDirection)
      startActivity(i)
      CallLogger.callLog(TAG, " #callflow  showCallUi launch")
    }
  }

  private fun showIncomingCallUI() {
    try {
      // Unattended, unconnected calls on a locked device or with the app in the background go
      // through status checking. An answered call in the background needs the foreground start,
      // and everything else opens the call UI.
      if (GroupCallUtils.isDeviceLockAndAuthenticated(this) || !SdkLifecycleListener.isForeground()) {
        if (!GroupCallUtils.isCallAttended() && !GroupCallUtils.isCallConnected()) {
          incomingCallStatusChecking()
        } else {
          if(!SdkLifecycleListener.isForeground()) {
            LogMessage.d(TAG, "#startForeground 1")
            handleStartForeGroundPermissionForCallAnswered()
          } else {
            showCallUi()
          }
        }
      } else {
        showCallUi()
      }
    } catch (e: Exception) {
      LogMessage.e(TAG, e.toString())
    }
  }

  private fun startForegroundNotificationForCallMessageProcessed(userName: String) {
    try {
      if (!CallLifecycleListener.isForeground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        LogMessage.d(TAG, "#startForeground startForegroundNotificationForCallMessageProcessed UPSIDE_DOWN_CAKE background state")
        startForeground(
          CallNotificationHelper.getCallValidationNotificationId(),
          CallNotificationHelper.getCallValidationNotification(this, userName),
          FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_SHORT_SERVICE
        )
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        LogMessage.d(TAG, "#startForeground startForegroundNotificationForCallMessageProcessed")
        startForeground(
          CallNotificationHelper.getCallValidationNotificationId(),
          CallNotificationHelper.getCallValidationNotification(this, userName),
          FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_SHORT_SERVICE
        )
      } else {
        // The overload that takes a service type exists only from Android 10, so older versions
        // use the two-argument form.
        startForeground(
          CallNotificationHelper.getCallValidationNotificationId(),
          CallNotificationHelper.getCallValidationNotification(this, userName)
        )
      }
    } catch (remoteException: RemoteException) {
      CallLogger.callTestingLog("startForegroundNotificationForCallMessageProcessed RemoteException exception-->$remoteException")
      LogMessage.e(TAG, remoteException.toString())
    } catch (e: Exception) {
      LogMessage.e(TAG, "#startForeground Exception while trying to startForegroundNotificationForCallMessageProcessed \n$e \n${e.message}")
      CallLogger.callTestingLog("startForegroundNotificationForCallMessageProcessed exceptioon-->$e")
    }
  }

  /** Internal methods **/
  private fun startTimer() {
    CallLogger.callLog(TAG, " #callflow   Call timer starts")
    // A start time of zero means no timer is running. Any later call keeps the first start time
    // and posts no second update loop, so the call duration is never reset.
    if (GroupCallUtils.getCallStartTime() == 0L) {
      // uptimeMillis stops during deep sleep, so elapsed values must be measured against the same
      // clock.
      GroupCallUtils.setCallStartTime(SystemClock.uptimeMillis())
      mServiceHandler!!.postDelayed(updateTimerThread, 0)
    }
  }

  private fun stopForegroundNotification() {
    CallLogger.callTestingLog("SDK---->stopForegroundNotification called isCallConnected: ${GroupCallUtils.isCallConnected()}")
    try {
      // While the call is connected the service stays in the foreground. The launched flag is
      // cleared only when the notification is actually removed.
      if (!GroupCallUtils.isCallConnected()) {
        // STOP_FOREGROUND_REMOVE exists from API 24. Before that, stopForeground(true) also
        // removes the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
          stopForeground(true)
        }
        isForegroundNotificationLaunched = false
      }
    } catch (e: Exception) {
      LogMessage.e(TAG, " #avcall  stop foreground Exception $e")
      CallLogger.callTestingLog(" stop foreground Exception $e", true)
    }
  }

  private fun unRegisterCameraAvailabilityListener() {
    // Does nothing when the listener was never set up. The fields are not cleared, so a repeat
    // call unregisters again.
    if (mCameraManager != null && mCameraCallback != null) {
      mCameraManager!!.unregisterAvailabilityCallback(mCameraCallback!!)
    }
  }

  private fun unRegisterTelephonyCallListener() {
    Logger.d(TAG," #avcall   #telephony  unRegisterTelephonyCallListener")
    if(telephonyManager != null){
      // The unregister path must match the registration: TelephonyCallback from API 31,
      // PhoneStateListener with LISTEN_NONE before that.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        if (telephonyCallback != null) telephonyManager?.unregisterTelephonyCallback(telephonyCallback!!)
      } else {
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
      }
    }
  }

  private fun updateDisconnectedUserStatus(userJid: String) {
    GroupCallUtils.setCallStatus(userJid, "Disconnected")
    val participants = CallParticipantUtils.getRemoteParticipant(userJid)
    if (participants != null) {
      // Clearing the sink stops frames from reaching a departed participant's view. An unknown
      // participant only gets its status updated.
      participants.setRemoteVideoSink(null)
    }
  }

}

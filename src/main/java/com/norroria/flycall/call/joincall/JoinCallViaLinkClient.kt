/*
 * Handles joining an existing call from a call link, up to the point of joining: it prepares local
 * media, connects to the signal server socket, looks up the room for a link over HTTP, subscribes
 * to that room, and keeps a list of the other participants' JIDs, which it reports to a
 * JoinCallListener on the UI thread. The constructor starts the socket connection at once, and
 * subscribeRoom fetches roomId and roomBehaviour on an IO coroutine. The room subscribe request
 * goes out from whichever of these two paths finds both a connected socket and a known roomId.
 * Socket events reach messageListener, and its handlers add JIDs to usersList or remove them.
 * joinCall does nothing useful until subscribeRoom has been called, and close tears everything
 * down unless the call was actually joined through the link.
 */
package com.norroria.flycall.call.joincall

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.norroria.flycall.call.utils.CallEventsManager
import com.norroria.flycall.call.utils.CallMediaManager
import com.norroria.flycall.call.utils.CallParticipantUtils
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.Logger
import com.norroria.flycall.webrtc.MessagingClient
import com.norroria.flycall.webrtc.PeerConnectionParameters
import com.norroria.flycall.webrtc.WebRtcCallService
import com.norroria.flycall.webrtc.currentUserId
import com.norroria.flycall.webrtc.isOnJoinCallViaLink
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycall.webrtc.api.JoinCallActionListener
import com.norroria.flycall.webrtc.models.SendCallMessageModel
import com.norroria.flycall.webrtc.models.SubscribeCallRequestModel
import com.norroria.flycommons.Error
import com.norroria.flycommons.FlyUtils
import com.norroria.isInternetAvailable
import com.norroria.runOnUiThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.VideoTrack

class JoinCallViaLinkClient {

    companion object {
        const val TAG = "JoinCallViaLinkClient"
    }

    /**
     * Set to true as soon as subscribeRoom is called, before the room lookup answers. It gates
     * joinCall and picks the branch in onSocketError.
     */
    private var roomSubscribed = false
    private val userJid: String? = null
    /**
     * Filled only from a 200 room-details response. While it is null,
     * subscribeRoomWithSignalServer sends nothing.
     */
    private var roomId: String? = null
    private var joinCallListener: JoinCallListener? = null
    /**
     * Holds the link, JID and name that subscribeRoomWithSignalServer later unwraps with !!. It is
     * null before subscribeRoom and after close.
     */
    private var subscribeRequestModel: SubscribeCallRequestModel? = null
    /**
     * Keeps each subscribeRoom call to at most one subscribe request. subscribeRoom and close
     * reset it.
     */
    private var subscribeRoomRequestSent = false
    private var messagingClient: MessagingClient? = null
    private val callMediaManager: CallMediaManager = CallMediaManager.getInstance()
    private var appContext: Context = CallManager.applicationContext
    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope. close cancels the
     * scope, so a subscribeRoom after close launches nothing.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // Room behaviour of the call link, e.g. "call" or "meet"
    private var roomBehaviour: String = "call"
    /**
     * JIDs of the other participants, without duplicates. Listeners only ever receive copies made
     * by getUsersList.
     */
    private val usersList = ArrayList<String>()

    /**
     * Socket callbacks from MessagingClient. Most of them delegate to the handle* methods, which
     * change usersList and notify the listener through runOnUiThread.
     */
    private val messageListener = object : MessagingClient.MessageListener {

        override fun onJoinedListener(jsonObject: JSONObject) {
            handleJoined(jsonObject)
        }

        override fun onCreatedListener(jsonObject: JSONObject) {
            Logger.d(TAG, " #avcall   #joinCall  onCreatedListener: ")
        }

        override fun onJoinListener(jsonObject: JSONObject) {
            Logger.d(TAG, " #avcall   #joinCall  onJoinListener: ")
        }

        override fun onExit(jsonObject: JSONObject) {
            handleExit(jsonObject)
        }

        override fun onMessageReceived(jsonObject: JSONObject) {
            handleMessage(jsonObject)
        }

        override fun onSocketIdEvent(socketId: String) {
            Logger.d(TAG, " #avcall   #joinCall  JoinCallViaLinkClient onSocketIdEvent: $socketId")
            handleSocketConnectedToSignalServer()
        }

        override fun onSocketError(data: JSONObject) {
            Logger.d(TAG, " #avcall   #joinCall  onSocketError: $data")
            val error = data.get("errorCode") as Error
            Logger.d(TAG, " #avcall   #joinCall  error: $error isRoomSubscribed:$roomSubscribed subscribeRoomRequestSent:$subscribeRoomRequestSent")
            // If subscribeRoom was called but no subscribe request has gone out yet, the error is
            // reported and the socket closed. Otherwise it is treated as a reconnect, and it is
            // surfaced only when the device is online, meaning the server and not connectivity is
            // at fault. Offline, the error is only logged.
            if (roomSubscribed && !subscribeRoomRequestSent) {
                runOnUiThread {
                    joinCallListener?.onError(error)
                }
                messagingClient?.closeSocketConnectionOnError()
            } else {
                Logger.d(TAG, " #avcall   #joinCall  looks like reconnection in preview screen!!")
                if (isInternetAvailable(appContext)) {
                    Logger.d(TAG, " #avcall   #joinCall  internet available but still looks like signal server down!!")
                    runOnUiThread {
                        joinCallListener?.onError(error)
                    }
                    messagingClient?.closeSocketConnectionOnError()
                }
            }
        }

        override fun onSubscribed(data: JSONObject) {
            handleSubscribed(data)
        }

        override fun onReconnecting(data: JSONObject) {
            Logger.d(TAG, " #avcall   #joinCall  onReconnecting: $data")
        }

        override fun onFailure(data: JSONObject) {
            Logger.d(TAG, " #avcall   #joinCall  onFailure: $data")
            val errorCode = data.getInt("errorCode")
            // Maps the numeric code to an Error, and any unknown code becomes
            // INTERNAL_SERVER_ERROR. For example, a payload whose errorCode equals
            // MAX_USERS_REACHED.code yields MAX_USERS_REACHED.
            val error = when(errorCode) {
                Error.MAX_USERS_REACHED.code -> Error.MAX_USERS_REACHED

                Error.CALL_ENDED_ALREADY.code -> Error.CALL_ENDED_ALREADY

                else -> Error.INTERNAL_SERVER_ERROR
            }

            runOnUiThread {
                joinCallListener?.onError(error)
            }
        }

        override fun onDisconnected(data: JSONObject) {
            Logger.d(TAG, " #avcall   #joinCall  onDisconnected: $data")
            handleDisconnected(data)
        }
    }

    /**
     * Media setup and the socket connection both start at construction, so onSocketIdEvent can
     * fire before subscribeRoom or setJoinCallListener has been called.
     */
    init {
        Logger.i(TAG, " #avcall   #joinCall   JoinCallViaLinkClient init")
        callMediaManager.init(PeerConnectionParameters.getDefaultParameters())
        connectToSocketIOServer()
    }

    /**
     * Adds without notifying. handleSubscribed uses it while rebuilding the list and notifies once
     * at the end.
     */
    private fun checkAndUpdateUserList(userJid: String) {
        Logger.e(" #avcall   #joinCall  checkAndUpdateUserList userJid:$userJid usersList:$usersList hashCode:${usersList.hashCode()}")
        if (!usersList.contains(userJid)) {
            usersList.add(userJid)
        }
        Logger.e(" #avcall   #joinCall  checkAndUpdateUserList after usersList:$usersList hashCode:${usersList.hashCode()}")
    }

    private fun connectToSocketIOServer() {
        Logger.d(TAG, " #avcall   #joinCall   connectToSocketIOServer setMessageListener")
        messagingClient = MessagingClient.getInstance(CallManager.getSignalServerUrl())
        messagingClient!!.setMessageListener(messageListener)
        messagingClient!!.connect()
    }

    /**
     * Returns a copy, so a listener that keeps or changes the list does not affect the internal
     * one.
     */
    private fun getUsersList(): ArrayList<String> {
        return ArrayList(usersList)
    }

    /**
     * Adds the payload's userJid and notifies only the first time. A repeated ATTENDED for the
     * same JID changes nothing.
     */
    private fun handleAttended(any: JSONObject) {
        Logger.d(TAG, "handleAttended $any")
        try {
            val userJid = any.getJSONObject("payload").getString("userJid")
            val usersList = ArrayList<String>()
            usersList.add(userJid)
            if (!this.usersList.contains(userJid)) {
                this.usersList.add(userJid)
                runOnUiThread {
                    joinCallListener?.onUsersUpdated(getUsersList())
                }
            } else {
                Logger.d(TAG, "handleAttended seems like second user attended no need to add!!")
            }
        } catch (e: JSONException) {
            Logger.e(TAG, " #avcall  #joinCall  handleCallEnded: ${e.message}")
        }
    }

    private fun handleBusy(any: JSONObject) {
        Logger.d(TAG, "handleBusy  #joinCall  $any")
        try {
            val userJid = any.getJSONObject("payload").getString("userJid")
            removeAndUpdateUserList(userJid)
        } catch (e: JSONException) {
            Logger.e(TAG, " #avcall   #joinCall  handleBusy: ${e.message}")
        }
    }

    /**
     * roomId is only logged here. The payload's userJid is removed just as in handleBusy.
     */
    private fun handleCallEnded(any: JSONObject, roomId: String?) {
        Logger.v(TAG, " #joinCall  handleCallEnded: $any room: $roomId")
        try {
            val userJid = any.getJSONObject("payload").getString("userJid")
            removeAndUpdateUserList(userJid)
        } catch (e: JSONException) {
            Logger.e(TAG, " #avcall   #joinCall  handleCallEnded: ${e.message}")
        }
    }

    /**
     * Unlike handleExit, this does not catch the JSONException from a missing "jid", so the
     * exception reaches the caller of onDisconnected.
     */
    private fun handleDisconnected(any: JSONObject) {
        Logger.d(TAG, " #avcall   #joinCall  handleDisconnected: $any")
        val otherJid = any.getString("jid")
        removeAndUpdateUserList(otherJid)
    }

    private fun handleExit(any: JSONObject) {
        Logger.d(TAG, " #avcall   #joinCall  exit: $any old roomId: ${GroupCallUtils.getRoomId()}")
        try {
            val tempUserJid = any.getString("jid")
            removeAndUpdateUserList(tempUserJid)
        } catch (e: JSONException) {
            Logger.e(TAG, " #avcall   #joinCall  handleExit: ${e.message}")
        }
    }

    /**
     * Participant info is recorded in CallParticipantUtils on every event, even a rejoin. The
     * listener is notified only when the JID is new to usersList.
     */
    private fun handleJoined(any: JSONObject) {
        Logger.d(TAG, " #avcall   #joinCall  joined: $any")
        try {
            val userId = any.getString("id")
            val otherJid = any.getString("jid")
            val status = any.getString("status")
            CallParticipantUtils.updateRoomUsersInfo(otherJid, userId, "", status, false)
            if (!usersList.contains(otherJid)) {
                usersList.add(otherJid)
                runOnUiThread {
                    joinCallListener?.onUsersUpdated(getUsersList())
                }
            } else {
                Logger.d(TAG, " #avcall   #joinCall  user seems to be rejoined: $any")
            }
        } catch (e: JSONException) {
            Logger.e(TAG, " #avcall   #joinCall  : ${e.message}")
        }
    }

    /**
     * Dispatches on "type" with case-sensitive matching, so "exit" is lowercase and the other
     * types are uppercase. optString returns "" when "room" is absent. Unknown types fall through
     * to the log line.
     */
    private fun handleMessage(any: JSONObject) {
        try {
            val from = any.getString("from")
            val type = any.getString("type")
            val roomId = any.optString("room")

            Logger.e(TAG, " #avcall   #joinCall  handleMessage type: $type from $from")
            when (type) {
                "exit" -> {
                    handleExit(any)
                    return
                }
                "ATTENDED" -> {
                    handleAttended(any)
                    return
                }
                "ENDED" -> {
                    handleCallEnded(any, roomId)
                    return
                }
                "BUSY" -> {
                    handleBusy(any)
                    return
                }
            }

            Logger.e(TAG, " #avcall   #joinCall  Unknown socketIO event type: $type from $from")
        } catch (e: JSONException) {
            Logger.e(TAG, " #avcall   #joinCall  : ${e.message}")
        }


    }

    /**
     * Runs on the main thread. With a listener set, it subscribes. Without one, while the
     * link-join screen is still active, it retries every 500 ms. For example, if the listener is
     * set 1.2 s after the socket connects, the retries run at 0.5 s, 1.0 s and 1.5 s, and the
     * third one subscribes.
     */
    internal fun handleSocketConnectedToSignalServer() {
        runOnUiThread {
            if (joinCallListener != null) {
                Logger.v(TAG, " #joinCall  handleSocketConnectedToSignalServer subscribeRoomWithSignalServer")
                subscribeRoomWithSignalServer()
            } else if(CallManager.isOnJoinCallViaLink) {
                Logger.v(TAG, " #joinCall  send with delay handleSocketConnectedToSignalServer ")
                Handler(Looper.getMainLooper()).postDelayed({
                    handleSocketConnectedToSignalServer()
                }, 500L)
            }
        }
    }

    /**
     * Lets a caller repeat the connected-socket step, for example after setting the listener.
     */
    fun runDeferredTask() = handleSocketConnectedToSignalServer()

    /**
     * Rebuilds usersList from "peers". Success is reported only when there is at least one peer or
     * roomBehaviour contains "meet". For example, empty peers in a "call" room clear the list and
     * fire no callback.
     */
    private fun handleSubscribed(any: JSONObject) {
        Logger.d(TAG, " #avcall   #joinCall  subscribed: $any")
        val jsonArray: JSONArray? = any.optJSONArray("peers")
        Logger.d(TAG, " #avcall   #joinCall  subscribed peers: ${jsonArray?.length()}")
        usersList.clear()
        if (jsonArray != null && jsonArray.length() > 0) {
            for (index in 0 until jsonArray.length()) {

                val userPeer = jsonArray.getJSONObject(index)
                val userJid = userPeer.getString("jid")
                checkAndUpdateUserList(userJid)
            }

            notifySubscribeSuccess()
        } else {
            Logger.e(" #avcall   #joinCall  no users on the call maybe meet??")
            if (roomBehaviour.contains("meet")) {
                notifySubscribeSuccess()
            }
        }

    }

    private fun initSubscribeRequestModel(callLink: String, userJid: String, userName: String, joinCallActionListener: JoinCallActionListener) {
        Logger.d(TAG, " #avcall  #joinCall  initSubscribeRequestModel ")
        subscribeRequestModel = SubscribeCallRequestModel().apply {
            this.callLink = callLink
            this.userJid = userJid
            this.userName = userName
            this.joinCallActionListener = joinCallActionListener
        }
    }

    /**
     * The users list is delivered before onSubscribeSuccess, both in one UI-thread task.
     */
    private fun notifySubscribeSuccess() {
        runOnUiThread {
            joinCallListener?.onUsersUpdated(getUsersList())
            joinCallListener?.onSubscribeSuccess()
        }
    }

    /**
     * Notifies only if the JID was present, so a repeated exit or disconnect for the same user
     * triggers a single update.
     */
    private fun removeAndUpdateUserList(removedUserJid: String) {
        Logger.v(TAG, " #joinCall  removeAndUpdateUserList: $removedUserJid ")
        if (usersList.remove(removedUserJid)) {
            Logger.v(TAG, " #joinCall  removed User: $removedUserJid ")
            runOnUiThread {
                joinCallListener?.onUsersUpdated(getUsersList())
            }
        }
    }

    /**
     * Reached from the main thread through the socket callback and from the IO coroutine in
     * subscribeRoom. Synchronizing makes the check of subscribeRoomRequestSent and its setting one
     * step, so at most one request is sent.
     */
    @Synchronized
    private fun subscribeRoomWithSignalServer() {
        Logger.d(TAG, " #avcall   #joinCall   messagingClient subscribeRoom subscribeRoomRequestSent:$subscribeRoomRequestSent ")
        try {
            if (roomId == null || subscribeRoomRequestSent) {
                Logger.d(TAG, " #avcall   #joinCall   messagingClient subscribeRoom roomId seems empty!!")
            } else {
                // If subscribeRequestModel or one of its fields is null, the !! throws, the catch
                // below swallows it, and subscribeRoomRequestSent stays false.
                messagingClient?.subscribeRoom(roomId!!, subscribeRequestModel?.callLink!!, subscribeRequestModel?.userJid!!,
                    subscribeRequestModel?.userName!!, roomBehaviour)
                subscribeRoomRequestSent = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Once joinCall has marked the call as joined via link, nothing is torn down, so the active
     * call keeps its socket and media. Otherwise close exits the room, closes the socket and
     * media, cancels the scope and clears the call data.
     */
    fun close() {
        Logger.d(TAG, " #avcall   #joinCall  close")
        if(!GroupCallUtils.isCallJoinedViaLink()) {
            messagingClient?.exitFromRoom(roomId, userJid, CallManager.currentUserId)
            messagingClient?.close()
            callMediaManager.close()
            usersList.clear()
            scope.cancel()
            subscribeRoomRequestSent = false
            subscribeRequestModel = null
            GroupCallUtils.clearCallData()
            if(joinCallListener != null) {
                joinCallListener = null
            }
        } else {
            Logger.d(TAG, " #avcall   #joinCall  skip closing since user joined call via link ")
        }

    }

    /**
     * Requires a prior subscribeRoom. With a Janus connection it marks the call as joined via link
     * and sends a CALLING message for the room. Without one it reports a failure for each missing
     * connection, so both failures can be sent one after the other.
     */
    fun joinCall() {
        if (roomSubscribed) {
            Logger.d(TAG, " #avcall   #joinCall  joinCall ViaLink")
            if(GroupCallUtils.getIsCurrentUserConnectedToJanusServer()) {
                GroupCallUtils.setCallJoinedViaLink(true)
                // The call type follows the video mute state: muted video gives "audio", otherwise
                // "video".
                val callType = if (!GroupCallUtils.isVideoMuted()) {
                    "video"
                } else {
                    "audio"
                }
                val sendCallMessageModel = SendCallMessageModel()
                sendCallMessageModel.userJid = CallManager.currentUserId
                sendCallMessageModel.callType = callType
                sendCallMessageModel.callMode = "onetomany"
                sendCallMessageModel.callStatus = "CALLING"
                sendCallMessageModel.roomId = roomId
                // This assigns the internal list itself, not the copy from getUsersList.
                sendCallMessageModel.userList = usersList
                sendCallMessageModel.groupId = ""
                sendCallMessageModel.callTime = FlyUtils.getCurrentTime()
                sendCallMessageModel.validateCall = false
                WebRtcCallService.sendCallMessage(appContext, sendCallMessageModel)
            } else {


                if(!GroupCallUtils.getIsCurrentUserConnectedToSignalServer()) {
                    val errorCode = Error.SIGNAL_SERVER_CONNECTION_NOT_AVAILABLE
                    CallLogger.callLog(TAG, " #joinCall   joinCall sendCallActionMessage isCallJoinedViaLink with ErrorCode: 100620")
                    CallEventsManager.sendJoinCallFailure(errorCode)
                }


                if(!GroupCallUtils.getIsCurrentUserConnectedToJanusServer()) {
                    val errorCode = Error.JANUS_CONNECTION_ERROR_CODE
                    CallLogger.callLog(TAG, " #joinCall   joinCall sendCallActionMessage isCallJoinedViaLink with ErrorCode: 100610")
                    CallEventsManager.sendJoinCallFailure(errorCode)
                }
            }
        } else {
            Logger.e(TAG, " #avcall   #joinCall  call the subscribeRoom() method first and then try to join")
        }
    }

    /**
     * enabled is the inverse of muted. The mute flag is also stored in GroupCallUtils.
     */
    fun muteAudio(muted: Boolean) {
        Logger.d(TAG, " #avcall  #joinCall  muteAudio muted: $muted")
        callMediaManager.setAudioEnabled(!muted)
        GroupCallUtils.setAudioMuted(muted)
    }

    /**
     * Besides toggling the track, this stops or restarts the video source, so unmuting resumes
     * capture.
     */
    fun muteVideo(muted: Boolean) {
        Logger.d(TAG, " #avcall   #joinCall  muteVideo muted: $muted")
        callMediaManager.setVideoEnabled(!muted)
        GroupCallUtils.setVideoMuted(muted)
        if (muted) {
            callMediaManager.stopVideoSource()
        } else {
            callMediaManager.startVideoSource()
        }
    }

    /**
     * A listener set after the socket has connected is picked up by the 500 ms retry in
     * handleSocketConnectedToSignalServer, or by runDeferredTask.
     */
    fun setJoinCallListener(listener: JoinCallListener?) {
        joinCallListener = listener
    }

    /**
     * Does nothing without video permissions. Otherwise the listener receives the local track,
     * which may be null.
     */
    fun startVideo() {
        if (CallManager.isVideoCallPermissionsGranted()) {
            val videoTrack: VideoTrack? = callMediaManager.startAndGetLocalVideoTrack()
            Logger.d(TAG, " #avcall  #joinCall  onLocalVideoTrack: ${videoTrack?.id()}")
            callMediaManager.setVideoEnabled(true)
            runOnUiThread {
                joinCallListener?.onLocalTrack(videoTrack)
            }
        } else {
            Logger.e(TAG, " #avcall  #joinCall  startVideo: permissions not granted")
        }
    }

    /**
     * Marks the room as subscribed and clears the sent flag at once. The room lookup runs on the
     * IO scope, and its result is reported to actionListener on the UI thread.
     */
    fun subscribeRoom(callLink: String, userJid: String, userName: String, actionListener: JoinCallActionListener) {
        Logger.d(TAG, " #avcall   #joinCall  subscribeRoom callLink: $callLink  ")
        roomSubscribed = true
        subscribeRoomRequestSent = false
        GroupCallUtils.putUserName(userJid, userName)
        initSubscribeRequestModel(callLink, userJid, userName, actionListener)
        scope.launch {
            val response = CallManager.networkComponent.provideAuthApiCalls().getRoomDetails(callLink)
            when(response.status) {
                200 -> {
                    // onSuccess is posted before roomId and roomBehaviour are assigned, so code it
                    // triggers may still see the old values.
                    runOnUiThread {
                        actionListener.onSuccess()
                    }
                    roomId = response.data?.roomId
                    // A null roomBehavior becomes the string "null", which does not contain
                    // "meet", so the room is treated as not a meet.
                    roomBehaviour = response.data?.roomBehavior.toString()

                    Logger.d(TAG, " #avcall   #joinCall   api response:200 room: $roomId")
                    Logger.d(TAG, " #avcall   #joinCall   api response:200 roomBehaviour: $roomBehaviour")
                    // If the socket is not connected yet, the subscribe request is left to
                    // onSocketIdEvent, which will find roomId already set.
                    if (messagingClient != null && messagingClient!!.checkWhetherClientConnected()) {
                        subscribeRoomWithSignalServer()
                    } else {
                        Logger.d(TAG, " #avcall   #joinCall   client not connected!!")
                        subscribeRoomRequestSent = false
                    }
                    GroupCallUtils.setCallLinkBehaviour(roomBehaviour)

                }
                // A 400 answer means the link is invalid. Every other status except 200 maps to
                // INTERNAL_SERVER_ERROR.
                400 -> {
                    Logger.d(TAG, " #avcall  #joinCall  joinCallViaLink api response 400 message: ${response.message}")
                    runOnUiThread {
                        actionListener.onFailure(Error.INVALID_CALL_LINK)
                    }
                }
                else -> {
                    Logger.e(TAG, " #avcall  #joinCall  joinCallViaLink api response not 200")
                    runOnUiThread {
                        actionListener.onFailure(Error.INTERNAL_SERVER_ERROR)
                    }
                }
            }
        }

    }

}

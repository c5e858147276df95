/*
 * These functions are reached from the call channel, one per method name. Each reads its arguments
 * from the MethodCall and answers through the given Result. There are three ways of answering.
 * done runs the SDK call and then succeeds with null. CallReply and DataReply answer when the
 * SDK's listener reports. inBackground runs on ChatMethods.scope and answers on the main
 * dispatcher. Missing arguments never fail a call; they fall back to "" for text, an empty list
 * for jid lists, false for flags and page 1 for call logs.
 */
package app.bridge

import com.norroria.FlyExtensions
import com.norroria.flycall.webrtc.api.CallActionListener
import com.norroria.flycall.webrtc.api.CallLogManager
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycall.webrtc.api.FcmCallNotificationHandler
import com.norroria.flycall.webrtc.api.JoinCallActionListener
import com.norroria.flycommons.Error
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The call channel's methods, each named after the CallManager call it makes. */
internal object CallMethods {

    /**
     * Flutter's answer comes from CallReply when the SDK reports, not when makeVoiceCall returns.
     */
    @JvmStatic
    fun makeVoiceCall(call: MethodCall, result: Result) = CallManager.makeVoiceCall(call.text("calleeJid"), listener = CallReply(result))

    @JvmStatic
    fun makeVideoCall(call: MethodCall, result: Result) = CallManager.makeVideoCall(call.text("calleeJid"), listener = CallReply(result))

    /**
     * jidList is copied into a new ArrayList, so the SDK gets a mutable list whatever list the
     * codec produced.
     */
    @JvmStatic
    fun makeGroupVoiceCall(call: MethodCall, result: Result) =
        CallManager.makeGroupVoiceCall(call.jids("jidList"), call.text("groupId"), listener = CallReply(result))

    @JvmStatic
    fun makeGroupVideoCall(call: MethodCall, result: Result) =
        CallManager.makeGroupVideoCall(call.jids("jidList"), call.text("groupId"), listener = CallReply(result))

    /**
     * The call runs inside ChatMethods.scope. The trailing let { } drops the Job, so this returns
     * Unit like the others.
     */
    @JvmStatic
    fun inviteUsersToOngoingCall(call: MethodCall, result: Result) =
        ChatMethods.scope.launch { CallManager.inviteUsersToOngoingCall(call.jids("jidList"), CallReply(result)) }.let { }

    /**
     * This answers through the same CallReply as the outgoing calls, so only its first outcome
     * reaches Flutter.
     */
    @JvmStatic
    fun answerCall(call: MethodCall, result: Result) = CallManager.answerCall(CallReply(result))

    @JvmStatic
    fun declineCall(call: MethodCall, result: Result) = result.done { CallManager.declineCall() }

    @JvmStatic
    fun disconnectCall(call: MethodCall, result: Result) = result.done { CallManager.disconnectCall() }

    /**
     * An absent or null isChecked counts as false.
     */
    @JvmStatic
    fun muteAudio(call: MethodCall, result: Result) = result.done { CallManager.muteAudio(call.argument<Boolean>("isChecked") ?: false) }

    @JvmStatic
    fun muteVideo(call: MethodCall, result: Result) = result.done { CallManager.muteVideo(call.argument<Boolean>("isChecked") ?: false) }

    @JvmStatic
    fun switchCamera(call: MethodCall, result: Result) = result.done { CallManager.switchCamera() }

    /**
     * This answers at once. The devices are copied into an ArrayList so the codec receives a List.
     */
    @JvmStatic
    fun getAudioDevices(call: MethodCall, result: Result) = result.success(ArrayList(CallManager.getAudioDevices()))

    /**
     * With no device argument, "" is passed to setAudioDevice.
     */
    @JvmStatic
    fun setAudioDevice(call: MethodCall, result: Result) = result.done { CallManager.setAudioDevice(call.text("device")) }

    @JvmStatic
    fun requestVideoCallSwitch(call: MethodCall, result: Result) = result.done { CallManager.requestVideoCallSwitch() }

    @JvmStatic
    fun acceptVideoCallSwitchRequest(call: MethodCall, result: Result) = result.done { CallManager.acceptVideoCallSwitchRequest() }

    @JvmStatic
    fun declineVideoCallSwitchRequest(call: MethodCall, result: Result) = result.done { CallManager.declineVideoCallSwitchRequest() }

    @JvmStatic
    fun cancelVideoCallSwitchRequest(call: MethodCall, result: Result) = result.done { CallManager.cancelVideoCallSwitchRequest() }

    /** The call screen binds the call service while it shows; the service then keeps an unanswered call for calling again. */
    @JvmStatic
    fun bindCallService(call: MethodCall, result: Result) = result.done { CallManager.bindCallService() }

    @JvmStatic
    fun unbindCallService(call: MethodCall, result: Result) = result.done { CallManager.unbindCallService() }

    /**
     * This depends on the call service kept by bindCallService to hold the unanswered call.
     */
    @JvmStatic
    fun makeCallAgain(call: MethodCall, result: Result) = result.done { CallManager.makeCallAgain() }

    @JvmStatic
    fun cancelCallAgain(call: MethodCall, result: Result) = result.done { CallManager.cancelCallAgain() }

    /**
     * Without pageNumber, page 1 is fetched. The answer arrives through DataReply on whatever
     * thread the SDK calls back.
     */
    @JvmStatic
    fun getCallLogs(call: MethodCall, result: Result) =
        ChatMethods.scope.launch { CallManager.getCallLogs(call.argument<Int>("pageNumber") ?: 1, DataReply(result)) }.let { }

    /**
     * enableDebugLogs and enableCallLogExport both read the key "enable", and absent means false.
     */
    @JvmStatic
    fun enableDebugLogs(call: MethodCall, result: Result) = result.done { CallManager.enableDebugLogs(call.argument<Boolean>("enable") ?: false) }

    @JvmStatic
    fun enableCallLogExport(call: MethodCall, result: Result) = result.done { CallManager.enableCallLogExport(call.argument<Boolean>("enable") ?: false) }

    /** Answers with the new meeting's link. */
    @JvmStatic
    fun createMeetLink(call: MethodCall, result: Result) = CallManager.createMeetLink { isSuccess, _, data ->
        if (isSuccess) result.success(FlyExtensions.getData(data)) else result.error("500", FlyExtensions.getMessage(data), null)
    }

    @JvmStatic
    fun setupJoinCallViaLink(call: MethodCall, result: Result) = result.done {
        // Setup runs before the events listener is set. Flutter gets null only after both steps
        // have returned.
        CallManager.setupJoinCallViaLink()
        // From here, join-call events such as onSubscribeSuccess, onUsersUpdated and onError reach
        // CallEventForwarder and are posted.
        CallManager.setJoinCallEventsListener(CallEventForwarder)
    }

    /**
     * The reply comes through CallReply's JoinCallActionListener side, onSuccess or onFailure.
     * Absent link or name become "".
     */
    @JvmStatic
    fun subscribeCallEvents(call: MethodCall, result: Result) =
        CallManager.subscribeCallEvents(call.text("callLink"), call.text("userName"), CallReply(result))

    @JvmStatic
    fun joinCall(call: MethodCall, result: Result) = CallManager.joinCall(CallReply(result))

    @JvmStatic
    fun cleanUpJoinCallViaLink(call: MethodCall, result: Result) = result.done { CallManager.cleanUpJoinCallViaLink() }

    /** An incoming call's push payload (the data map FCM delivers). */
    @JvmStatic
    fun processCallNotification(call: MethodCall, result: Result) = result.done {
        // The data map goes to the handler as the codec decoded it, and it is null when the key is
        // absent.
        FcmCallNotificationHandler.processCallNotification(CallManager.applicationContext, call.argument<Map<String, String>>("data"))
    }

    /** Uploads the call logs not yet on the server, then fetches the server's new ones. */
    @JvmStatic
    fun uploadUnSyncedCallLogs(call: MethodCall, result: Result) = result.done { CallLogManager.uploadUnSyncedCallLogs() }

    /**
     * The reply is true once the SDK calls back. The callback's own arguments are not looked at.
     */
    @JvmStatic
    fun deleteCallLog(call: MethodCall, result: Result) = CallLogManager.deleteCallLog(call.jids("callLogIds")) { result.success(true) }

    /**
     * This answers true from the SDK's callback, not when clearCallLog returns.
     */
    @JvmStatic
    fun clearCallLog(call: MethodCall, result: Result) = CallLogManager.clearCallLog { result.success(true) }

    /**
     * markAllUnreadMissedCallsAsRead returns Unit, which inBackground turns into a null answer.
     */
    @JvmStatic
    fun markAllUnreadMissedCallsAsRead(call: MethodCall, result: Result) = inBackground(result) { CallLogManager.markAllUnreadMissedCallsAsRead() }

    /**
     * The count is not Unit, so it reaches Flutter as its number.
     */
    @JvmStatic
    fun getUnreadMissedCallCount(call: MethodCall, result: Result) = inBackground(result) { CallLogManager.unreadMissedCallCount }

    /** Answers one call with the first outcome the call layer reports; it keeps the listener and may report again. */
    private class CallReply(private val result: Result) : CallActionListener, JoinCallActionListener {
        /**
         * Starts false. The first report of any kind sets it for good.
         */
        private var replied = false

        /**
         * The error code goes out as text, so a code of 401 reaches Flutter as "401".
         */
        override fun onResponse(isSuccess: Boolean, flyException: FlyException) = once {
            if (isSuccess) result.success(true) else result.error(flyException.errorCode.toString(), flyException.message, null)
        }

        override fun onSuccess() = once { result.success(true) }

        /**
         * This reports the error's code as text and its name as the message.
         */
        override fun onFailure(error: Error) = once { result.error(error.code.toString(), error.name, null) }

        private fun once(reply: () -> Unit) {
            if (!replied) {
                // The flag is set before the reply runs. A later onFailure after onSuccess, or any
                // repeat, is dropped, because a Result must be answered once.
                replied = true
                reply()
            }
        }
    }

    /** Answers with the mapped data of a FlyCallback reply. */
    private class DataReply(private val result: Result) : FlyCallback {
        /**
         * Data is mapped only on success. A failure always reports "500", with the throwable's
         * message, or null when there is none.
         */
        override fun flyResponse(isSuccess: Boolean, throwable: Throwable?, data: HashMap<String, Any>) =
            if (isSuccess) result.success(ChatMessageMapper.toMap(data)) else result.error("500", throwable?.message, null)
    }

    /**
     * The action runs first. If it throws, success is never called and the exception goes to
     * whoever invoked the channel method.
     */
    private fun Result.done(action: () -> Unit) = action().also { success(null) }

    /** The call log database is not read on the main thread; the answer goes back there. */
    private fun inBackground(result: Result, action: () -> Any?) = ChatMethods.scope.launch {
        // Unit stands for "no value". A Unit-returning action answers null, while any other value,
        // including null, passes through.
        val value = action().takeIf { it != Unit }
        // The answer moves to the main thread before success is called.
        withContext(Dispatchers.Main) { result.success(value) }
    }.let { }

    /**
     * An absent or null argument becomes "", so the SDK never receives null for text.
     */
    private fun MethodCall.text(key: String) = argument<String>(key) ?: ""

    /**
     * The list is copied into a new ArrayList, and an empty list is used when the key is absent.
     */
    private fun MethodCall.jids(key: String) = ArrayList(argument<List<String>>(key) ?: listOf())
}

package app.bridge

import com.norroria.flycall.webrtc.api.CallActionListener
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycall.webrtc.api.JoinCallActionListener
import com.norroria.flycommons.Error
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

/** The call channel's methods, each named after the CallManager call it makes. */
internal object CallMethods {

    @JvmStatic
    fun makeVoiceCall(call: MethodCall, result: Result) = CallManager.makeVoiceCall(call.text("calleeJid"), listener = CallReply(result))

    @JvmStatic
    fun makeVideoCall(call: MethodCall, result: Result) = CallManager.makeVideoCall(call.text("calleeJid"), listener = CallReply(result))

    @JvmStatic
    fun makeGroupVoiceCall(call: MethodCall, result: Result) =
        CallManager.makeGroupVoiceCall(call.jids("jidList"), call.text("groupId"), listener = CallReply(result))

    @JvmStatic
    fun makeGroupVideoCall(call: MethodCall, result: Result) =
        CallManager.makeGroupVideoCall(call.jids("jidList"), call.text("groupId"), listener = CallReply(result))

    @JvmStatic
    fun inviteUsersToOngoingCall(call: MethodCall, result: Result) = CallManager.inviteUsersToOngoingCall(call.jids("jidList"), CallReply(result))

    @JvmStatic
    fun answerCall(call: MethodCall, result: Result) = CallManager.answerCall(CallReply(result))

    @JvmStatic
    fun declineCall(call: MethodCall, result: Result) = result.done { CallManager.declineCall() }

    @JvmStatic
    fun disconnectCall(call: MethodCall, result: Result) = result.done { CallManager.disconnectCall() }

    @JvmStatic
    fun muteAudio(call: MethodCall, result: Result) = result.done { CallManager.muteAudio(call.argument<Boolean>("isChecked") ?: false) }

    @JvmStatic
    fun muteVideo(call: MethodCall, result: Result) = CallManager.muteVideo(call.argument<Boolean>("isChecked") ?: false, CallReply(result))

    @JvmStatic
    fun switchCamera(call: MethodCall, result: Result) = result.done { CallManager.switchCamera() }

    @JvmStatic
    fun getAudioDevices(call: MethodCall, result: Result) = result.success(ArrayList(CallManager.getAudioDevices()))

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

    @JvmStatic
    fun makeCallAgain(call: MethodCall, result: Result) = result.done { CallManager.makeCallAgain() }

    @JvmStatic
    fun cancelCallAgain(call: MethodCall, result: Result) = result.done { CallManager.cancelCallAgain() }

    @JvmStatic
    fun getCallLogs(call: MethodCall, result: Result) = CallManager.getCallLogs(call.argument<Int>("pageNumber") ?: 1, DataReply(result))

    @JvmStatic
    fun enableDebugLogs(call: MethodCall, result: Result) = result.done { CallManager.enableDebugLogs(call.argument<Boolean>("enable") ?: false) }

    @JvmStatic
    fun enableCallLogExport(call: MethodCall, result: Result) = result.done { CallManager.enableCallLogExport(call.argument<Boolean>("enable") ?: false) }

    @JvmStatic
    fun createMeetLink(call: MethodCall, result: Result) = CallManager.createMeetLink(DataReply(result))

    @JvmStatic
    fun setupJoinCallViaLink(call: MethodCall, result: Result) = result.done {
        CallManager.setupJoinCallViaLink()
        CallManager.setJoinCallEventsListener(CallEventForwarder)
    }

    @JvmStatic
    fun subscribeCallEvents(call: MethodCall, result: Result) =
        CallManager.subscribeCallEvents(call.text("callLink"), call.text("userName"), CallReply(result))

    @JvmStatic
    fun joinCall(call: MethodCall, result: Result) = CallManager.joinCall(CallReply(result))

    @JvmStatic
    fun cleanUpJoinCallViaLink(call: MethodCall, result: Result) = result.done { CallManager.cleanUpJoinCallViaLink() }

    /** Answers one call with the first outcome the call layer reports; it keeps the listener and may report again. */
    private class CallReply(private val result: Result) : CallActionListener, JoinCallActionListener {
        private var replied = false

        override fun onResponse(isSuccess: Boolean, flyException: FlyException) = once {
            if (isSuccess) result.success(true) else result.error(flyException.errorCode.toString(), flyException.message, null)
        }

        override fun onSuccess() = once { result.success(true) }

        override fun onFailure(error: Error) = once { result.error(error.code.toString(), error.name, null) }

        private fun once(reply: () -> Unit) {
            if (!replied) {
                replied = true
                reply()
            }
        }
    }

    /** Answers with the mapped data of a FlyCallback reply. */
    private class DataReply(private val result: Result) : FlyCallback {
        override fun flyResponse(isSuccess: Boolean, throwable: Throwable?, data: HashMap<String, Any>) =
            if (isSuccess) result.success(ChatMessageMapper.toMap(data)) else result.error("500", throwable?.message, null)
    }

    private fun Result.done(action: () -> Unit) = action().also { success(null) }

    private fun MethodCall.text(key: String) = argument<String>(key) ?: ""

    private fun MethodCall.jids(key: String) = ArrayList(argument<List<String>>(key) ?: listOf())
}

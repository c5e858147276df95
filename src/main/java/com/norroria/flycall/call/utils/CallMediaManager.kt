/*
 * Manages a call's local media through one shared instance built on the WebRTC Android library.
 * init creates or reuses the EglBase held by CallManager, creates a capture-thread
 * SurfaceTextureHelper and the PeerConnectionFactory, then signals PeerConnectionFactoryEvents;
 * the track methods use that factory, so init must run first. startAndGetLocalVideoTrack opens a
 * front camera (else a back one), starts capture and builds the video track, while getAudioTrack
 * builds a new audio source and track on each call. Enabled flags, the stored capture format and
 * the stopped flag are kept between calls and read by later toggle and restart calls. close tears
 * all of it down and drops the instance, so the next getInstance starts fresh.
 */
package com.norroria.flycall.call.utils

import android.content.Context
import android.os.Environment
import androidx.annotation.Keep
import com.norroria.TAG
import com.norroria.runOnUiThread
import com.norroria.flycall.call.janusvideoroom.JanusConnection
import com.norroria.flycall.call.janusvideoroom.PeerConnectionFactoryEvents
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.Logger
import com.norroria.flycall.webrtc.PeerConnectionParameters
import com.norroria.flycall.webrtc.api.CallManager
import java.io.File
import java.math.BigInteger
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnectionFactory
import org.webrtc.SoftwareVideoDecoderFactory
import org.webrtc.SoftwareVideoEncoderFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoDecoderFactory
import org.webrtc.VideoEncoderFactory
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule

@Keep
class CallMediaManager private constructor() {

    /**
     * Set in createPeerConnectionFactoryInternal, where it is handed to the factory builder; stays
     * null until init runs.
     */
    var adm: AudioDeviceModule? = null
    private var peerConnectionParameters: PeerConnectionParameters? = null
    private var peerConnectionFactoryEvents: PeerConnectionFactoryEvents? = null

    private var factory: PeerConnectionFactory? = null
    /**
     * Guards init so that only the first call on this instance does setup; since close drops the
     * instance, a new manager can be initialised again.
     */
    private var isInitialised = AtomicBoolean(false)
    private var rootEglBase: EglBase? = null
    private var videoCapturer: VideoCapturer? = null
    private var localVideoTrack: VideoTrack? = null
    private var localAudioTrack: AudioTrack? = null
    /**
     * Becomes true after stopVideoSource, close or a camera error, and false after a (re)start;
     * startVideoSource restarts capture only while it is true, and stopVideoSource stops only
     * while it is false.
     */
    private var videoCapturerStopped = false
    private var videoSource: VideoSource? = null
    private var audioSource: AudioSource? = null
    private var audioConstraints: MediaConstraints? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null

    /**
     * Starts from isVideoCall in init and is applied as the enabled state of the local video track
     * when that track is created, so a setVideoEnabled call made before the track exists still
     * takes effect.
     */
    private var renderVideo = false
    /**
     * Applied to each audio track that getAudioTrack creates, so a mute set before the track
     * exists is kept.
     */
    private var enableAudio = true

    /**
     * Capture width, height and fps stay 0 until createVideoTrack fills them; startVideoSource
     * restarts with these stored values, and isHDVideo reads them.
     */
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    private var videoFps: Int = 0
    /**
     * Read once, when the instance is constructed, so CallManager must already hold its
     * application context by then.
     */
    private val appContext: Context = CallManager.applicationContext
    var preferIsac = false

    private val AUDIO_CODEC_ISAC = "ISAC"

    private val AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation"
    private val AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl"
    private val AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter"
    private val AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression"
    private val DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT = "DtlsSrtpKeyAgreement"
    private val HD_VIDEO_WIDTH = 1280
    private val HD_VIDEO_HEIGHT = 720

    /**
     * Tells switchCamera which camera to ask for next; only the result reported by the switch
     * callback updates it.
     */
    private var isCurrentCameraFrontFacing = true
    /**
     * Copy-on-write list, so listeners can be added or removed from any thread while
     * onFirstFrameAvailable is iterating over it.
     */
    private val firstFrameListenerList = CopyOnWriteArrayList<OnCameraFirstFrameListener>()

    fun addCameraFrameListener(listener: OnCameraFirstFrameListener) {
        Logger.d(TAG, " #avcall   #video  addCameraFrameListener: $listener")
        // Duplicates are not filtered out, so a listener added twice is notified twice for each
        // first frame.
        firstFrameListenerList.add(listener)
    }

    fun removeCameraFrameListener(listener: OnCameraFirstFrameListener) {
        Logger.d(TAG, " #avcall   #video  removeCameraFirstFrameListener: $listener")
        firstFrameListenerList.remove(listener)
    }

    fun interface OnCameraFirstFrameListener {
        fun onCameraFirstFrameAvailable()
    }

    companion object {
        const val TAG = "CallMediaManager"
        /**
         * Volatile so the double-checked null test in getInstance sees an instance that another
         * thread has just published.
         */
        @Volatile
        private var instance: CallMediaManager? = null
        const val VIDEO_TRACK_ID = "ARDAMSv0"
        const val AUDIO_TRACK_ID = "ARDAMSa0"

        /**
         * Called at the end of close; the next getInstance then builds a new manager, with new
         * lazy camera names and a new init guard.
         */
        fun clearInstance() {
            instance = null
        }
        @JvmStatic
        fun getInstance(): CallMediaManager {
            // Double-checked locking: the unsynchronised test skips the lock once an instance
            // exists, and the inner test stops two threads that both passed the first test from
            // each creating one.
            if (instance == null) {
                synchronized(CallMediaManager::class.java) {
                    if (instance == null) {
                        CallLogger.callTestingLog("CallMediaManager Instance Created Successfully..")
                        instance = CallMediaManager()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Worked out once, on first read, by scanning cameraEnumerator for the first device that is
     * not front-facing; if there is no such device, or cameraEnumerator is still null at that
     * moment, the empty string is cached for the life of this instance.
     */
    private val backCamera: String by lazy {
        Logger.d(TAG, " #avcall  Lazy Looking for backCamera")
        cameraEnumerator?.let { cameraEnumerator ->
            cameraEnumerator.deviceNames.forEach { deviceName ->
                if (!cameraEnumerator.isFrontFacing(deviceName)) {
                    return@lazy deviceName
                }
            }
        }
        ""
    }

    /**
     * Same one-time scan as backCamera but keeps the first front-facing device;
     * createCameraCapturer sets cameraEnumerator before reading it, so the scan has devices to
     * look at.
     */
    private val frontCamera: String by lazy {
        Logger.d(TAG, " #avcall  Lazy Looking for frontCamera")
        cameraEnumerator?.let { cameraEnumerator ->
            cameraEnumerator.deviceNames.forEach { deviceName ->
                if (cameraEnumerator.isFrontFacing(deviceName)) {
                    return@lazy deviceName
                }
            }
        }
        ""
    }

    private var cameraEnumerator: CameraEnumerator? = null

    /**
     * Passed to every camera capturer created here; it only logs events, apart from the error and
     * first-frame callbacks.
     */
    private val cameraEventsHandler = object : CameraVideoCapturer.CameraEventsHandler {

        override fun onCameraError(s: String?) {
            // Marking capture as stopped lets a later startVideoSource call start the capturer
            // again after a camera error.
            videoCapturerStopped = true
            Logger.d(TAG, " #avcall   #video  onCameraError: $s")
        }

        override fun onFirstFrameAvailable() {
            Logger.d(TAG, " #avcall   #video  onFirstFrameAvailable")
            for (listener in firstFrameListenerList) {
                // Each listener is posted to the UI thread separately, so listeners may touch
                // views even though the camera thread reports the event.
                runOnUiThread(listener::onCameraFirstFrameAvailable)
            }
        }

        override fun onCameraFreezed(s: String?) {
            Logger.d(TAG, " #avcall   #video  onCameraFreezed: $s")
        }

        override fun onCameraOpening(s: String?) {
            Logger.d(TAG, " #avcall   #video  onCameraOpening: $s")
        }

        override fun onCameraDisconnected() {
            Logger.d(TAG, " #avcall   #video  onCameraDisconnected")
        }

        override fun onCameraClosed() {
            Logger.d(TAG, " #avcall   #video  onCameraClosed")
        }
    }

    fun init(peerConnectionParameters: PeerConnectionParameters) {
        // getAndSet flips the flag and returns its old value in one atomic step, so two racing
        // callers cannot both run the setup below.
        if (!isInitialised.getAndSet(true)) {
            videoCapturerStopped = false
            CallManager.initLocalProxyVideoSink()
            // The EglBase is shared through CallManager: it is created only if none exists, and
            // releaseEglBase in close clears it again.
            if (CallManager.getRootEglBase() == null) {
                CallLogger.callLog(TAG, " #callflow  CallMediaManager init EglBase")
                CallManager.setRootEglBase(EglBase.create())
            }
            rootEglBase = CallManager.getRootEglBase()
            // Frames from the camera capturer are delivered on this helper's thread, using the
            // shared EGL context.
            surfaceTextureHelper = SurfaceTextureHelper.create(
                "CaptureThread",
                rootEglBase!!.eglBaseContext
            )
            renderVideo = peerConnectionParameters.isVideoCall
            this.peerConnectionParameters = peerConnectionParameters
            // Must run after peerConnectionParameters is stored, because factory creation reads
            // tracing, codec, hardware-acceleration and audio-processing settings from it.
            initializePeerConnectionFactory()
            Logger.d(TAG, " #avcall   #joinCall  CallMediaManager initialised")
        } else Logger.w(TAG, " #avcall   #joinCall  CallMediaManager already initialised")
    }

    fun setPeerConnectionFactoryEvents(peerConnectionFactoryEvents: PeerConnectionFactoryEvents) {
        this.peerConnectionFactoryEvents = peerConnectionFactoryEvents
        // Makes the call order free: if the factory already exists the callback fires now;
        // otherwise createPeerConnectionFactoryInternal fires it once the factory is built.
        if (factory != null) {
            peerConnectionFactoryEvents.peerConnectionFactoryReady()
            Logger.d(TAG, " #avcall  peerConnectionFactoryReady called")
        }
    }

    /**
     * Set the audio enabled state.
     */
    fun setAudioEnabled(isAudioEnabled: Boolean) {
        enableAudio = isAudioEnabled
        localAudioTrack?.setEnabled(isAudioEnabled)
    }

    /**
     * Set the video enabled state.
     */
    fun setVideoEnabled(isVideoEnabled: Boolean) {
        renderVideo = isVideoEnabled
        localVideoTrack?.setEnabled(isVideoEnabled)
    }

    /**
     * Check if this is a video call.
     */
    val isVideoCallEnabled: Boolean
        get() = renderVideo

    /**
     * Compares pixel counts with 1280x720 = 921600; for example 640x480 = 307200 gives false, and
     * so does any time before createVideoTrack has set a non-zero format.
     */
    val isHDVideo: Boolean
        get() = videoWidth * videoHeight >= HD_VIDEO_WIDTH * HD_VIDEO_HEIGHT

    /** Switch camera. */
    fun switchCamera(cameraSwitchHandler: CameraVideoCapturer.CameraSwitchHandler) {
        // Asks for the camera opposite to the one believed current, by its cached device name.
        val deviceName = if (isCurrentCameraFrontFacing) backCamera else frontCamera
        if (videoCapturer is CameraVideoCapturer) {
            Logger.d(TAG, " #avcall  Switch camera")
            (videoCapturer as CameraVideoCapturer)!!.switchCamera(object :
                CameraVideoCapturer.CameraSwitchHandler {
                override fun onCameraSwitchDone(b: Boolean) {
                    Logger.v(TAG, " #avcall  onCameraSwitchDone isFrontCamera: $b")
                    // The flag follows the facing that the capturer reports, not the one
                    // requested, so it stays correct if the switch lands on another camera.
                    isCurrentCameraFrontFacing = b
                    cameraSwitchHandler.onCameraSwitchDone(b)
                }

                override fun onCameraSwitchError(s: String?) {
                    Logger.v(TAG, " #avcall  onCameraSwitchError: $s")
                    cameraSwitchHandler.onCameraSwitchError(s)
                }
            }, deviceName)
        } else {
            Logger.d(TAG, " #avcall  Will not switch camera, video capturer is not a camera")
        }
    }

    /**
     * Start video source.
     */
    fun startVideoSource() {

        CallLogger.callTestingLog("SDK------callMediaManager startVideoSource called..videoCapturerStopped: $videoCapturerStopped videoCapturer: $videoCapturer")
        // Restarts only a capturer that exists and was stopped, so repeated calls and calls before
        // any track exists do nothing.
        if (videoCapturer != null && videoCapturerStopped) {
            Logger.d(TAG, " #avcall   #callflow  Restart video source.")
            CallLogger.callTestingLog(" #callflow  startVideoSource")
            videoCapturer!!.startCapture(videoWidth, videoHeight, videoFps)
            videoCapturerStopped = false
        }
    }

    /**
     * Stop video source.
     */
    fun stopVideoSource() {
        CallLogger.callTestingLog("SDK------callMediaManager stopVideoSource called..videoCapturerStopped: $videoCapturerStopped videoCapturer: $videoCapturer")
        if (videoCapturer != null && !videoCapturerStopped) {
            Logger.d(TAG, " #avcall  Stop video source.")
            CallLogger.callTestingLog(" #callflow  Stop video source.")
            try {
                // stopCapture may block while the camera closes; an interrupt is logged and the
                // source is still marked as stopped.
                videoCapturer!!.stopCapture()
            } catch (e: InterruptedException) {
                Logger.e(TAG, " #avcall $e")
                CallLogger.callTestingLog(" #callflow  stopVideoSource")
            }
            videoCapturerStopped = true
        }
    }

    /**
     * Start capture and get the local video track.
     */
    fun startAndGetLocalVideoTrack(): VideoTrack? {
        // The first call opens a camera and builds the track; later calls reuse that track and
        // only restart capture if it was stopped.
        if(localVideoTrack == null) {
            CallLogger.callTestingLog(" #callflow  startAndGetLocalVideoTrack localVideoTrack not initialized")
            videoCapturer = createVideoCapturer()
            if (videoCapturer != null) {
                createVideoTrack(videoCapturer!!)
            }
        }else{
            CallLogger.callTestingLog(" #callflow  startAndGetLocalVideoTrack localVideoTrack  initialized startVideoSource")
            startVideoSource()
        }
        // Null when no camera capturer could be created.
        return localVideoTrack
    }

    /**
     * Get local audio track.
     */
    fun getAudioTrack(): AudioTrack? {
        // Constraints are rebuilt on every call, so each new audio source reflects the current
        // isNoAudioProcessing setting.
        audioConstraints = MediaConstraints()
        // With no audio processing requested, echo cancellation, auto gain control, high-pass
        // filtering and noise suppression are all set to false as mandatory constraints.
        if (peerConnectionParameters!!.isNoAudioProcessing) {
            Logger.d(TAG, " #avcall  Disabling audio processing")
            audioConstraints!!.mandatory.add(
                MediaConstraints.KeyValuePair(
                    AUDIO_ECHO_CANCELLATION_CONSTRAINT, "false"
                )
            )
            audioConstraints!!.mandatory.add(
                MediaConstraints.KeyValuePair(
                    AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "false"
                )
            )
            audioConstraints!!.mandatory.add(
                MediaConstraints.KeyValuePair(
                    AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "false"
                )
            )
            audioConstraints!!.mandatory.add(
                MediaConstraints.KeyValuePair(
                    AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"
                )
            )
        }
        // create audio source
        audioSource?.dispose()
        // Requires init to have run: factory and peerConnectionParameters are dereferenced with
        // !!, and throw if they are still null.
        audioSource = factory!!.createAudioSource(audioConstraints)
        // create audio track
        localAudioTrack = factory!!.createAudioTrack(AUDIO_TRACK_ID, audioSource)
        // Applies the latest setAudioEnabled value to the new track.
        localAudioTrack!!.setEnabled(enableAudio)
        return localAudioTrack
    }

    private fun createCameraCapturer(cameraEnumerator: CameraEnumerator): VideoCapturer? {
        // Stored before frontCamera or backCamera is first read, because their lazy scans go
        // through this field.
        this.cameraEnumerator = cameraEnumerator
        Logger.i(
            TAG,
            " #avcall  found cameras: ${listOf(*cameraEnumerator.deviceNames)}"
        )
        // The front camera is tried first; the back camera is used only when there is no front one
        // or its capturer could not be created.
        if (frontCamera.isNotEmpty()) {
            Logger.v(TAG, " #avcall  Creating front facing camera capturer.")
            CallLogger.callTestingLog(" #callflow  Creating front facing camera capturer.")
            val videoCapturer = cameraEnumerator.createCapturer(frontCamera, cameraEventsHandler)
            if (videoCapturer != null) {
                CallLogger.callTestingLog(" #callflow  capturer: $videoCapturer")
                return videoCapturer
            }
        }
        // Front facing camera not found, try something else
        if (backCamera.isNotEmpty()) {
            Logger.v(TAG, " #avcall  Creating other camera capturer.")
            CallLogger.callTestingLog(" #callflow  Creating other camera capturer.")
            val videoCapturer2 = cameraEnumerator.createCapturer(backCamera, cameraEventsHandler)
            if (videoCapturer2 != null) {
                CallLogger.callTestingLog(" #callflow  videoCapturer2: $videoCapturer2")
                return videoCapturer2
            }
        }
        // Null when neither camera name was found or both capturer creations returned null.
        return null
    }

    /**
     * Changes the output format of the video source.
     *
     * @param videoWidth  camera width
     * @param videoHeight camera height
     * @param videoFps    camera fps
     */
    fun changeCaptureFormat(
        videoWidth: Int,
        videoHeight: Int,
        videoFps: Int,
        androidQError: Boolean = false
    ) {
        // adaptOutputFormat scales frames leaving the source without restarting the camera; when
        // androidQError is true or no capturer exists, only a failure is logged.
        if (!androidQError && videoCapturer != null) {
            Logger.d(
                TAG, " #avcall  changeCaptureFormat: " +
                        videoWidth + "x" + videoHeight + "@" + videoFps
            )
            videoSource!!.adaptOutputFormat(videoWidth, videoHeight, videoFps)
        } else {
            Logger.e(
                TAG,
                " #avcall  Failed to change capture format. Video: true. Error : $androidQError"
            )
            CallLogger.callTestingLog(
                "Failed to change capture format. Video: true. Error : $androidQError",
                true
            )
        }
    }

    private fun createVideoCapturer(): VideoCapturer? {
        // Camera2 is used when Camera2Enumerator reports support on this device, otherwise Camera1
        // is used; both feed the same front-then-back selection.
        val capturer = if (useCamera2()) {
            Logger.v(TAG, " #avcall  Creating capturer using camera2 API.")
            CallLogger.callTestingLog(" #callflow  Creating capturer using camera2 API.")
            createCameraCapturer(Camera2Enumerator(appContext))
        } else {
            Logger.v(TAG, " #avcall  Creating capturer using camera1 API.")
            CallLogger.callTestingLog(" #callflow  Creating capturer using camera1 API.")
            createCameraCapturer(Camera1Enumerator(false))
        }
        if (capturer == null) {
            Logger.e(TAG, " #avcall  Failed to open camera")
            CallLogger.callTestingLog(" #callflow  Failed to open camera")
            return null
        }
        CallLogger.callTestingLog(" #callflow  createVideoCapturer $capturer")
        return capturer
    }

    private fun createVideoTrack(capturer: VideoCapturer): VideoTrack? {
        Logger.v(TAG, " #avcall  createVideoTrack")
        CallLogger.callTestingLog(" #callflow  createVideoTrack")
        videoWidth = peerConnectionParameters!!.videoWidth
        videoHeight = peerConnectionParameters!!.videoHeight
        videoFps = peerConnectionParameters!!.videoFps
        // The masked expression evaluates to 0, so a zero width or height in the parameters
        // replaces both with 1280x720; for example a 0x480 setting becomes 1280x720.
        if (videoWidth == (0 and 0xffffffff.toInt()) || videoHeight == (0 and 0xffffffff.toInt())) {
            videoWidth = HD_VIDEO_WIDTH
            videoHeight = HD_VIDEO_HEIGHT
        }
        // A zero fps falls back to 24.
        if (videoFps == (0 and 0xffffffff.toInt())) {
            videoFps = 24
        }
        Logger.i(
            TAG,
            " #avcall  Capturing format: $videoWidth x $videoHeight @ $videoFps"
        )
        // The capturer must be initialised with the helper and the source's observer before
        // startCapture, so that captured frames reach the video source.
        videoSource = factory!!.createVideoSource(capturer.isScreencast)
        capturer.initialize(
            surfaceTextureHelper,
            appContext,
            videoSource!!.capturerObserver
        )
        capturer.startCapture(videoWidth, videoHeight, videoFps)
        localVideoTrack = factory!!.createVideoTrack(VIDEO_TRACK_ID, videoSource)
        // The track starts enabled only for a video call, or after setVideoEnabled(true).
        localVideoTrack!!.setEnabled(renderVideo)
        CallLogger.callTestingLog(" #callflow  createVideoTrack localVideoTrack:$localVideoTrack")
        return localVideoTrack
    }

    /**
     * Close media resources and factory.
     */
    fun close() {

        // Teardown order: shared EglBase, audio source, capturer (stopped, then disposed), video
        // source, texture helper, then the factory, and finally tracing shutdown and dropping the
        // instance.
        releaseEglBase()
        if (audioSource != null) {
            CallLogger.callLog(TAG, " #closeDebug  audioSource dispose!!")
            audioSource!!.dispose()
            audioSource = null
        }
        if (videoCapturer != null) {
            try {
                CallLogger.callLog(TAG, " #closeDebug  Stopping capture!!")
                videoCapturer!!.stopCapture()
            } catch (e: InterruptedException) {
                // Unlike stopVideoSource, an interrupt here is rethrown as an unchecked exception,
                // which ends close before the remaining resources are released.
                throw RuntimeException(e)
            }
            videoCapturerStopped = true
            videoCapturer!!.dispose()
            videoCapturer = null
        }
        if (videoSource != null) {
            CallLogger.callLog(TAG, " #closeDebug  Closing video source!!")
            videoSource!!.dispose()
            videoSource = null
        }
        if (surfaceTextureHelper != null) {
            CallLogger.callLog(TAG, " #closeDebug  surfaceTextureHelper dispose!!")
            surfaceTextureHelper!!.dispose()
            surfaceTextureHelper = null
        }
        if (factory != null) {
            CallLogger.callLog(TAG, " #closeDebug  Closing peer connection factory!!")
            factory!!.dispose()
            factory = null
        }
        PeerConnectionFactory.stopInternalTracingCapture()
        PeerConnectionFactory.shutdownInternalTracer()
        GroupCallUtils.incrementClosedCount()
        clearInstance()
    }

    private fun createJavaAudioDevice(): AudioDeviceModule {
        // The hardware echo canceller and noise suppressor stay on unless the parameters disable
        // them.
        return JavaAudioDeviceModule.builder(appContext)
            .setUseHardwareAcousticEchoCanceler(!peerConnectionParameters!!.isDisableBuiltInAEC)
            .setUseHardwareNoiseSuppressor(!peerConnectionParameters!!.isDisableBuiltInNS)
            .createAudioDeviceModule()
    }

    fun setRemoteTracksEnabled(
        enable: Boolean,
        janusConnectionMap: Map<BigInteger, JanusConnection>
    ) {
        Logger.d(TAG, " #avcall  setRemoteTracksEnabled enable: $enable")
        for (connection in janusConnectionMap.values) {
            val peerConnection = connection.peerConnection
            // Only subscriber connections are touched; publisher connections carry this device's
            // own outgoing media.
            if (!connection.isPublisher && peerConnection != null) {
                for (transceiver in peerConnection.transceivers) {
                    val track = transceiver.receiver.track()
                    Logger.i(
                        TAG, " #avcall  setRemoteTracksEnabled kind: ${track?.kind()} " +
                                "enabled: ${track?.enabled()}"
                    )
                    // Only audio tracks are toggled; video tracks, and receivers without a track
                    // (where the safe call yields null), are left as they are.
                    if (track?.kind() == "audio") {
                        track.setEnabled(enable)
                        Logger.i(
                            TAG, " #avcall  setRemoteTracksEnabled " +
                                    "enabled: ${track.enabled()}"
                        )
                    }

                }
            }
        }
    }

    val peerConnectionFactory: PeerConnectionFactory?
        get() = factory

    /**
     * Initialises WebRTC and creates the peer connection factory.
     */
    private fun initializePeerConnectionFactory() {
        // Must precede factory creation; enabling the internal tracer lets tracing capture start
        // later when the parameters ask for it.
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(appContext)
            .setEnableInternalTracer(true)
            .createInitializationOptions())
        createPeerConnectionFactoryInternal(PeerConnectionFactory.Options())
        Logger.i(
            TAG, " #avcall   #joinCall  CallMediaManager initializePeerConnectionFactory " +
                    "initialised"
        )
    }

    /**
     * Releases the shared EglBase.
     */
    private fun releaseEglBase() {
        // After release the shared reference is cleared, so the next init creates a new EglBase
        // instead of reusing a released one.
        if (CallManager.getRootEglBase() != null) {
            CallLogger.callLog(TAG, " #closeDebug  releaseEglBase")
            CallManager.getRootEglBase()!!.release()
            CallManager.setRootEglBase(null)
        }
    }

    private fun createPeerConnectionFactoryInternal(options: PeerConnectionFactory.Options?) {

        if (peerConnectionParameters!!.isTracing) {
            // When tracing is on, WebRTC trace output goes to a file at the root of external
            // storage, and close stops that capture.
            val root = Environment.getExternalStorageDirectory().absolutePath
            val fileName = root + File.separator + "webrtc-trace.txt"
            PeerConnectionFactory.startInternalTracingCapture(fileName)
        }

        // Check if ISAC is used by default.
        preferIsac = (peerConnectionParameters!!.audioCodec != null
                && peerConnectionParameters!!.audioCodec == AUDIO_CODEC_ISAC)

        adm = createJavaAudioDevice()

        if (options != null) {
            Logger.v(
                TAG,
                " #avcall  Factory networkIgnoreMask option: ${options.networkIgnoreMask}"
            )
        }
        // H264 High Profile is enabled only when the video codec setting is exactly "H264 High".
        val enableH264HighProfile =
            "H264 High" == peerConnectionParameters!!.videoCodec
        val encoderFactory: VideoEncoderFactory
        val decoderFactory: VideoDecoderFactory

        // Hardware codecs need the shared EGL context; the software factories need none.
        if (peerConnectionParameters!!.isVideoCodecHwAcceleration) {
            // The middle argument, true, enables the Intel VP8 encoder in the default encoder
            // factory.
            encoderFactory = DefaultVideoEncoderFactory(
                rootEglBase!!.eglBaseContext,
                true,
                enableH264HighProfile
            )
            decoderFactory = DefaultVideoDecoderFactory(rootEglBase!!.eglBaseContext)
        } else {
            encoderFactory = SoftwareVideoEncoderFactory()
            decoderFactory = SoftwareVideoDecoderFactory()
        }

        factory = PeerConnectionFactory.builder()
            .setOptions(options)
            .setAudioDeviceModule(adm)
            .setVideoEncoderFactory(encoderFactory)
            .setVideoDecoderFactory(decoderFactory)
            .createPeerConnectionFactory()
        Logger.d(TAG, " #avcall  Peer connection factory created.")
        // Released right after the factory builder has been given the module.
        adm!!.release()
        // Fires only if events were registered before init; otherwise
        // setPeerConnectionFactoryEvents fires it when they are set.
        peerConnectionFactoryEvents?.peerConnectionFactoryReady()
    }

    private fun useCamera2(): Boolean {
        return Camera2Enumerator.isSupported(appContext)
    }
}

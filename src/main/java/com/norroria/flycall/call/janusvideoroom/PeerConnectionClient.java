/*
 * Manages the WebRTC peer connections of one video-room session, keyed by BigInteger handle id.
 * There is one publisher connection that sends the local audio and video tracks, and there are
 * subscriber connections that are created when a remote offer arrives. Public calls queue steps on
 * a single-thread executor, and each step looks up the JanusConnection, checks the errors map and
 * then drives its PeerConnection. Each connection's SDPObserver rewrites the codec lines of each
 * SDP it creates, sets that SDP locally, reports it through the events interface, and drains the
 * publisher's queued remote candidates. The constructor queues initialize first, so the factory
 * and rtcConfig exist before any later queued connection setup runs.
 */
package com.norroria.flycall.call.janusvideoroom;

import com.norroria.flycall.call.utils.CallMediaManager;
import com.norroria.flycall.call.utils.SdpHelper;
import com.norroria.flycall.webrtc.CallAudioStatsChecking;
import com.norroria.flycall.webrtc.CallLogger;
import com.norroria.flycall.webrtc.Logger;
import com.norroria.flycall.webrtc.PeerConnectionParameters;
import com.norroria.flycommons.Prefs;

import java.util.concurrent.ConcurrentHashMap;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import org.webrtc.AudioTrack;
import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.IceCandidateErrorEvent;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

/**
 * Peer connection client implementation.
 */
public class PeerConnectionClient {
    /**
     * Keeps one peer connection per handle id: a publisher that sends local audio and video, and
     * subscribers that answer remote offers. Most public methods queue their work on the
     * single-thread executor. A few, such as close, removeVideoTrack,
     * enableStatsEvents and the map accessors, run on the caller's thread;
     * closePeerConnection claims the connection there and queues its dispose.
     */
    private static final String TAG = "PeerConnectionClient";
    public static final String VIDEO_TRACK_TYPE = "video";
    public static final String FALSE_VALUE = "false";
    public static final String VIDEO_CODEC_VP8 = "VP8";
    public static final String VIDEO_CODEC_VP9 = "VP9";
    public static final String VIDEO_CODEC_H264 = "H264";
    public static final String VIDEO_CODEC_H264_BASELINE = "H264 Baseline";
    public static final String VIDEO_CODEC_H264_HIGH = "H264 High";
    /**
     * Supplies the preferred video codec name and the audio start bitrate used when SDP is
     * rewritten.
     */
    private final PeerConnectionParameters parameters;
    /**
     * Receives every outward notification: stats reports, local ICE candidates, local
     * descriptions, remote tracks, ICE state changes, the first error and close.
     */
    private final PeerConnectionEvents events;
    private final List<PeerConnection.IceServer> iceServers;
    /**
     * A java.util.Timer that is shared by every handle's stats polling. Once it is cancelled it
     * rejects any later schedule call with an IllegalStateException.
     */
    private final Timer statsTimer;
    /**
     * Source of the peer connection factory, the local audio and video tracks, the video-enabled
     * state and the ISAC preference.
     */
    private final CallMediaManager mediaManager;
    /**
     * Built on the executor by initialize and shared by every PeerConnection that
     * createPeerConnectionInternal makes.
     */
    public PeerConnection.RTCConfiguration rtcConfig;
    /**
     * Taken from the media manager during initialize. While it is null, createPublisherConnection
     * returns without creating anything.
     */
    private PeerConnectionFactory factory;
    /**
     * Shared by every handle: publisher offers, subscriber answers and bitrate offers all pass
     * this one object. Renegotiation and bitrate changes mutate it in place until
     * createMediaConstraints replaces it.
     */
    private MediaConstraints sdpMediaConstraints;
    /**
     * Makes handleError forward only the first error to events. It is reset only in
     * createPeerConnectionFactory, which runs once from initialize.
     */
    private boolean errorReported;
    /**
     * A single thread runs every queued internal step, so connection setup, SDP handling,
     * candidate queueing and ICE events run one at a time in submission order. Work queued
     * after close is dropped.
     */
    private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1, new ThreadPoolExecutor.DiscardPolicy());
    /**
     * Holds remote candidates for the publisher until its remote SDP is applied. Null means that
     * candidates go straight to the PeerConnection.
     */
    private List pendingRemoteCandidates;
    /**
     * Handle id to JanusConnection. Entries are added in createPeerConnectionInternal and are not
     * removed by this class; disposal only nulls the entry's PeerConnection.
     */
    private final ConcurrentHashMap connections = new ConcurrentHashMap();
    // Last known network state per handle id
    private final ConcurrentHashMap lastNetworkStates = new ConcurrentHashMap();
    private CallAudioStatsChecking.NetworkState networkState = CallAudioStatsChecking.NetworkState.GOOD;
    public MediaConstraints.KeyValuePair offerToReceiveAudioConstrain = new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true");
    /**
     * The offer pair and the stop pair below share the key OfferToReceiveVideo.
     * createOfferInternal swaps these instances so that a renegotiated offer carries only one of
     * them.
     */
    public MediaConstraints.KeyValuePair offerToReceiveVideoConstrain = new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true");
    public MediaConstraints.KeyValuePair stopToReceiveVideoConstrain = new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false");
    public MediaConstraints.KeyValuePair iceRestartConstrain = new MediaConstraints.KeyValuePair("IceRestart", "true");
    /**
     * Set by close and closeOnRejoin and never cleared. Once it is set, handleIceConnectionState
     * drops every ICE state change.
     */
    private boolean closing = false;
    /**
     * Handle ids that have had an SDP or setup error. Most internal steps return early for a
     * handle found here, which stops further work on it.
     */
    private final ConcurrentHashMap errors = new ConcurrentHashMap();
    /**
     * One flag for the client, not for each handle. It is true once a local video track has been
     * added to a peer connection, so addVideoTrackInternal later only restarts the source instead
     * of adding a second sender.
     */
    private boolean videoTrackAdded = false;
    /**
     * Handle id to user JID. It is written and removed only through the public add and remove
     * methods below and read through getReconnectionHandleIdHashMap.
     */
    private final ConcurrentHashMap reconnectionHandleIds = new ConcurrentHashMap();


    /**
     * Peer connection multi connections client constructor.
     * Initialize parameters required for connection.
     */
    public PeerConnectionClient(PeerConnectionParameters peerConnectionParameters, List<PeerConnection.IceServer> iceServerList,
                                PeerConnectionEvents events, CallMediaManager callMediaManager) {
        CallLogger.callTestingLog("PeerConnectionClient init process start", false);
        this.parameters = peerConnectionParameters;
        this.iceServers = iceServerList;
        this.events = events;
        errorReported = false;
        // java.util.Timer starts its own background thread here, and that thread only hops work
        // onto the executor.
        statsTimer = new Timer();
        Logger.v(TAG, " #avcall  Preferred video codec: " + SdpHelper.getSdpVideoCodecName(parameters));
        mediaManager = callMediaManager;
        // Queued before anything else, so a createPeerConnection call made right after
        // construction still runs after the factory and rtcConfig are set.
        executor.execute(this::initialize);
    }

    /**
     * Logs on the caller's thread, often a WebRTC callback thread, then queues handleError so that
     * errorReported and the errors map change on the executor in order with the other steps.
     */
    private void reportError(String errorMessage, BigInteger handleId) {
        CallLogger.callTestingLog(" PeerConnection error: " + errorMessage + " handleID : " + handleId, true);
        Logger.e(TAG, " #avcall  PeerConnection error: " + errorMessage + " handleID : " + handleId);
        CallLogger.callLog(TAG, " #callflow  reportError: " + errorMessage + " +connection.handleId: ", false);
        executor.execute(() -> handleError(errorMessage, handleId));
    }

    /**
     * Runs on the caller's thread. The compareAndSet on the connection's disposed flag lets
     * exactly one of this method and closePeerConnection dispose each PeerConnection. Nulling the
     * reference afterwards makes queued steps for that handle see a disposed connection.
     */
    private void disposeConnections() {
        for (JanusConnection connection : (Iterable<JanusConnection>) connections.values()) {
            if (connection.getPeerConnection() != null && connection.isConnectionDisposed().compareAndSet(false, true)) {
                connection.getPeerConnection().dispose();
                connection.setPeerConnection(null);
            }
        }
    }

    /**
     * Replaces the shared sdpMediaConstraints, which drops any maxBitrate pair or renegotiation
     * swap added earlier. Audio reception is always requested, and video reception only if video
     * is enabled at this moment. For example, an audio-only call yields just
     * OfferToReceiveAudio=true.
     */
    private void createMediaConstraints() {
        MediaConstraints mediaConstraints = new MediaConstraints();
        // Disable audio processing
        if (parameters.isNoAudioProcessing()) {
            Logger.d(TAG, " #avcall  Disabling audio processing");
            mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", FALSE_VALUE));
            mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", FALSE_VALUE));
            mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", FALSE_VALUE));
            mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", FALSE_VALUE));
        }
        sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(offerToReceiveAudioConstrain);
        if (mediaManager.isVideoCallEnabled()) {
            sdpMediaConstraints.mandatory.add(offerToReceiveVideoConstrain);
        }
    }

    private PeerConnection createPeerConnectionInternal(BigInteger handleId, boolean isPublisher) {
        Logger.d(TAG, " #avcall  createPeerConnection handleId :" + handleId + "isPublisher: " + isPublisher);
        PeerConnection.Observer pcObserver = new PeerConnectionObserver();
        SDPObserver sdpObserver = new SDPObserver();
        // Every connection, publisher or subscriber, uses the same rtcConfig built in
        // createRtcConfiguration.
        PeerConnection peerConnection = factory.createPeerConnection(rtcConfig, pcObserver);
        JanusConnection connection = new JanusConnection();
        connection.setHandleId(handleId);
        connection.setSdpObserver(sdpObserver);
        // Must come before the observer wiring below, because SDPObserver.setConnection copies
        // this reference once and its SDP steps return early when the copy is null.
        connection.setPeerConnection(peerConnection);
        connection.setPublisher(isPublisher);
        // A second call for the same handle id replaces the earlier map entry.
        connections.put(handleId, connection);
        ((PeerConnectionObserver) pcObserver).connection = connection;
        ((SDPObserver) sdpObserver).setConnection(connection);
        Logger.d(TAG, " #avcall   Peer connection created.");
        // Every new handle starts with a GOOD network state.
        lastNetworkStates.put(handleId, CallAudioStatsChecking.NetworkState.GOOD);
        return peerConnection;
    }

    /**
     * Publisher setup runs on the executor after createMediaConstraints. It creates the connection
     * and attaches the local tracks under one stream label.
     */
    private void createPublisherConnection(BigInteger handleId) {
        if (factory == null || errors.containsKey(handleId)) {
            Logger.e(TAG, " #avcall  Peer connection factory is not created");
            return;
        }
        // A fresh empty queue per publisher setup. Remote candidates that arrive before the remote
        // answer is applied wait here until handleSetSuccess drains them.
        pendingRemoteCandidates = new ArrayList<IceCandidate>();
        PeerConnection peerConnection = createPeerConnectionInternal(handleId, true);
        List<String> mediaStreamLabels = Collections.singletonList("ARDAMS");
        // Video is added before audio when video is enabled. A failure while adding a track is
        // only logged here, so it never reaches setupPeerConnection's error report and the
        // connection stays registered.
        try {
            if (mediaManager.isVideoCallEnabled()) {
                peerConnection.addTrack(mediaManager.startAndGetLocalVideoTrack(), mediaStreamLabels);
                videoTrackAdded = true;
            }
            peerConnection.addTrack(mediaManager.getAudioTrack(), mediaStreamLabels);
        } catch (Exception exception) {
            CallLogger.callLog(TAG, "Exception while createPeerConnectionInternal!!", false);
            exception.printStackTrace();
        }
    }

    /**
     * Unified Plan semantics pair with addTrack and onAddTrack. Continual gathering keeps
     * producing local candidates after the first round, and these reach onIceCandidate. The ALL
     * transport type allows host, reflexive and relay candidates.
     */
    private void createRtcConfiguration() {
        rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.BALANCED;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;
    }

    /**
     * Applies every queued publisher candidate in arrival order, then nulls the queue so that
     * later candidates are applied at once by addIceCandidateInternal. It expects the handle to be
     * in the map.
     */
    private void addPendingIceCandidates(BigInteger handleId) {
        JanusConnection connection = (JanusConnection) this.connections.get(handleId);
        PeerConnection peerConnection = connection.getPeerConnection();
        if (pendingRemoteCandidates != null && connection.isPublisher()) {
            Logger.d(TAG, " #avcall  Add " + pendingRemoteCandidates.size() + " remote candidates");
            for (java.util.Iterator iterator = this.pendingRemoteCandidates.iterator(); iterator.hasNext(); ) {
                IceCandidate candidate = (IceCandidate) iterator.next();
                peerConnection.addIceCandidate(candidate);
            }
            pendingRemoteCandidates = null;
        }
    }

    /**
     * Runs on the executor from the stats timer. Missing or disposed connections are skipped. The
     * report reaches events, tagged with the handle id, whenever WebRTC invokes the callback, and
     * an exception thrown by getStats is only logged.
     */
    private void collectStats(BigInteger handleId) {
        JanusConnection connection = (JanusConnection) connections.get(handleId);
        if (connection == null) {
            return;
        }
        if (connection.getPeerConnection() == null) {
            return;
        }
        PeerConnection peerConnection = connection.getPeerConnection();
        try {
            peerConnection.getStats((RTCStatsCollectorCallback) new RTCStatsCollectorCallback() {

                public final void onStatsDelivered(RTCStatsReport report) {
                    PeerConnectionClient.this.events.onPeerConnectionStatsReady(report, handleId);
                }
            });
        } catch (Exception e) {
            CallLogger.callTestingLog("#getstats() exception: " + e, true);
        }
    }

    /**
     * Clears errorReported so that the first error after initialization is reported.
     */
    private void createPeerConnectionFactory() {
        errorReported = false;
        factory = mediaManager.getPeerConnectionFactory();
        Logger.d(TAG, " #avcall  Peer connection factory created.");
    }

    /**
     * Returns silently when the handle is unknown, already disposed or marked in errors.
     */
    private void addIceCandidateInternal(BigInteger handleId, IceCandidate candidate) {
        JanusConnection connection = (JanusConnection) this.connections.get(handleId);
        PeerConnection peerConnection = connection == null ? null : connection.getPeerConnection();
        if (peerConnection == null || errors.containsKey(handleId)) {
            return;
        }
        // While the list exists, publisher remote candidates are queued instead of applied. The
        // queue holds no handle id, so only the publisher queues into it and drains it.
        if (this.pendingRemoteCandidates != null && connection.isPublisher()) {
            Logger.d(TAG, " #avcall  addRemoteIceCandidate handleId: " + handleId);
            pendingRemoteCandidates.add(candidate);
            return;
        }
        peerConnection.addIceCandidate(candidate);
    }


    /**
     * Handles three cases. With a disposed connection, only local video is started. With a track
     * already added, the source is re-enabled, because the existing sender still carries it.
     * Otherwise the track is added, reported through onLocalVideoTrack, and a renegotiation offer
     * is queued. That offer runs after this step because both steps share the executor.
     */
    private void addVideoTrackInternal(BigInteger handleId) {
        JanusConnection connection = (JanusConnection) this.connections.get(handleId);
        PeerConnection peerConnection = connection.getPeerConnection();
        if (peerConnection == null) {
            mediaManager.setVideoEnabled(true);
            mediaManager.startVideoSource();
            mediaManager.startAndGetLocalVideoTrack();
        } else if (videoTrackAdded) {
            mediaManager.setVideoEnabled(true);
            mediaManager.startVideoSource();
        } else {
            videoTrackAdded = true;
            Logger.i(TAG, " #avcall  #callswitch  #joinCall  #calldebug  addVideoTrack in peerConnection");
            mediaManager.setVideoEnabled(true);
            mediaManager.startVideoSource();
            VideoTrack videoTrack = mediaManager.startAndGetLocalVideoTrack();
            CallLogger.callTestingLog("SDK------addVideoTrack onLocalVideoTrack called handleId : " + handleId + "videoTrack: " + videoTrack, false);
            events.onLocalVideoTrack(videoTrack);
            peerConnection.addTrack(videoTrack, Collections.singletonList("ARDAMS"));
            Logger.i(TAG, " #avcall  #callswitch  #joinCall  #calldebug  sending createOffer for video track");
            createOffer(handleId, true);
        }
    }

    /**
     * Returns silently for an unknown, disposed or errored handle. The offer is created with the
     * shared constraints, and SDPObserver.onCreateSuccess receives the result.
     */
    private void createOfferInternal(BigInteger handleId, boolean isRenegotiate) {
        JanusConnection connection = (JanusConnection) this.connections.get(handleId);
        PeerConnection peerConnection = connection == null ? null : connection.getPeerConnection();
        if (peerConnection == null || errors.containsKey(handleId)) {
            return;
        }
        Logger.d(TAG, " #avcall  #joinCall  PC Create OFFER: " + peerConnection + " " + isRenegotiate);
        if (isRenegotiate) {
            // A renegotiation clears the stored local SDP first; otherwise onCreateSuccess would
            // treat the new offer as a duplicate and report "Multiple SDP create."
            connection.getSdpObserver().clearLocalSdp();
            // Worked example: with video enabled, [audio, offerVideo] becomes [audio, offerVideo]
            // again, and any stopVideo pair is removed. With video off, the same list becomes
            // [audio, stopVideo].
            if (mediaManager.isVideoCallEnabled()) {
                Logger.d(TAG, " #avcall  #joinCall  sdpMediaConstraints offerToReceiveVideoConstrain ");
                sdpMediaConstraints.mandatory.remove(offerToReceiveVideoConstrain);
                sdpMediaConstraints.mandatory.add(offerToReceiveVideoConstrain);
                sdpMediaConstraints.mandatory.remove(stopToReceiveVideoConstrain);
            } else {
                sdpMediaConstraints.mandatory.remove(offerToReceiveVideoConstrain);
                sdpMediaConstraints.mandatory.remove(stopToReceiveVideoConstrain);
                sdpMediaConstraints.mandatory.add(stopToReceiveVideoConstrain);
            }
            CallLogger.callTestingLog("createOffer SEND SUCCESS handleId: " + handleId + "isRenegotiation: " + isRenegotiate, false);
            peerConnection.createOffer(connection.getSdpObserver(), sdpMediaConstraints);
        } else {
            CallLogger.callTestingLog("createOffer SEND SUCCESS handleId: " + handleId + "isRenegotiation: " + isRenegotiate, false);
            peerConnection.createOffer(connection.getSdpObserver(), sdpMediaConstraints);
        }

    }

    /**
     * Builds the constraints before the connection because the publisher's first offer uses them.
     * An exception is reported and rethrown; since ScheduledThreadPoolExecutor captures it in the
     * task's future, the executor thread keeps running.
     */
    private void setupPeerConnection(BigInteger handleId) {
        try {
            this.createMediaConstraints();
            this.createPublisherConnection(handleId);
        } catch (Exception e) {
            this.reportError("Failed to create peer connection: " + e.getMessage(), handleId);
            CallLogger.callLog(TAG, " #callflow  Failed to create peer connection: " + e.getMessage(), false);
            throw e;
        }
    }

    /**
     * The first executor task, queued by the constructor.
     */
    private void initialize() {
        this.createPeerConnectionFactory();
        createRtcConfiguration();
    }

    /**
     * The first offer for a handle creates a subscriber connection. A later offer reuses it and
     * clears its stored answer so that the new answer is accepted. A disposed connection ends the
     * step. createAnswer is issued right after setRemoteDescription without waiting for its
     * success callback.
     */
    private void processRemoteJsepForSubscriber(BigInteger handleId, SessionDescription sessionDescription) {
        PeerConnection peerConnection;
        SDPObserver sdpObserver;
        if ((JanusConnection) this.connections.get(handleId) == null) {
            CallLogger.callTestingLog("SDK------#processSubscriberHandleRemoteJsep CREATE PEER CONNECTION: " + handleId, false);
            peerConnection = createPeerConnectionInternal(handleId, false);
        } else {
            CallLogger.callTestingLog("SDK------#processSubscriberHandleRemoteJsep GET PEER CONNECTION: " + handleId, false);
            JanusConnection connection = (JanusConnection) this.connections.get(handleId);
            connection.getSdpObserver().clearLocalSdp();
            peerConnection = connection.getPeerConnection();
        }
        sdpObserver = ((JanusConnection) this.connections.get(handleId)).getSdpObserver();
        if (peerConnection == null) {
            CallLogger.callTestingLog("SDK------#processSubscriberHandleRemoteJsep PeerConnection NULL RETURN.. " + handleId, true);
            return;
        }
        ((SDPObserver) sdpObserver).setRemoteSdpSet(true);
        peerConnection.setRemoteDescription(sdpObserver, sessionDescription);
        Logger.d(TAG, " #avcall  #joinCall  PC create ANSWER : " + peerConnection);
        CallLogger.callLog(TAG, "processSubscriberHandleRemoteJsep createAnswer", false);
        peerConnection.createAnswer(sdpObserver, sdpMediaConstraints);
        CallLogger.callTestingLog("SDK------#processSubscriberHandleRemoteJsep createAnswer Successfuly sent handleId: " + handleId, false);
    }

    /**
     * Returns silently for a disposed or errored handle.
     */
    private void removeIceCandidatesInternal(BigInteger handleId, IceCandidate[] candidates) {
        JanusConnection connection = (JanusConnection) this.connections.get(handleId);
        PeerConnection peerConnection = connection.getPeerConnection();
        if (peerConnection == null || errors.containsKey(handleId)) {
            return;
        }
        // Drain the queued remote candidates if there is any so that
        // they are processed in the proper order.
        addPendingIceCandidates(handleId);
        peerConnection.removeIceCandidates(candidates);
    }

    /**
     * Only the first error, across all handles, reaches onPeerConnectionError, but every error
     * marks its own handle. For example, if two handles fail, one event fires and both handles
     * stop.
     */
    private void handleError(String errorMessage, BigInteger handleId) {
        if (!this.errorReported) {
            events.onPeerConnectionError(errorMessage);
            errorReported = true;
        }
        errors.put(handleId, true);

    }

    /**
     * Applies the publisher's remote answer. The SDP is rewritten first: ISAC is preferred if
     * requested, the configured video codec is preferred when video is on, and an opus start
     * bitrate is set when it is above zero. A bitrate of 0 leaves the opus lines untouched.
     */
    private void setRemoteDescriptionInternal(BigInteger handleId, SessionDescription sessionDescription) {
        JanusConnection connection = (JanusConnection) this.connections.get(handleId);
        PeerConnection peerConnection = connection.getPeerConnection();
        SDPObserver sdpObserver = ((JanusConnection) this.connections.get(handleId)).getSdpObserver();
        if (peerConnection == null || errors.containsKey(handleId)) {
            return;
        }
        String sdpDescription = sessionDescription.description;
        if (mediaManager.getPreferIsac()) {
            sdpDescription = SdpHelper.preferCodec(sdpDescription, "ISAC", true);
        }
        if (mediaManager.isVideoCallEnabled()) {
            sdpDescription = SdpHelper.preferCodec(sdpDescription, SdpHelper.getSdpVideoCodecName(parameters), false);
        }
        if (parameters.getAudioStartBitrate() > 0) {
            sdpDescription = SdpHelper.setStartBitrate("opus", false, sdpDescription, parameters.getAudioStartBitrate());
        }
        Logger.d(TAG, " #avcall  Set remote SDP : " + peerConnection);
        // Set before the call so that the success callback is read as the remote set, which drains
        // the queued publisher candidates.
        sdpObserver.setRemoteSdpSet(true);
        SessionDescription sdpRemote = new SessionDescription(sessionDescription.type, sdpDescription);
        peerConnection.setRemoteDescription(sdpObserver, sdpRemote);
        CallLogger.callTestingLog("Publisher setRemoteDescription Success to PeerConnection", false);
    }

    /**
     * A repeated handle id overwrites the stored JID.
     */
    public void addHandleIdToReconnectionMap(BigInteger reConnectedHandleId, String reconnectionUserJid) {
        CallLogger.callLog(TAG, " #callflow  addHandleIdToReconnectionMap reConnectedHandleId: " + reConnectedHandleId + " reconnectionUserJid: " + reconnectionUserJid, false);
        reconnectionHandleIds.put(reConnectedHandleId, reconnectionUserJid);
    }

    /**
     * Queued so that it runs after any connection setup or remote SDP step already queued for the
     * handle.
     */
    public void addRemoteIceCandidate(IceCandidate localIceCandidate, final BigInteger remoteHandleId) {
        executor.execute(() -> addIceCandidateInternal(remoteHandleId, localIceCandidate));
    }

    public void addVideoTrack(BigInteger handlerId) {
        Logger.i(TAG, " #avcall  #callswitch  #joinCall  addVideoTrack for handle Id: " + handlerId);
        Logger.i(TAG, " #avcall  #callswitch  #joinCall  #calldebug  addVideoTrack for handle Id: " + handlerId + "isAddVideoTrackCalled: " + videoTrackAdded);
        CallLogger.callTestingLog("SDK------addVideoTrack called handleId : " + handlerId, false);
        // The videoTrackAdded value logged above is read on the caller's thread; the decision made
        // from it happens later on the executor.
        executor.execute(() -> addVideoTrackInternal(handlerId));
    }


    /**
     * Runs on the caller's thread: it stops stats, disposes every connection, notifies events and
     * then shuts the executor down. Steps queued earlier still run and find null peer connections,
     * and new submissions are discarded.
     */
    public void close() {
        closing = true;
        Logger.d(TAG, " #avcall   Closing peer connection due to close");
        statsTimer.cancel();
        disposeConnections();
        CallLogger.callLog(TAG, " #callflow  Closing peer connection done.", false);
        CallLogger.callTestingLog("Closing peer connection Done.", false);
        events.onPeerConnectionClosed();
        executor.shutdown();
    }

    /**
     * Unlike close, this leaves the executor running and sends no closed event, so new connections
     * can still be queued.
     */
    public void closeOnRejoin() {
        closing = true;
        Logger.d(TAG, " #avcall   Closing old peer connections due to rejoin");
        CallLogger.callLog(TAG, " #callflow  Closing old peer connections due to rejoin", false);
        statsTimer.cancel();
        disposeConnections();
        Logger.d(TAG, " #avcall  Closing old peer connections done due to rejoin");
    }

    public boolean closePeerConnection(BigInteger handleId) {
        // Returns at once, true only for the call that claimed the connection; an unknown or
        // already disposed handle gives false. The entry stays in the map with a null peer
        // connection, and the dispose is queued on the executor, after the work that still uses it.
        Logger.i(TAG, " #avcall  closePeerConnection for handle Id: " + handleId);
        JanusConnection connection = (JanusConnection) this.connections.get(handleId);
        if (connection == null) {
            return false;
        }
        // This compareAndSet uses the same disposed flag as disposeConnections, so close and this
        // method never dispose the same PeerConnection twice.
        if (connection.getPeerConnection() != null && connection.isConnectionDisposed().compareAndSet(false, true)) {
            PeerConnection peerConnection = connection.getPeerConnection();
            connection.setPeerConnection(null);
            executor.execute(peerConnection::dispose);
            return true;
        }
        return false;
    }

    /**
     * Entry point for first offers and renegotiations; the work runs in createOfferInternal on the
     * executor.
     */
    public void createOffer(BigInteger handltId, boolean isRenegotiate) {
        CallLogger.callTestingLog("createOffer CALLED..handleId: " + handltId + "isRenegotiation: " + isRenegotiate, false);
        executor.execute(() -> createOfferInternal(handltId, isRenegotiate));
    }

    /**
     * Queued on the executor. Any exception, including one from an
     * unknown handle id, is caught and only logged. For example, NORMAL adds maxBitrate "1200000".
     */
    public void createOfferCallAudioStats(BigInteger handleId, CallAudioStatsChecking.NetworkState networkState) {
        executor.execute(() -> {
        try {
            CallLogger.callTestingLog("callAudioStatsChecking---> createOfferCallAudioStats called handleId: " + handleId + "networkState: " + networkState, false);
            JanusConnection connection = (JanusConnection) this.connections.get(handleId);
            PeerConnection peerConnection = connection.getPeerConnection();

            if (peerConnection != null) {
                // Clearing the stored local SDP lets this offer pass the duplicate check in
                // onCreateSuccess.
                connection.getSdpObserver().clearLocalSdp();
                // Each call replaces the maxBitrate pair in the shared constraints. Every later
                // offer on any handle also sends that pair, until createMediaConstraints rebuilds
                // the constraints.
                for (java.util.Iterator<MediaConstraints.KeyValuePair> iterator = sdpMediaConstraints.mandatory.iterator(); iterator.hasNext(); ) {
                    if ("maxBitrate".equals(iterator.next().getKey())) {
                        iterator.remove();
                    }
                }
                // Each of the three cases adds the value returned by getBitrateFromNetworkState. A
                // state outside these cases adds no maxBitrate pair.
                switch (networkState) {
                    case POOR:
                        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxBitrate", String.valueOf(getBitrateFromNetworkState(networkState))));
                        break;
                    case NORMAL:
                        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxBitrate", String.valueOf(getBitrateFromNetworkState(networkState))));
                        break;
                    case GOOD:
                        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxBitrate", String.valueOf(getBitrateFromNetworkState(networkState))));
                        break;
                }
                peerConnection.createOffer(connection.getSdpObserver(), sdpMediaConstraints);
                CallLogger.callTestingLog(("callAudioStatsChecking---> create AudioStats Offer SEND SUCCESS handleId: " + handleId), false);
            }
        } catch (Exception exception) {
            CallLogger.callTestingLog("callAudioStatsChecking---> #audio #stats #exception " + exception, true);
        }
        });

    }

    /**
     * parameters is final and is set only in the constructor, so this check fails only when the
     * client was built with null parameters. Setup is queued behind initialize.
     */
    public void createPeerConnection(final BigInteger handleId) {
        CallLogger.callTestingLog(" createPeerConnection Received:" + handleId, false);
        if (parameters == null) {
            Logger.e(TAG, " #avcall  Creating peer connection without initializing factory.");
            CallLogger.callTestingLog(" createPeerConnection peerConnectionParameters NULL SO RETURN:" + handleId, true);
            return;
        }
        executor.execute(() -> setupPeerConnection(handleId));
    }

    /**
     * Each enable call adds another task to the one shared timer. Polling starts at once and
     * repeats with a fixed delay of periodMs, and each tick hops onto the executor. For example,
     * periodMs 1000 collects at once and then about every second. A periodMs of zero or less makes
     * schedule throw an IllegalArgumentException, which is only logged. Disabling cancels polling
     * for every handle.
     */
    public void enableStatsEvents(boolean enable, final int periodMs, BigInteger handleId) {
        if (enable) {
            try {
                statsTimer.schedule(new TimerTask() {

                    private void collect(BigInteger handleId) {
                        collectStats(handleId);
                    }

                    public final void run() {
                        executor.execute(() -> collect(handleId));
                    }
                }, 0, (long) periodMs);
            } catch (Exception e) {
                Logger.e(TAG, " #avcall  Can not schedule statistics timer:" + e);
            }
        } else {
            statsTimer.cancel();
        }
    }

    /**
     * POOR and any other unmatched state fall to the default. For example, NORMAL gives 1200000,
     * and createOfferCallAudioStats turns that into the string "1200000".
     */
    public int getBitrateFromNetworkState(CallAudioStatsChecking.NetworkState networkState) {
        switch (networkState) {
            case NORMAL:
                // 1.2 Mb/s
                return 1200000;
            case GOOD:
                // 1.8 Mb/s
                return 1800000;
            default:
                // 800 kb/s
                return 800000;
        }
    }

    /**
     * The getters below return the live maps, not copies, so changes made through them alter this
     * client's state. Removing a handle from errors, for instance, lets its steps run again.
     */
    public ConcurrentHashMap<BigInteger, Boolean> getErrorHashMap() {
        return errors;
    }

    public ConcurrentMap<BigInteger, CallAudioStatsChecking.NetworkState> getLastNetworkStateMap() {
        return lastNetworkStates;
    }

    public ConcurrentMap<BigInteger, JanusConnection> getPeerConnectionMap() {
        return connections;
    }

    public ConcurrentMap<BigInteger, String> getReconnectionHandleIdHashMap() {
        return reconnectionHandleIds;
    }

    /**
     * Queued; for a new handle the subscriber connection is created on the executor when this
     * runs.
     */
    public void processSubscriberHandleRemoteJsep(BigInteger remoteHandleId, SessionDescription sdp) {
        CallLogger.callTestingLog("SDK------processSubscriberHandleRemoteJsep called handleId " + remoteHandleId, false);
        executor.execute(() -> processRemoteJsepForSubscriber(remoteHandleId, sdp));
    }

    /**
     * Removing an absent handle id leaves the map unchanged.
     */
    public void removeHandleIdFromReconnectionMap(BigInteger reConnectedHandleId) {
        CallLogger.callLog(TAG, " #callflow  removeHandleIdFromReconnectionMap reConnectedHandleId: " + reConnectedHandleId, false);
        CallLogger.callTestingLog("removeHandleIdFromReconnectionMap reConnectedHandleId: " + reConnectedHandleId, false);
        reconnectionHandleIds.remove(reConnectedHandleId);
    }

    public void removeRemoteIceCandidates(IceCandidate[] candidates, final BigInteger remoteHandleId) {
        executor.execute(() -> removeIceCandidatesInternal(remoteHandleId, candidates));
    }

    /**
     * Runs on the caller's thread and only stops local video. The sender stays attached and
     * videoTrackAdded stays true, so a later addVideoTrack restarts the source without
     * renegotiating.
     */
    public void removeVideoTrack(BigInteger handleId) {
        Logger.i(TAG, " #avcall  #callswitch  removeVideoTrack for handle Id: " + handleId);
        mediaManager.setVideoEnabled(false);
        mediaManager.stopVideoSource();
    }

    /**
     * Used for the publisher's remote answer; it is rewritten and applied in
     * setRemoteDescriptionInternal.
     */
    public void setRemoteDescription(BigInteger remoteHandleId, SessionDescription sdp) {
        CallLogger.callTestingLog("Publisher setRemoteDescription Called", false);
        executor.execute(() -> setRemoteDescriptionInternal(remoteHandleId, sdp));
    }

    /**
     * One observer per connection. Its connection field is assigned right after the connection is
     * registered. The candidate, candidate-removal, ICE state and remove-stream callbacks hop onto
     * the executor, while onAddTrack and the logging callbacks run on the calling thread.
     */
    public final class PeerConnectionObserver implements PeerConnection.Observer {
        public JanusConnection connection;

        private void notifyIceCandidate(IceCandidate candidate) {
            PeerConnectionClient.this.events.onIceCandidate(candidate, connection.getHandleId());
        }

        private void logRemoveStream(MediaStream stream) {
            Logger.d(TAG, " #avcall  onRemoveStream " + stream.toString());
            Logger.d(TAG, " #JanusDebugSocket  ICE_CHECKING onRemoveStream:  +connection.handleId: " + connection.handleId);
        }

        /**
         * Stores each state on the connection. Only CONNECTED, DISCONNECTED, FAILED and CLOSED
         * reach events; other states such as CHECKING or COMPLETED are only recorded.
         */
        private void handleIceConnectionState(PeerConnection.IceConnectionState iceConnectionState) {
            CallLogger.callTestingLog("IceConnectionState: " + iceConnectionState + " +connection.handleId: " + connection.handleId, false);
            CallLogger.callLog(TAG, " #callflow  IceConnectionState: " + iceConnectionState + " +connection.handleId: " + connection.handleId, false);
            Logger.d(TAG, " #avcall  #reconnection  IceConnectionState: " + iceConnectionState + " PCObserver: " + this);
            if (closing) {
                Logger.i(TAG, " #avcall  #reconnection  skip IceConnectionState: " + iceConnectionState);
                return;
            }
            Logger.d(TAG, " #JanusDebugSocket  ICE_CHECKING IceConnectionState: " + iceConnectionState + " +connection.handleId: " + connection.handleId);
            if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
                connection.setCurrentIceConnectionState(PeerConnection.IceConnectionState.CONNECTED);
                events.onIceConnected(connection);

            } else if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                connection.setCurrentIceConnectionState(PeerConnection.IceConnectionState.DISCONNECTED);
                events.onIceDisconnected(connection);
            } else if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                connection.setCurrentIceConnectionState(PeerConnection.IceConnectionState.FAILED);
                events.onIceFailed(connection);
                // The user JID is read only for the log line below.
                String userID = Prefs.getUserJID();
                CallLogger.callLog(TAG, " #callflow  IceConnectionState:-- " + iceConnectionState + "-------HandleID----" + connection.handleId + "----Current UserId---" + userID, true);
            } else if (iceConnectionState == PeerConnection.IceConnectionState.CLOSED) {
                connection.setCurrentIceConnectionState(PeerConnection.IceConnectionState.CLOSED);
                events.onIceClosed(connection);
            } else {
                CallLogger.callLog(TAG, " #callflow  IceConnectionState:-- " + iceConnectionState + "-------HandleID----" + connection.handleId, false);
                connection.setCurrentIceConnectionState(iceConnectionState);
            }
        }

        private void notifyIceCandidatesRemoved(IceCandidate[] candidates) {
            events.onIceCandidatesRemoved(candidates);
        }

        public final void onAddStream(MediaStream stream) {
            Logger.d(TAG, " #avcall  onAddStream: " + stream.toString());
            Logger.d(TAG, " #JanusDebugSocket  ICE_CHECKING onAddStream:  +connection.handleId: " + connection.handleId);
        }

        /**
         * Runs on the WebRTC callback thread, not the executor. Remote video or audio tracks are
         * enabled and passed to events together with their connection, and tracks of any other
         * kind are ignored.
         */
        public final void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
            CallLogger.callTestingLog("SDK------onAddTrack received", false);
            Logger.d(TAG, " #avcall  onAddTrack");
            MediaStreamTrack track = receiver.track();
            Logger.v(PeerConnectionClient.TAG, " #avcall  #calldebug  onAddTrack kind: " + track.kind() + " state: " + track.state() + " enabled: " + track.enabled());
            if (track instanceof VideoTrack) {
                VideoTrack videoTrack = (VideoTrack) track;
                videoTrack.setEnabled(true);
                Logger.d(TAG, " #JanusDebugSocket  onRemoteVideoTrackAdded handleId:" + connection.handleId);
                events.onRemoteVideoTrackAdded(connection, videoTrack);
            } else if (track instanceof AudioTrack) {
                AudioTrack audioTrack = (AudioTrack) track;
                audioTrack.setEnabled(true);
                Logger.d(TAG, " #JanusDebugSocket  onRemoteAudioTrackAdded handleId:" + connection.handleId);
                events.onRemoteAudioTrackAdded(connection, audioTrack);
            }
        }

        /**
         * The overrides that only call super keep the interface's default behaviour.
         */
        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState peerConnectionState) {
            PeerConnection.Observer.super.onConnectionChange(peerConnectionState);
        }

        public final void onDataChannel(DataChannel dataChannel) {
            Logger.d(TAG, " #avcall  New Data channel " + dataChannel.label());
        }

        /**
         * Queued so that events receive local candidates, tagged with this handle id, in order
         * with the other executor work. With continual gathering this can keep firing after the
         * connection is established.
         */
        public final void onIceCandidate(final IceCandidate candidate) {
            executor.execute(() -> notifyIceCandidate(candidate));
        }

        @Override
        public void onIceCandidateError(IceCandidateErrorEvent iceCandidateErrorEvent) {
            PeerConnection.Observer.super.onIceCandidateError(iceCandidateErrorEvent);
        }

        public final void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            executor.execute(() -> notifyIceCandidatesRemoved(candidates));
        }

        public final void onIceConnectionChange(final PeerConnection.IceConnectionState iceConnectionState) {
            executor.execute(() -> handleIceConnectionState(iceConnectionState));
        }

        public final void onIceConnectionReceivingChange(boolean receiving) {
            Logger.d(TAG, " #avcall  IceConnectionReceiving changed to " + receiving);
        }

        public final void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            Logger.d(TAG, " #avcall  IceGatheringState: " + newState);
            Logger.d(TAG, " #JanusDebugSocket  #JANUS GATHERINHG_STATE:" + newState);
        }

        public final void onRemoveStream(final MediaStream stream) {
            executor.execute(() -> logRemoveStream(stream));
        }

        @Override
        public void onRemoveTrack(RtpReceiver rtpReceiver) {
            PeerConnection.Observer.super.onRemoveTrack(rtpReceiver);
        }

        public final void onRenegotiationNeeded() {
            Logger.d(TAG, " #avcall  onRenegotiationNeeded: " + connection.handleId);
            Logger.d(TAG, " #JanusDebugSocket  ICE_CHECKING onRenegotiationNeeded:  +connection.handleId: " + connection.handleId);
        }

        @Override
        public void onSelectedCandidatePairChanged(CandidatePairChangeEvent candidatePairChangeEvent) {
            PeerConnection.Observer.super.onSelectedCandidatePairChanged(candidatePairChangeEvent);
        }

        public final void onSignalingChange(PeerConnection.SignalingState newState) {
            Logger.d(TAG, " #avcall  SignalingState: " + newState);
            Logger.d(TAG, " #JanusDebugSocket  ICE_CHECKING onSignalingChange: " + newState + " +connection.handleId: " + connection.handleId);
        }

        @Override
        public void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            PeerConnection.Observer.super.onStandardizedIceConnectionChange(iceConnectionState);
        }

        @Override
        public void onTrack(RtpTransceiver rtpTransceiver) {
            PeerConnection.Observer.super.onTrack(rtpTransceiver);
        }
    }

    /**
     * One observer per connection. Because onSetSuccess carries no argument, the localSdpSet and
     * remoteSdpSet flags tell handleSetSuccess which set call has just finished.
     */
    public class SDPObserver implements SdpObserver {

        private PeerConnection peerConnection;
        private JanusConnection connection;
        /**
         * The rewritten SDP created last. While it is non-null, another create result counts as a
         * duplicate until clearLocalSdp runs.
         */
        private SessionDescription localDescription;
        private boolean localSdpSet;
        private boolean remoteSdpSet;

        /**
         * Returns for a disposed or errored handle. The flag is raised before the set call so that
         * the matching success is read as local; the observer passed is this same observer.
         */
        private void sendLocalDescription(SessionDescription sessionDescription) {
            if (peerConnection == null || errors.containsKey(connection.handleId)) {
                return;
            }
            Logger.d(PeerConnectionClient.TAG, " #avcall  Set local SDP from " + sessionDescription.type);
            localSdpSet = true;
            CallLogger.callTestingLog("PeerConnection setLocalDescription() : " + sessionDescription.type, false);
            peerConnection.setLocalDescription(connection.getSdpObserver(), sessionDescription);
        }

        /**
         * A publisher checks the local flag first: an offer's local set reports the description,
         * and the answer's remote set drains queued candidates. A subscriber checks the remote
         * flag first: the offer's remote set is only logged, and the answer's later local set
         * reports the description to events.
         */
        private void handleSetSuccess() {
            if (peerConnection == null || errors.containsKey(connection.handleId)) {
                CallLogger.callTestingLog("SDP onSetSuccess return peerConnection NUll OR isError: " + errors.containsKey(connection.handleId), true);
                return;
            }
            if (connection.isPublisher()) {
                if (localSdpSet) {
                    localSdpSet = false;
                    Logger.d(TAG, " #avcall  Local SDP set successfully");
                    CallLogger.callTestingLog("Publisher Local SDP set successfully handleID: " + connection.handleId, false);
                    PeerConnectionClient.this.events.onLocalDescription(localDescription, connection.handleId);
                } else if (remoteSdpSet) {
                    remoteSdpSet = false;
                    Logger.d(TAG, " #avcall  Remote SDP set successfully");
                    CallLogger.callTestingLog("Publisher Remote SDP set successfully handleID: " + connection.handleId, false);
                    PeerConnectionClient.this.addPendingIceCandidates(connection.getHandleId());
                }
            } else {
                if (remoteSdpSet) {
                    remoteSdpSet = false;
                    Logger.d(TAG, " #avcall  answer Remote SDP set successfully");
                    CallLogger.callTestingLog("Subscriber answer Remote SDP set successfully handleID: " + connection.handleId, false);
                } else if (localSdpSet) {
                    localSdpSet = false;
                    Logger.d(TAG, " #avcall  answer Local SDP set successfully");
                    CallLogger.callTestingLog("Subscriber answer Local SDP set successfully handleID: " + connection.handleId, false);
                    PeerConnectionClient.this.events.onLocalDescription(localDescription, connection.handleId);
                    PeerConnectionClient.this.addPendingIceCandidates(connection.getHandleId());
                }
            }
        }

        /**
         * Has to run before each new create on a handle that already has a description, or
         * onCreateSuccess reports a duplicate.
         */
        public void clearLocalSdp() {
            Logger.i(PeerConnectionClient.TAG, " #avcall clearing Local SDP");
            localDescription = null;
        }

        /**
         * Reporting the error marks this handle, so its later SDP steps return early.
         */
        public void onCreateFailure(String createFailure) {
            CallLogger.callLog(PeerConnectionClient.TAG, " #callflow  createSDP error: handleId: " + connection.handleId, false);
            PeerConnectionClient.this.reportError("createSDP error: " + createFailure + "pc: " + peerConnection, connection.handleId);
        }

        /**
         * Runs on a WebRTC thread. The codec preferences used for remote SDP are applied here too,
         * but no start bitrate. The description is stored before the set is queued, so a second
         * create that arrives meanwhile is already rejected as a duplicate.
         */
        public void onCreateSuccess(SessionDescription sessionDescription) {
            Logger.d(PeerConnectionClient.TAG, " #avcall  SDP onCreateSuccess : " + connection.handleId);
            if (localDescription != null) {
                PeerConnectionClient.this.reportError("Multiple SDP create.", connection.handleId);
                CallLogger.callTestingLog("Multiple SDP create localSdp NULL handleId: " + connection.handleId, true);
                CallLogger.callLog(PeerConnectionClient.TAG, " #callflow  onCreateSuccess Multiple SDP create. handleId: " + connection.handleId, false);
                return;
            }
            String sdpDescription = sessionDescription.description;
            if (PeerConnectionClient.this.mediaManager.getPreferIsac()) {
                sdpDescription = SdpHelper.preferCodec(sdpDescription, "ISAC", true);
            }
            boolean videoEnabled = PeerConnectionClient.this.mediaManager.isVideoCallEnabled();
            if (videoEnabled) {
                sdpDescription = SdpHelper.preferCodec(sdpDescription, SdpHelper.getSdpVideoCodecName(PeerConnectionClient.this.parameters), false);
            }
            SessionDescription newDescription = new SessionDescription(sessionDescription.type, sdpDescription);
            localDescription = newDescription;
            PeerConnectionClient.this.executor.execute(() -> sendLocalDescription(newDescription));
        }

        /**
         * A failed set marks this handle as errored, as a failed create does.
         */
        public void onSetFailure(String setFailure) {
            CallLogger.callLog(PeerConnectionClient.TAG, " #callflow  onSetFailure error: handleId: " + connection.handleId, false);
            PeerConnectionClient.this.reportError("setSDP error: " + setFailure + "pc: " + peerConnection, connection.handleId);
        }

        public void onSetSuccess() {
            CallLogger.callTestingLog("SDP onSetSuccess : " + peerConnection, false);
            Logger.i(PeerConnectionClient.TAG, " #avcall  SDP onSetSuccess : " + peerConnection);
            // Queued so that the flag checks and the candidate drain run on the executor, in order
            // with the other steps.
            executor.execute(() -> handleSetSuccess());
        }

        /**
         * The PeerConnection reference is copied once. Nulling the JanusConnection's field later,
         * as closePeerConnection does, leaves this copy unchanged.
         */
        public void setConnection(JanusConnection connectionId) {
            connection = connectionId;
            peerConnection = connection.getPeerConnection();
        }

        /**
         * Callers set this to true right before setRemoteDescription, and handleSetSuccess clears
         * it.
         */
        public void setRemoteSdpSet(boolean remoteSdpSet) {
            this.remoteSdpSet = remoteSdpSet;
        }
    }

}

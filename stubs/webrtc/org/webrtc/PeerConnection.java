// Stand-in for WebRTC's PeerConnection (the native engine cannot load in a JVM): SDP, host candidates on 127.0.0.1 and states kept in-process.
package org.webrtc;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

public class PeerConnection {
    /**
     * Only these four states exist, so a provisional answer is never represented; WebRTC's enum
     * also has HAVE_LOCAL_PRANSWER and HAVE_REMOTE_PRANSWER.
     */
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    /**
     * Only CONNECTING and CONNECTED are defined and reported; WebRTC's enum also has NEW,
     * DISCONNECTED, FAILED and CLOSED, so onConnectionChange here never signals a drop or a close.
     */
    public enum PeerConnectionState { CONNECTING, CONNECTED }

    public enum BundlePolicy { BALANCED }

    public enum RtcpMuxPolicy { REQUIRE }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { ECDSA }

    public enum SdpSemantics { UNIFIED_PLAN }

    public enum IceTransportsType { ALL }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            return new Builder(Collections.singletonList(url));
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    /**
     * Only tcpCandidatePolicy and continualGatheringPolicy are read, in gather; the other fields,
     * iceServers included, change nothing here, whereas WebRTC uses the servers to gather STUN and
     * TURN candidates.
     */
    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {
        }

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        default void onIceCandidateError(IceCandidateErrorEvent event) {
        }

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        }

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        default void onRemoveTrack(RtpReceiver receiver) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    /** One m-section of a parsed SDP. */
    private static final class Section {
        String kind;
        String proto;
        String mid;
        String direction = "sendrecv";
        String ufrag;
        String setup;
        String streamId;
        int port;
        long ssrc;
        final List<String> payloads = new ArrayList<>();
        final Map<String, String> rtpmaps = new LinkedHashMap<>();
        final Map<String, String> fmtps = new LinkedHashMap<>();
        final List<String> candidates = new ArrayList<>();
    }

    private static volatile Thread signalingThread;
    private static final ExecutorService SIGNALING = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "signaling_thread");
        thread.setDaemon(true);
        signalingThread = thread;
        return thread;
    });
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ICE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private final RTCConfiguration config;
    private final Observer observer;
    private final List<String[]> audioCodecs;
    private final List<String[]> videoCodecs;
    private final String fingerprint = fingerprint();
    private final String cname = random(16);
    private final long sessionId = RANDOM.nextLong() & Long.MAX_VALUE;
    private int sessionVersion = 1;
    private int nextMid;
    private String iceUfrag = random(4);
    private String icePwd = random(24);
    private String gatheredUfrag;
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private final List<IceCandidate> localCandidates = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final List<DatagramSocket> sockets = new ArrayList<>();
    private IceCandidate[] selectedPair;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private List<Section> remoteSections;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;

    PeerConnection(RTCConfiguration config, Observer observer, List<String[]> audioCodecs, List<String[]> videoCodecs) {
        this.config = config;
        this.observer = observer;
        this.audioCodecs = audioCodecs;
        this.videoCodecs = videoCodecs;
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (track == null || streamIds == null) {
            throw new NullPointerException("No MediaStreamTrack specified in addTrack.");
        }
        return call(() -> {
            if (signalingState == SignalingState.CLOSED) {
                throw new IllegalStateException("C++ addTrack failed.");
            }
            RtpTransceiver transceiver = null;
            for (RtpTransceiver t : transceivers) {
                if (t.kind.equals(track.kind()) && t.sender.track == null) {
                    transceiver = t;
                    break;
                }
            }
            if (transceiver == null) {
                transceiver = new RtpTransceiver(track.kind(), "sendrecv");
                transceivers.add(transceiver);
            } else {
                transceiver.direction = has(transceiver.direction, "recv") ? "sendrecv" : "sendonly";
            }
            transceiver.sender.track = track;
            transceiver.sender.streamIds = streamIds;
            observer.onRenegotiationNeeded();
            return transceiver.sender;
        });
    }

    public List<RtpSender> getSenders() {
        return call(() -> {
            List<RtpSender> senders = new ArrayList<>();
            for (RtpTransceiver t : transceivers) {
                senders.add(t.sender);
            }
            return senders;
        });
    }

    public List<RtpTransceiver> getTransceivers() {
        return call(() -> new ArrayList<>(transceivers));
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SIGNALING.execute(() -> {
            if (signalingState == SignalingState.CLOSED) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                return;
            }
            offerToReceive("audio", constraint(constraints, "OfferToReceiveAudio"));
            offerToReceive("video", constraint(constraints, "OfferToReceiveVideo"));
            if ("true".equals(constraint(constraints, "IceRestart"))) {
                iceUfrag = random(4);
                icePwd = random(24);
            }
            for (RtpTransceiver t : transceivers) {
                while (t.mid == null) {
                    String mid = String.valueOf(nextMid++);
                    t.mid = find(mid) == null ? mid : null;
                }
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe(null)));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SIGNALING.execute(() -> {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer called in wrong state: " + signalingState);
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe(remoteSections)));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SIGNALING.execute(() -> {
            List<Section> sections = parse(sdp.description);
            String error = sections == null ? "Failed to parse SessionDescription." : checkState(sdp.type, true);
            if (error != null) {
                sdpObserver.onSetFailure("SetLocalDescription failed: " + error);
                return;
            }
            localDescription = sdp;
            if (!sections.isEmpty() && sections.get(0).ufrag != null) {
                iceUfrag = sections.get(0).ufrag;
            }
            changeSignaling(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            if (!iceUfrag.equals(gatheredUfrag)) {
                gather(sections);
            }
            connectIfReady();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SIGNALING.execute(() -> {
            List<Section> sections = parse(sdp.description);
            String error = sections == null ? "Failed to parse SessionDescription." : checkState(sdp.type, false);
            if (error != null) {
                sdpObserver.onSetFailure("SetRemoteDescription failed: " + error);
                return;
            }
            remoteDescription = sdp;
            remoteSections = sections;
            List<RtpTransceiver> added = new ArrayList<>();
            List<RtpTransceiver> removed = new ArrayList<>();
            for (int i = 0; i < sections.size(); i++) {
                Section s = sections.get(i);
                RtpTransceiver t = find(s.mid);
                if (t == null && sdp.type == SessionDescription.Type.OFFER && ("audio".equals(s.kind) || "video".equals(s.kind))) {
                    for (RtpTransceiver u : transceivers) {
                        if (u.mid == null && u.kind.equals(s.kind)) {
                            t = u;
                            break;
                        }
                    }
                    if (t == null) {
                        t = new RtpTransceiver(s.kind, "recvonly");
                        transceivers.add(t);
                    }
                    t.mid = s.mid;
                }
                for (String line : s.candidates) {
                    IceCandidate candidate = new IceCandidate(s.mid, i, line);
                    if (fields(candidate) != null) {
                        remoteCandidates.add(candidate);
                    }
                }
                if (t == null) {
                    continue;
                }
                t.getReceiver().ssrc = s.ssrc;
                boolean sends = s.port != 0 && has(s.direction, "send");
                if (sends != t.receiving) {
                    t.receiving = sends;
                    (sends ? added : removed).add(t);
                }
            }
            changeSignaling(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            for (RtpTransceiver t : added) {
                Section s = remoteSections.get(indexOf(t.mid));
                observer.onTrack(t);
                observer.onAddTrack(t.getReceiver(), s.streamId == null ? new MediaStream[0] : new MediaStream[] {new MediaStream(s.streamId)});
            }
            for (RtpTransceiver t : removed) {
                observer.onRemoveTrack(t.getReceiver());
            }
            sdpObserver.onSetSuccess();
            connectIfReady();
        });
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return call(() -> {
            if (remoteSections == null || signalingState == SignalingState.CLOSED || fields(candidate) == null
                    || indexOf(candidate.sdpMid) < 0 && (candidate.sdpMLineIndex < 0 || candidate.sdpMLineIndex >= remoteSections.size())) {
                return false;
            }
            remoteCandidates.add(candidate);
            connectIfReady();
            return true;
        });
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return call(() -> {
            boolean removed = false;
            for (IceCandidate candidate : candidates) {
                removed |= remoteCandidates.removeIf(c -> c.sdp.equals(candidate.sdp));
            }
            return removed;
        });
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        SIGNALING.execute(() -> {
            Map<String, RTCStats> stats = new LinkedHashMap<>();
            for (RtpTransceiver t : transceivers) {
                if (t.mid != null && t.sender.track != null && has(t.direction, "send")) {
                    // Packet and byte counters are fixed at zero because no media ever flows here;
                    // WebRTC reports live counts.
                    stats.put("OT" + t.mid, stat("outbound-rtp", "ssrc", t.sender.ssrc, "kind", t.kind, "mid", t.mid,
                            "packetsSent", 0L, "bytesSent", 0L));
                }
                if (t.receiving) {
                    stats.put("IT" + t.mid, stat("inbound-rtp", "ssrc", t.getReceiver().ssrc, "kind", t.kind, "mid", t.mid,
                            "trackIdentifier", t.getReceiver().track().id(), "packetsReceived", 0L, "packetsLost", 0, "bytesReceived", 0L));
                }
            }
            if (selectedPair != null) {
                String localId = "I" + fields(selectedPair[0])[0].substring(10);
                String remoteId = "R" + fields(selectedPair[1])[0].substring(10);
                stats.put(localId, candidateStat("local-candidate", selectedPair[0]));
                stats.put(remoteId, candidateStat("remote-candidate", selectedPair[1]));
                stats.put("CP" + localId + "_" + remoteId, stat("candidate-pair", "localCandidateId", localId,
                        "remoteCandidateId", remoteId, "state", "succeeded", "nominated", true, "bytesSent", 0L, "bytesReceived", 0L));
            }
            callback.onStatsDelivered(new RTCStatsReport(stats));
        });
    }

    public void close() {
        call(() -> {
            if (signalingState == SignalingState.CLOSED) {
                return null;
            }
            changeSignaling(SignalingState.CLOSED);
            for (RtpTransceiver t : transceivers) {
                t.getReceiver().track().state = MediaStreamTrack.State.ENDED;
            }
            for (DatagramSocket socket : sockets) {
                socket.close();
            }
            sockets.clear();
            iceConnectionState = IceConnectionState.CLOSED;
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            return null;
        });
    }

    /**
     * This only closes the connection; WebRTC's dispose also frees the native connection and its
     * senders, receivers and transceivers.
     */
    public void dispose() {
        close();
    }

    private String describe(List<Section> offer) {
        StringBuilder media = new StringBuilder();
        List<String> bundle = new ArrayList<>();
        Set<String> streams = new LinkedHashSet<>();
        int count = offer == null ? transceivers.size() : offer.size();
        for (int i = 0; i < count; i++) {
            Section remote = offer == null ? null : offer.get(i);
            RtpTransceiver t = offer == null ? transceivers.get(i) : find(remote.mid);
            String kind = t != null ? t.kind : remote.kind;
            String mid = t != null ? t.mid : remote.mid;
            List<String[]> codecs = new ArrayList<>();
            if (remote == null) {
                codecs.addAll(codecs(kind));
            } else if (t != null && remote.port != 0) {
                for (String payload : remote.payloads) {
                    String rtpmap = remote.rtpmaps.get(payload);
                    for (String[] codec : codecs(kind)) {
                        // Codecs match on encoding name alone, or on the payload number when the
                        // offer has no rtpmap, so clock rate, channels and fmtp profiles go
                        // uncompared, unlike WebRTC's codec negotiation.
                        if (rtpmap != null ? rtpmap.split("/")[0].equalsIgnoreCase(codec[1].split("/")[0]) : payload.equals(codec[0])) {
                            codecs.add(new String[] {payload, rtpmap != null ? rtpmap : codec[1], remote.fmtps.get(payload)});
                            break;
                        }
                    }
                }
            }
            if (codecs.isEmpty()) {
                media.append("m=").append(kind).append(" 0 ").append(remote.proto).append(' ')
                        .append(remote.payloads.isEmpty() ? "0" : remote.payloads.get(0))
                        .append("\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(mid).append("\r\n");
                continue;
            }
            String direction = remote == null ? t.direction
                    : direction(t.sender.track != null && has(t.direction, "send") && has(remote.direction, "recv"),
                            has(t.direction, "recv") && has(remote.direction, "send"));
            boolean sending = has(direction, "send");
            bundle.add(mid);
            media.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF");
            for (String[] codec : codecs) {
                media.append(' ').append(codec[0]);
            }
            media.append("\r\nc=IN IP4 0.0.0.0\r\na=rtcp:9 IN IP4 0.0.0.0\r\na=ice-ufrag:").append(iceUfrag)
                    .append("\r\na=ice-pwd:").append(icePwd).append("\r\na=ice-options:trickle\r\na=fingerprint:sha-256 ")
                    .append(fingerprint).append("\r\na=setup:")
                    .append(remote == null ? "actpass" : "active".equals(remote.setup) ? "passive" : "active")
                    .append("\r\na=mid:").append(mid).append("\r\na=").append(direction).append("\r\n");
            if (sending) {
                for (String stream : t.sender.streamIds) {
                    streams.add(stream);
                    media.append("a=msid:").append(stream).append(' ').append(t.sender.track.id()).append("\r\n");
                }
            }
            // No a=rtcp-fb or a=extmap lines and no RTX payloads are written, unlike the SDP
            // WebRTC generates; the codec list is just the one passed to the constructor.
            media.append("a=rtcp-mux\r\n");
            for (String[] codec : codecs) {
                media.append("a=rtpmap:").append(codec[0]).append(' ').append(codec[1]).append("\r\n");
                if (codec[2] != null) {
                    media.append("a=fmtp:").append(codec[0]).append(' ').append(codec[2]).append("\r\n");
                }
            }
            if (sending) {
                media.append("a=ssrc:").append(t.sender.ssrc).append(" cname:").append(cname).append("\r\n");
                for (String stream : t.sender.streamIds) {
                    media.append("a=ssrc:").append(t.sender.ssrc).append(" msid:").append(stream).append(' ')
                            .append(t.sender.track.id()).append("\r\n");
                }
            }
        }
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(sessionId).append(' ').append(++sessionVersion)
                .append(" IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        if (!bundle.isEmpty()) {
            sdp.append("a=group:BUNDLE ").append(String.join(" ", bundle)).append("\r\n");
        }
        sdp.append("a=msid-semantic: WMS");
        for (String stream : streams) {
            sdp.append(' ').append(stream);
        }
        return sdp.append("\r\n").append(media).toString();
    }

    /** BALANCED bundling: one transport, so one set of host candidates, per media kind. */
    private void gather(List<Section> sections) {
        gatheredUfrag = iceUfrag;
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        Set<String> kinds = new HashSet<>();
        for (int i = 0; i < sections.size(); i++) {
            Section s = sections.get(i);
            if (s.port == 0 || !kinds.add(s.kind)) {
                continue;
            }
            try {
                // The loopback UDP socket only reserves a free port for the candidate, and nothing
                // is ever sent or read on it. No other interface is gathered, unlike WebRTC, which
                // gathers host candidates on each network interface and runs STUN over them.
                DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
                sockets.add(socket);
                addLocalCandidate(s.mid, i, "udp", socket.getLocalPort(), 126, "");
            } catch (SocketException e) {
                continue;
            }
            if (config.tcpCandidatePolicy == TcpCandidatePolicy.ENABLED) {
                addLocalCandidate(s.mid, i, "tcp", 9, 90, " tcptype active");
            }
        }
        if (config.continualGatheringPolicy != ContinualGatheringPolicy.GATHER_CONTINUALLY) {
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        }
    }

    private void addLocalCandidate(String mid, int index, String protocol, int port, int typePreference, String extra) {
        CRC32 foundation = new CRC32();
        foundation.update(("host127.0.0.1" + protocol).getBytes());
        long priority = ((long) typePreference << 24) + (65535L << 8) + 255;
        IceCandidate candidate = new IceCandidate(mid, index, "candidate:" + foundation.getValue() + " 1 " + protocol + " "
                + priority + " 127.0.0.1 " + port + " typ host" + extra + " generation 0 ufrag " + iceUfrag + " network-id 1");
        localCandidates.add(candidate);
        observer.onIceCandidate(candidate);
    }

    private void connectIfReady() {
        // The state leaves NEW only once, so later candidates or an ICE restart never change the
        // selected pair or move the state again, and DISCONNECTED or FAILED is never reported
        // here.
        if (iceConnectionState != IceConnectionState.NEW || localDescription == null || remoteDescription == null) {
            return;
        }
        // The first local/remote pair with the same transport protocol is selected without any
        // connectivity check; WebRTC sends STUN binding requests and nominates a pair only after
        // they succeed.
        for (IceCandidate local : localCandidates) {
            for (IceCandidate remote : remoteCandidates) {
                if (selectedPair == null && fields(local)[2].equalsIgnoreCase(fields(remote)[2])) {
                    selectedPair = new IceCandidate[] {local, remote};
                }
            }
        }
        if (selectedPair == null) {
            return;
        }
        // CHECKING and CONNECTED are reported back to back, and onSelectedCandidatePairChanged is
        // never fired, although WebRTC fires it when it picks a pair.
        changeIce(IceConnectionState.CHECKING);
        observer.onConnectionChange(PeerConnectionState.CONNECTING);
        changeIce(IceConnectionState.CONNECTED);
        observer.onIceConnectionReceivingChange(true);
        observer.onConnectionChange(PeerConnectionState.CONNECTED);
    }

    private void offerToReceive(String kind, String value) {
        boolean receiving = false;
        for (RtpTransceiver t : transceivers) {
            if (t.kind.equals(kind)) {
                if ("false".equals(value) && has(t.direction, "recv")) {
                    t.direction = has(t.direction, "send") ? "sendonly" : "inactive";
                }
                receiving |= has(t.direction, "recv");
            }
        }
        if ("true".equals(value) && !receiving) {
            transceivers.add(new RtpTransceiver(kind, "recvonly"));
        }
    }

    private String checkState(SessionDescription.Type type, boolean local) {
        if (signalingState == SignalingState.CLOSED) {
            return "Called when PeerConnection is closed.";
        }
        boolean offer = type == SessionDescription.Type.OFFER;
        SignalingState own = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
        SignalingState other = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
        boolean allowed = offer ? signalingState == SignalingState.STABLE || signalingState == own : signalingState == other;
        return allowed ? null : "Called in wrong state: " + signalingState;
    }

    private void changeSignaling(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    private void changeIce(IceConnectionState state) {
        iceConnectionState = state;
        observer.onIceConnectionChange(state);
        observer.onStandardizedIceConnectionChange(state);
    }

    private RtpTransceiver find(String mid) {
        for (RtpTransceiver t : transceivers) {
            if (mid != null && mid.equals(t.mid)) {
                return t;
            }
        }
        return null;
    }

    private int indexOf(String mid) {
        for (int i = 0; remoteSections != null && i < remoteSections.size(); i++) {
            if (remoteSections.get(i).mid.equals(mid)) {
                return i;
            }
        }
        return -1;
    }

    private List<String[]> codecs(String kind) {
        return "audio".equals(kind) ? audioCodecs : "video".equals(kind) ? videoCodecs : Collections.emptyList();
    }

    private static boolean has(String direction, String way) {
        return "sendrecv".equals(direction) || (way + "only").equals(direction);
    }

    private static String direction(boolean send, boolean receive) {
        return send && receive ? "sendrecv" : send ? "sendonly" : receive ? "recvonly" : "inactive";
    }

    private static String constraint(MediaConstraints constraints, String key) {
        for (MediaConstraints.KeyValuePair pair : constraints == null ? Collections.<MediaConstraints.KeyValuePair>emptyList() : constraints.mandatory) {
            if (pair.key.equals(key)) {
                return pair.value;
            }
        }
        return null;
    }

    /** The fields of a candidate line (foundation, component, protocol, priority, address, port, "typ", type), or null. */
    private static String[] fields(IceCandidate candidate) {
        String line = candidate.sdp == null ? "" : candidate.sdp.startsWith("a=") ? candidate.sdp.substring(2) : candidate.sdp;
        String[] fields = line.split(" ");
        return line.startsWith("candidate:") && fields.length >= 8 && "typ".equals(fields[6]) ? fields : null;
    }

    private static RTCStats candidateStat(String type, IceCandidate candidate) {
        String[] f = fields(candidate);
        return stat(type, "address", f[4], "port", Integer.valueOf(f[5]), "protocol", f[2], "candidateType", f[7],
                "priority", Long.valueOf(f[3]));
    }

    private static RTCStats stat(String type, Object... members) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < members.length; i += 2) {
            map.put((String) members[i], members[i + 1]);
        }
        return new RTCStats(type, map);
    }

    /** Parses the SDP into m-sections, or returns null when it is not well formed. */
    private static List<Section> parse(String sdp) {
        if (sdp == null || !sdp.startsWith("v=0")) {
            return null;
        }
        List<Section> sections = new ArrayList<>();
        Section session = new Section();
        Section s = session;
        try {
            for (String line : sdp.split("\r?\n")) {
                if (line.startsWith("m=")) {
                    String[] f = line.substring(2).split(" ");
                    s = new Section();
                    s.kind = f[0];
                    s.port = Integer.parseInt(f[1]);
                    s.proto = f[2];
                    s.payloads.addAll(Arrays.asList(f).subList(3, f.length));
                    s.ufrag = session.ufrag;
                    s.setup = session.setup;
                    s.direction = session.direction;
                    sections.add(s);
                } else if (line.startsWith("a=")) {
                    int colon = line.indexOf(':');
                    String name = colon < 0 ? line.substring(2) : line.substring(2, colon);
                    String value = colon < 0 ? "" : line.substring(colon + 1);
                    switch (name) {
                        case "mid": s.mid = value; break;
                        case "sendrecv": case "sendonly": case "recvonly": case "inactive": s.direction = name; break;
                        case "ice-ufrag": s.ufrag = value; break;
                        case "setup": s.setup = value; break;
                        case "msid": s.streamId = value.split(" ")[0]; break;
                        case "rtpmap": s.rtpmaps.put(value.split(" ")[0], value.substring(value.indexOf(' ') + 1)); break;
                        case "fmtp": s.fmtps.put(value.split(" ")[0], value.substring(value.indexOf(' ') + 1)); break;
                        case "candidate": s.candidates.add(line.substring(2)); break;
                        case "ssrc":
                            String[] ssrc = value.split(" ");
                            s.ssrc = s.ssrc == 0 ? Long.parseLong(ssrc[0]) : s.ssrc;
                            if (s.streamId == null && ssrc.length > 1 && ssrc[1].startsWith("msid:")) {
                                s.streamId = ssrc[1].substring(5);
                            }
                            break;
                        default: break;
                    }
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).mid == null) {
                sections.get(i).mid = String.valueOf(i);
            }
        }
        return sections;
    }

    /**
     * This hashes a freshly generated 256-bit EC public key for each connection; no certificate is
     * made and no DTLS handshake ever runs, unlike WebRTC, whose fingerprint is that of the
     * certificate it presents in DTLS.
     */
    private static String fingerprint() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(generator.generateKeyPair().getPublic().getEncoded());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(hex.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String random(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(ICE_CHARS.charAt(RANDOM.nextInt(ICE_CHARS.length())));
        }
        return text.toString();
    }

    /** Runs the task on the signaling thread, as the native calls do, and returns its result. */
    private static <T> T call(Callable<T> task) {
        try {
            return Thread.currentThread() == signalingThread ? task.call() : SIGNALING.submit(task).get();
        } catch (RuntimeException e) {
            throw e;
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

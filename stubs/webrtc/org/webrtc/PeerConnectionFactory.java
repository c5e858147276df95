// Stand-in for WebRTC's PeerConnectionFactory (the native engine cannot load in a JVM): makes the stand-in connections, sources and tracks.
package org.webrtc;

import android.content.Context;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.webrtc.audio.AudioDeviceModule;

/**
 * Builds a factory that keeps only the video encoder factory, whose type decides which fixed codec
 * lists each new PeerConnection gets; tracing only opens and closes a file.
 */
public class PeerConnectionFactory {
    private static boolean internalTracer;
    private static FileOutputStream traceFile;
    private final VideoEncoderFactory encoderFactory;

    public static class InitializationOptions {
        final boolean enableInternalTracer;

        private InitializationOptions(boolean enableInternalTracer) {
            this.enableInternalTracer = enableInternalTracer;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder();
        }

        public static class Builder {
            private boolean enableInternalTracer;

            private Builder() {
            }

            public Builder setEnableInternalTracer(boolean enableInternalTracer) {
                this.enableInternalTracer = enableInternalTracer;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(enableInternalTracer);
            }
        }
    }

    public static class Options {
        public int networkIgnoreMask;
    }

    public static class Builder {
        private VideoEncoderFactory encoderFactory;

        private Builder() {
        }

        /**
         * This setter, like the audio module and decoder setters below, drops its argument, unlike
         * WebRTC, which hands each one to the native factory.
         */
        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory encoderFactory) {
            this.encoderFactory = encoderFactory;
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory decoderFactory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory(encoderFactory);
        }
    }

    private PeerConnectionFactory(VideoEncoderFactory encoderFactory) {
        this.encoderFactory = encoderFactory;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static void initialize(InitializationOptions options) {
        internalTracer = options.enableInternalTracer;
    }

    public static synchronized boolean startInternalTracingCapture(String tracingFilename) {
        if (!internalTracer || traceFile != null) {
            return false;
        }
        try {
            // Only opens the file; unlike WebRTC, no trace events are ever written to it.
            traceFile = new FileOutputStream(tracingFilename);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static synchronized void stopInternalTracingCapture() {
        if (traceFile != null) {
            try {
                traceFile.close();
            } catch (IOException ignored) {
            }
            traceFile = null;
        }
    }

    public static void shutdownInternalTracer() {
        stopInternalTracingCapture();
        internalTracer = false;
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        List<String[]> audioCodecs = Arrays.asList(
                new String[] {"111", "opus/48000/2", "minptime=10;useinbandfec=1"},
                new String[] {"103", "ISAC/16000", null},
                new String[] {"9", "G722/8000", null},
                new String[] {"0", "PCMU/8000", null},
                new String[] {"8", "PCMA/8000", null});
        List<String[]> videoCodecs = new ArrayList<>();
        videoCodecs.add(new String[] {"96", "VP8/90000", null});
        videoCodecs.add(new String[] {"98", "VP9/90000", "profile-id=0"});
        if (encoderFactory instanceof DefaultVideoEncoderFactory) {
            videoCodecs.add(new String[] {"102", "H264/90000", "level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f"});
            if (((DefaultVideoEncoderFactory) encoderFactory).enableH264HighProfile) {
                videoCodecs.add(new String[] {"100", "H264/90000", "level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=640c1f"});
            }
        }
        return new PeerConnection(rtcConfig, observer, audioCodecs, videoCodecs);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    /**
     * Does nothing here, unlike WebRTC, which frees the native factory.
     */
    public void dispose() {
    }
}

// Stand-in for WebRTC's DefaultVideoEncoderFactory (the native engine cannot load in a JVM): adds H264 (and High profile) to the codecs offered.
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    final boolean enableH264HighProfile;

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
        this.enableH264HighProfile = enableH264HighProfile;
    }
}

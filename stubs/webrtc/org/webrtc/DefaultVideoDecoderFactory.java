// Stand-in for WebRTC's DefaultVideoDecoderFactory (the native engine cannot load in a JVM).
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}

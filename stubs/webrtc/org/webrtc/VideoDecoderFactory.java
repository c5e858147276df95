// Stand-in for WebRTC's VideoDecoderFactory (the native engine cannot load in a JVM).
package org.webrtc;

public interface VideoDecoderFactory {
}

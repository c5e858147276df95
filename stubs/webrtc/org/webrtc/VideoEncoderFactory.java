// Stand-in for WebRTC's VideoEncoderFactory (the native engine cannot load in a JVM).
package org.webrtc;

public interface VideoEncoderFactory {
}

// Stand-in for WebRTC's RtpParameters (the native engine cannot load in a JVM): the sender's encodings.
package org.webrtc;

import java.util.List;

public class RtpParameters {
    public static class Encoding {
        public Integer maxBitrateBps;

        Encoding(Integer maxBitrateBps) {
            this.maxBitrateBps = maxBitrateBps;
        }
    }

    public final List<Encoding> encodings;

    RtpParameters(List<Encoding> encodings) {
        this.encodings = encodings;
    }
}

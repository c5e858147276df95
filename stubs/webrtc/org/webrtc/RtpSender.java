// Stand-in for WebRTC's RtpSender (the native engine cannot load in a JVM): track, stream ids, SSRC and one encoding.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class RtpSender {
    MediaStreamTrack track;
    List<String> streamIds = Collections.emptyList();
    final long ssrc = ThreadLocalRandom.current().nextLong(1, 1L << 32);
    private Integer maxBitrateBps;

    RtpSender() {
    }

    public MediaStreamTrack track() {
        return track;
    }

    public RtpParameters getParameters() {
        List<RtpParameters.Encoding> encodings = new ArrayList<>();
        encodings.add(new RtpParameters.Encoding(maxBitrateBps));
        return new RtpParameters(encodings);
    }

    public boolean setParameters(RtpParameters parameters) {
        if (parameters.encodings.size() != 1) {
            return false;
        }
        maxBitrateBps = parameters.encodings.get(0).maxBitrateBps;
        return true;
    }
}

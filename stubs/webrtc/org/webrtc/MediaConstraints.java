// Stand-in for WebRTC's MediaConstraints (the native engine cannot load in a JVM): key/value pairs read by the stand-in PeerConnection.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        final String key;
        final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof KeyValuePair && key.equals(((KeyValuePair) other).key)
                    && value.equals(((KeyValuePair) other).value);
        }

        @Override
        public int hashCode() {
            return key.hashCode() + value.hashCode();
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
}

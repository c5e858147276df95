/*
 * Callbacks for mute results. One reports a list of jids whose mute status changed and the other
 * reports the mute setting itself; both carry a success flag, a message and the resulting mute
 * state. DefaultImpls gives both an empty static body.
 */
package com.norroria.api.chat;

import java.util.List;

public interface MuteEventsListener {
    void onMuteStatusUpdated(boolean isSuccess, String message, List<String> jidList, boolean isMuteEnabled);

    void updateMuteSettings(boolean isSuccess, String message, boolean isMuteEnabled);

    final class DefaultImpls {
        public static void onMuteStatusUpdated(MuteEventsListener listener, boolean isSuccess, String message,
                List<String> jidList, boolean isMuteEnabled) {
        }

        public static void updateMuteSettings(MuteEventsListener listener, boolean isSuccess, String message,
                boolean isMuteEnabled) {
        }
    }
}

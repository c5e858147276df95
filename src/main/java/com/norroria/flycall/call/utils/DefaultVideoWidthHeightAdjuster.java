/*
 * Fixed VideoWidthHeightAdjuster that maps a numeric video call constraint to width and height
 * caps. Constraints 1 through 6 give 480 by 640, and any other value, including 0 or negative,
 * gives 240 by 320. It keeps no state and is used through its single INSTANCE.
 */
package com.norroria.flycall.call.utils;

import com.norroria.flycall.webrtc.api.VideoWidthHeightAdjuster;

public final class DefaultVideoWidthHeightAdjuster implements VideoWidthHeightAdjuster {
    public static final DefaultVideoWidthHeightAdjuster INSTANCE = new DefaultVideoWidthHeightAdjuster();

    private DefaultVideoWidthHeightAdjuster() {
    }

    @Override
    public int getVideoWidthConstraint(int videoCallConstraint) {
        if ((videoCallConstraint == 1) || (videoCallConstraint == 2) || (videoCallConstraint == 3) || (videoCallConstraint == 4) || (videoCallConstraint == 5) || (videoCallConstraint == 6)) {
            return 480;
        }
        return 240;
    }

    @Override
    public int getVideoHeightConstraint(int videoCallConstraint) {
        if ((videoCallConstraint == 1) || (videoCallConstraint == 2) || (videoCallConstraint == 3) || (videoCallConstraint == 4) || (videoCallConstraint == 5) || (videoCallConstraint == 6)) {
            return 640;
        }
        return 320;
    }
}

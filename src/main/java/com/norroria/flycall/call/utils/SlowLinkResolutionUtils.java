/*
 * Holds a fixed three-entry table of SlowLinkResolution presets and picks one by index, optionally
 * clamping its height and width to given maximums. The list and its entries are shared static
 * state, so getUpwardSlowLink and getDownwardSlowLink clamp a copy of the entry and the presets
 * stay as configured.
 */
package com.norroria.flycall.call.utils;

import com.norroria.flycall.webrtc.models.SlowLinkResolution;

import java.util.ArrayList;
import java.util.Arrays;

public final class SlowLinkResolutionUtils {
    public static final SlowLinkResolutionUtils INSTANCE = new SlowLinkResolutionUtils();
    private static final ArrayList<SlowLinkResolution> resolutions;

    static {
        // Entries 0 and 1 share their first two values and their last value, and differ only in
        // the third. Entry 2 is smaller in every value.
        ArrayList<SlowLinkResolution> arrayList = new ArrayList<>(Arrays.asList(
                new SlowLinkResolution[]{
                        new SlowLinkResolution(640, 480, 1800000, 30),
                        new SlowLinkResolution(640, 480, 1200000, 30),
                        new SlowLinkResolution(240, 160, 800000, 15)
                }));

        resolutions = arrayList;
    }

    private SlowLinkResolutionUtils() {
    }

    /**
     * Index 1 or 2 selects that entry; any other value, including 0 or out-of-range numbers,
     * selects entry 0. Unlike the other lookups, this one is static.
     */
    public static final SlowLinkResolution getUpwardSlowLink(int slowLinkResolution,int maxWidth, int maxHeight) {
        SlowLinkResolution slowLink;
        switch (slowLinkResolution) {
            case 1:
                slowLink = (SlowLinkResolution) resolutions.get(slowLinkResolution);
                break;
            case 2:
                slowLink = (SlowLinkResolution) resolutions.get(slowLinkResolution);
                break;
            default:
                slowLink = (SlowLinkResolution) resolutions.get(0);
        }

        // For example, a maxHeight of 240 turns a height above 240 into 240 in the copy returned.
        slowLink = slowLink.copy(slowLink.getHeight(), slowLink.getWidth(), slowLink.getBitrate(), slowLink.getFps());
        if (slowLink.getHeight() > maxHeight)
            slowLink.setHeight(maxHeight);

        if (slowLink.getWidth() > maxWidth)
            slowLink.setWidth(maxWidth);

        return slowLink;

    }

    /**
     * Index 0 or 1 selects that entry; any other value selects entry 2, so out-of-range inputs
     * never throw.
     */
    public static final SlowLinkResolution getDownwardSlowLink(int slowLinkResolution,int maxWidth, int maxHeight) {
        SlowLinkResolution slowLink;
        switch (slowLinkResolution) {
            case 0:
                slowLink = (SlowLinkResolution) resolutions.get(slowLinkResolution);
                break;
            case 1:
                slowLink = (SlowLinkResolution) resolutions.get(slowLinkResolution);
                break;
            default:
                slowLink = (SlowLinkResolution) resolutions.get(2);
        }

        slowLink = slowLink.copy(slowLink.getHeight(), slowLink.getWidth(), slowLink.getBitrate(), slowLink.getFps());
        if (slowLink.getHeight() > maxHeight)
            slowLink.setHeight(maxHeight);

        if (slowLink.getWidth() > maxWidth)
            slowLink.setWidth(maxWidth);

        return slowLink;
    }

    /**
     * Same index mapping as getDownwardSlowLink but without clamping.
     */
    public static final SlowLinkResolution getSlowLinkResolution(int slowLinkResolution) {
        SlowLinkResolution slowLink;
        switch (slowLinkResolution) {
            case 0:
                slowLink = (SlowLinkResolution) resolutions.get(slowLinkResolution);
                break;
            case 1:
                slowLink = (SlowLinkResolution) resolutions.get(slowLinkResolution);
                break;
            default:
                slowLink = (SlowLinkResolution) resolutions.get(2);
        }

        return slowLink;

    }

    /**
     * Returns the shared list, not a copy, so changes made by callers affect every later lookup.
     */
    public static final ArrayList<SlowLinkResolution> getSlowLinkResolutions() {
        return resolutions;
    }
}

/*
 * Defines the two typing states and their wire strings, with a static lookup from string back to
 * constant. The static block fills the map from each constant's statusText once at class load, and
 * fromString, toString and getS all work in terms of those strings.
 */
package com.norroria.flycommons;

import kotlin.collections.MapsKt;

import kotlin.ranges.RangesKt;

import androidx.annotation.Keep;

import java.util.LinkedHashMap;
import java.util.Map;

@Keep
public enum TypingStatus {
    COMPOSING("composing"),
    GONE("gone");

    public static final Companion Companion = new Companion();
    private static final Map<String, TypingStatus> map;
    private final String statusText;

    public static final class Companion {
        private Companion() {
        }

        public final TypingStatus fromString(String type) {
            // The lookup needs an exact, case-sensitive match: "composing" returns COMPOSING,
            // while "Composing" or null misses and throws.
            TypingStatus status = (TypingStatus) TypingStatus.map.get(type);
            if (status != null) {
                return status;
            }
            throw new IllegalArgumentException("invalid value : " + type);
        }
    }

    public static TypingStatus fromString(String type) { return Companion.fromString(type); }

    static {
        TypingStatus[] values = values();
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(values.length), 16);
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
        for (TypingStatus typingStatus : values) {
            linkedHashMap.put(typingStatus.statusText, typingStatus);
        }
        map = linkedHashMap;
    }

    TypingStatus(String statusText) {
        this.statusText = statusText;
    }

    public final String getS() {
        return this.statusText;
    }

    @Override
    public String toString() {
        return this.statusText;
    }
}

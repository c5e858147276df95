/*
 * Immutable, serializable description of a meeting with a title, a link and a scheduled time, any
 * of which may be null.
 */
package com.norroria.flynetwork.model.messageChat;

import kotlin.jvm.internal.DefaultConstructorMarker;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public final class Meet implements Serializable {
    
    private final String link;
    private final Long scheduledDateTime;
    private final String title;
    
    public Meet() {
        // Mask 7 sets all three default bits, so this gives a null title, a null link and a
        // scheduledDateTime of 0L rather than null.
        this(null, null, null, 7, null);
    }
    
    public Meet(String title, String link, Long scheduledDateTime) {
        this.title = title;
        this.link = link;
        this.scheduledDateTime = scheduledDateTime;
    }
    
    // Default parameter constructor
    public Meet(String title, String link, Long scheduledDateTime, int defaultMask, DefaultConstructorMarker marker) {
        // Bit 1 drops title, bit 2 drops link and bit 4 replaces the time with 0; for example,
        // mask 5 keeps only link and sets the time to 0L.
        this((defaultMask & 1) == 0 ? title : null,
             (defaultMask & 2) == 0 ? link : null,
             (defaultMask & 4) == 0 ? scheduledDateTime : Long.valueOf(0L));
    }
    
    public final String getLink() {
        return link;
    }
    
    public final Long getScheduledDateTime() {
        return scheduledDateTime;
    }
    
    public final String getTitle() {
        return title;
    }
}

/*
 * Holds a meeting's title, link and scheduled time. Fields start as empty strings and 0, so the
 * no-arg constructor never leaves them null.
 */
package com.norroria.models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public final class MeetingMessageBody implements Serializable {
    private String title;

    private String link;

    private Long scheduledDateTime;

    public MeetingMessageBody() {
        this.title = "";
        this.link = "";
        this.scheduledDateTime = 0L;
    }

    public final String getLink() {
        return this.link;
    }

    public final Long getScheduledDateTime() {
        return this.scheduledDateTime;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setLink( String link) {
        this.link = link;
    }

    public final void setScheduledDateTime(Long scheduledDateTime) {
        this.scheduledDateTime = scheduledDateTime;
    }

    public final void setTitle( String title) {
        this.title = title;
    }

    /**
     * The defaults are set and then overwritten, so a null title or link passed here is stored as
     * null. The primitive long parameter means scheduledDateTime is never null through this path,
     * though setScheduledDateTime can set it to null.
     */
    public MeetingMessageBody( String title,  String link,  long scheduledDateTime) {
        this.title = "";
        this.link = "";
        this.scheduledDateTime = 0L;
        this.title = title;
        this.link = link;
        this.scheduledDateTime = scheduledDateTime;
    }
}

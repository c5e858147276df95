/*
 * Holds one status text row as a plain mutable bean with a no-argument constructor and
 * getter/setter pairs; nothing is validated, so any field may be null.
 */
package com.norroria.flydatabase.model;

/**
 * A user status or busy status text; type tells which.
 */
public class Status {

    private Long id;
    private String statusText;
    /**
     * Stored as a free-form String, and no check here limits which values are accepted.
     */
    private String type;

    public Status() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

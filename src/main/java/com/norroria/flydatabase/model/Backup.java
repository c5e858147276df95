/*
 * Holds a boxed id, null until one is set, and a primitive backupTime that reads 0 on a new
 * object.
 */
package com.norroria.flydatabase.model;

/**
 * A backup taken, by time.
 */
public class Backup {

    private Long id;
    private long backupTime;

    public Backup() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getBackupTime() {
        return backupTime;
    }

    public void setBackupTime(long backupTime) {
        this.backupTime = backupTime;
    }
}

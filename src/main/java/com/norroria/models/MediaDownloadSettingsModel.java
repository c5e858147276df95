/*
 * Serializable bundle of four per-kind auto-download decisions plus an int network type, with no
 * logic of its own.
 */
package com.norroria.models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class MediaDownloadSettingsModel implements Serializable {
 /**
  * All four flags default to false, so a new instance starts with every media kind off until a
  * setter runs.
  */
 private boolean shouldAutoDownloadPhotos;
    private boolean shouldAutoDownloadDocuments;
    private boolean shouldAutoDownloadAudios;
    private boolean shouldAutoDownloadVideos;
    /**
     * Defaults to 0. The class neither defines nor checks which int values are meaningful, so
     * callers must agree on the encoding.
     */
    private int dataConnectionNetworkType;

    public int getDataConnectionNetworkType() {
        return dataConnectionNetworkType;
    }

    /**
     * Boolean getters are named isShouldAutoDownload followed by the kind, keeping the full field
     * name after the is prefix.
     */
    public boolean isShouldAutoDownloadAudios() {
        return shouldAutoDownloadAudios;
    }

    public boolean isShouldAutoDownloadDocuments() {
        return shouldAutoDownloadDocuments;
    }

    public boolean isShouldAutoDownloadPhotos() {
        return shouldAutoDownloadPhotos;
    }

    public boolean isShouldAutoDownloadVideos() {
        return shouldAutoDownloadVideos;
    }

    public void setDataConnectionNetworkType(int dataConnectionNetworkType) {
        this.dataConnectionNetworkType = dataConnectionNetworkType;
    }

    public void setShouldAutoDownloadAudios(boolean shouldAutoDownloadAudios) {
        this.shouldAutoDownloadAudios = shouldAutoDownloadAudios;
    }

    public void setShouldAutoDownloadDocuments(boolean shouldAutoDownloadDocuments) {
        this.shouldAutoDownloadDocuments = shouldAutoDownloadDocuments;
    }

    public void setShouldAutoDownloadPhotos(boolean shouldAutoDownloadPhotos) {
        this.shouldAutoDownloadPhotos = shouldAutoDownloadPhotos;
    }

    public void setShouldAutoDownloadVideos(boolean shouldAutoDownloadVideos) {
        this.shouldAutoDownloadVideos = shouldAutoDownloadVideos;
    }
}

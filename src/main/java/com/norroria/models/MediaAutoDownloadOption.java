/*
 * Stores media auto-download choices: one overall switch, plus a flag for each of four media kinds
 * on each of two connection kinds. The class only keeps these values. Nothing here combines
 * autoDownloadEnabled with the per-kind flags, so the code that reads them decides whether the
 * overall switch overrides them.
 */
package com.norroria.models;

import androidx.annotation.Keep;

@Keep
public final class MediaAutoDownloadOption {
    /**
     * Every flag is a primitive boolean, so a new instance starts with everything off until the
     * setters run.
     */
    private boolean autoDownloadEnabled;

    /**
     * The eight per-kind flags come in mobile-data and Wi-Fi pairs for audio, documents, photos
     * and videos. For example, allowing photos only on Wi-Fi means calling
     * setDownloadPhotosOnWifiData(true) and leaving setDownloadPhotosOnMobileData false.
     */
    private boolean downloadAudiosOnMobileData;

    private boolean downloadAudiosOnWifiData;

    private boolean downloadDocumentsOnMobileData;

    private boolean downloadDocumentsOnWifiData;

    private boolean downloadPhotosOnMobileData;

    private boolean downloadPhotosOnWifiData;

    private boolean downloadVideosOnMobileData;

    private boolean downloadVideosOnWifiData;

    /**
     * Boolean getters here use a get prefix, unlike the is-prefixed boolean getters in MediaBody
     * and MediaDownloadSettingsModel.
     */
    public final boolean getAutoDownloadEnabled() {
        return this.autoDownloadEnabled;
    }

    public final boolean getDownloadAudiosOnMobileData() {
        return this.downloadAudiosOnMobileData;
    }

    public final boolean getDownloadAudiosOnWifiData() {
        return this.downloadAudiosOnWifiData;
    }

    public final boolean getDownloadDocumentsOnMobileData() {
        return this.downloadDocumentsOnMobileData;
    }

    public final boolean getDownloadDocumentsOnWifiData() {
        return this.downloadDocumentsOnWifiData;
    }

    public final boolean getDownloadPhotosOnMobileData() {
        return this.downloadPhotosOnMobileData;
    }

    public final boolean getDownloadPhotosOnWifiData() {
        return this.downloadPhotosOnWifiData;
    }

    public final boolean getDownloadVideosOnMobileData() {
        return this.downloadVideosOnMobileData;
    }

    public final boolean getDownloadVideosOnWifiData() {
        return this.downloadVideosOnWifiData;
    }

    public final void setAutoDownloadEnabled(boolean autoDownloadEnabled) {
        this.autoDownloadEnabled = autoDownloadEnabled;
    }

    public final void setDownloadAudiosOnMobileData(boolean downloadAudiosOnMobileData) {
        this.downloadAudiosOnMobileData = downloadAudiosOnMobileData;
    }

    public final void setDownloadAudiosOnWifiData(boolean downloadAudiosOnWifiData) {
        this.downloadAudiosOnWifiData = downloadAudiosOnWifiData;
    }

    public final void setDownloadDocumentsOnMobileData(boolean downloadDocumentsOnMobileData) {
        this.downloadDocumentsOnMobileData = downloadDocumentsOnMobileData;
    }

    public final void setDownloadDocumentsOnWifiData(boolean downloadDocumentsOnWifiData) {
        this.downloadDocumentsOnWifiData = downloadDocumentsOnWifiData;
    }

    public final void setDownloadPhotosOnMobileData(boolean downloadPhotosOnMobileData) {
        this.downloadPhotosOnMobileData = downloadPhotosOnMobileData;
    }

    public final void setDownloadPhotosOnWifiData(boolean downloadPhotosOnWifiData) {
        this.downloadPhotosOnWifiData = downloadPhotosOnWifiData;
    }

    public final void setDownloadVideosOnMobileData(boolean downloadVideosOnMobileData) {
        this.downloadVideosOnMobileData = downloadVideosOnMobileData;
    }

    public final void setDownloadVideosOnWifiData(boolean downloadVideosOnWifiData) {
        this.downloadVideosOnWifiData = downloadVideosOnWifiData;
    }
}

/*
 * Describes one media attachment: its file key, URL, local path, name, size, type, duration,
 * caption and thumbnail, plus separate display dimensions for Android and web. It is a
 * Serializable bean with no logic, so every value is whatever the last setter stored.
 */
package com.norroria.models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public final class MediaBody implements Serializable {
    /**
     * Dimensions, duration and size use boxed types, so null can mark a value that was never set,
     * as distinct from 0. Unboxing one of them into an int or long while it is null throws
     * NullPointerException.
     */
    private Integer androidHeight;

    private Integer androidWidth;

    private String audioType;

    private String caption;

    private Long duration;

    private String fileName;

    /**
     * Field names mix camelCase and snake_case. Default Java serialization stores field names, and
     * no serialVersionUID is declared, so adding, removing or renaming a field changes the stored
     * form and stops earlier serialized objects from reading back.
     */
    private String file_key;

    private Long file_size;

    private String file_type;

    private String file_url;

    /**
     * Unlike the boxed fields, this primitive defaults to false. Its accessors are isLargeFile and
     * setLargeFile, not setIsLargeFile.
     */
    private boolean isLargeFile;

    private String local_path;

    private String thumb_image;

    private Integer webHeight;

    private Integer webWidth;

    public final Integer getAndroidHeight() {
        return this.androidHeight;
    }

    public final Integer getAndroidWidth() {
        return this.androidWidth;
    }

    public final String getAudioType() {
        return this.audioType;
    }

    public final String getCaption() {
        return this.caption;
    }

    public final Long getDuration() {
        return this.duration;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final String getFile_key() {
        return this.file_key;
    }

    public final Long getFile_size() {
        return this.file_size;
    }

    public final String getFile_type() {
        return this.file_type;
    }

    public final String getFile_url() {
        return this.file_url;
    }

    public final String getLocal_path() {
        return this.local_path;
    }

    public final String getThumb_image() {
        return this.thumb_image;
    }

    public final Integer getWebHeight() {
        return this.webHeight;
    }

    public final Integer getWebWidth() {
        return this.webWidth;
    }

    public final boolean isLargeFile() {
        return this.isLargeFile;
    }

    public final void setAndroidHeight(Integer androidHeight) {
        this.androidHeight = androidHeight;
    }

    public final void setAndroidWidth(Integer androidWidth) {
        this.androidWidth = androidWidth;
    }

    public final void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public final void setCaption(String caption) {
        this.caption = caption;
    }

    public final void setDuration(Long duration) {
        this.duration = duration;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final void setFile_key(String file_key) {
        this.file_key = file_key;
    }

    public final void setFile_size(Long file_size) {
        this.file_size = file_size;
    }

    public final void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public final void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public final void setLargeFile(boolean isLargeFile) {
        this.isLargeFile = isLargeFile;
    }

    public final void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public final void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public final void setWebHeight(Integer webHeight) {
        this.webHeight = webHeight;
    }

    public final void setWebWidth(Integer webWidth) {
        this.webWidth = webWidth;
    }
}

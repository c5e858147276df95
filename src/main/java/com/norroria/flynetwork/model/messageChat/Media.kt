/*
 * Describes one attachment of a chat message for Gson: its caption, play duration, sizes per
 * platform and at full resolution, file name, size, address, key and thumbnail, plus local state
 * such as path and upload and download flags.
 */
package com.norroria.flynetwork.model.messageChat

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor; Gson then leaves a
 * missing isLargeFile key at false while the other missing fields stay null.
 */
@Keep
data class Media(
    @SerializedName("msgId")
    val msgId: String? = null,
    @SerializedName("caption")
    val caption: String? = null,
    @SerializedName("duration")
    val duration: Int? = null,
    @SerializedName("webWidth")
    val webWidth: Int? = null,
    @SerializedName("webHeight")
    val webHeight: Int? = null,
    @SerializedName("androidWidth")
    val androidWidth: Int? = null,
    @SerializedName("androidHeight")
    val androidHeight: Int? = null,
    @SerializedName("originalWidth")
    val originalWidth: Int? = null,
    @SerializedName("originalHeight")
    val originalHeight: Int? = null,
    @SerializedName("fileName")
    val fileName: String? = null,
    @SerializedName("fileSize")
    val fileSize: Long? = null,
    @SerializedName("fileUrl")
    val fileUrl: String? = null,
    @SerializedName("fileKey")
    val fileKey: String? = null,
    @SerializedName("thumbImage")
    val thumbImage: String? = null,
    @SerializedName("audioType")
    val audioType: String? = null,
    @SerializedName("localPath")
    val localPath: String? = null,
    @SerializedName("isUploading")
    val isUploading: Int? = null,
    @SerializedName("isDownloaded")
    val isDownloaded: Int? = null,
    @SerializedName("isLargeFile")
    val isLargeFile: Boolean? = false,
) : Serializable

package com.norroria.flynetwork.model.messageChat

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

@Keep
data class Media(
    @c_2("msgId")
    val msgId: String? = null,
    @c_2("caption")
    val caption: String? = null,
    @c_2("duration")
    val duration: Int? = null,
    @c_2("webWidth")
    val webWidth: Int? = null,
    @c_2("webHeight")
    val webHeight: Int? = null,
    @c_2("androidWidth")
    val androidWidth: Int? = null,
    @c_2("androidHeight")
    val androidHeight: Int? = null,
    @c_2("originalWidth")
    val originalWidth: Int? = null,
    @c_2("originalHeight")
    val originalHeight: Int? = null,
    @c_2("fileName")
    val fileName: String? = null,
    @c_2("fileSize")
    val fileSize: Long? = null,
    @c_2("fileUrl")
    val fileUrl: String? = null,
    @c_2("fileKey")
    val fileKey: String? = null,
    @c_2("thumbImage")
    val thumbImage: String? = null,
    @c_2("audioType")
    val audioType: String? = null,
    @c_2("localPath")
    val localPath: String? = null,
    @c_2("isUploading")
    val isUploading: Int? = null,
    @c_2("isDownloaded")
    val isDownloaded: Int? = null,
    @c_2("isLargeFile")
    val isLargeFile: Boolean? = false,
) : Serializable

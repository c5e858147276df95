/*
 * Gson maps a string data field, a message and an integer status, and each stays null when its key
 * is missing.
 */
package com.norroria.flynetwork.model.media

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class MediaDownloadResponseModel(
    @SerializedName("data")
    val `data`: String? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("status")
    val status: Int? = null
)

package com.norroria.flynetwork.model.media

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as c_2

/**
 * status is nullable, so a null status stays distinct from any numeric code.
 */
@Keep
data class MediaDownloadResponseModel(
    @c_2("data")
    val `data`: String? = null,
    @c_2("message")
    val message: String? = null,
    @c_2("status")
    val status: Int? = null
)

package com.norroria.flynetwork.model.media

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field defaults to null, so each must be null-checked before use, uploadUrls included.
 */
data class Data(
    @c_2("fileToken")
    val fileToken: String? = null,
    @c_2("fileTokenThumb")
    val fileTokenThumb: String? = null,
    @c_2("commitUrl")
    val commitUrl: String? = null,
    @c_2("uploadUrls")
    val uploadUrls: ArrayList<String>? = null,
    @c_2("uploadId")
    val uploadId: String? = null,
    @c_2("storage")
    val storage : String? = null
)

/*
 * Gson fills these nullable fields from matching JSON keys: two file tokens, a commit URL, a list
 * of upload URLs, an upload id and storage. Any absent key stays null.
 */
package com.norroria.flynetwork.model.media

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("fileToken")
    val fileToken: String? = null,
    @SerializedName("fileTokenThumb")
    val fileTokenThumb: String? = null,
    @SerializedName("commitUrl")
    val commitUrl: String? = null,
    @SerializedName("uploadUrls")
    val uploadUrls: ArrayList<String>? = null,
    @SerializedName("uploadId")
    val uploadId: String? = null,
    @SerializedName("storage")
    val storage : String? = null
)

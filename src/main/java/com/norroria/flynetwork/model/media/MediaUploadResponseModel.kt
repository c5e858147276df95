/*
 * Gson fills these nullable fields from the data, message and status JSON keys; absent keys leave
 * null.
 */
package com.norroria.flynetwork.model.media

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MediaUploadResponseModel(

	@field:SerializedName("data")
	val data: Data? = null,

	@field:SerializedName("message")
	val message: String? = null,

	@field:SerializedName("status")
	val status: Int? = null
)

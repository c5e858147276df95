/*
 * Response envelope wrapping the registration Data object with a message and an integer status;
 * absent keys leave fields null.
 */
package com.norroria.flynetwork.model.registerinfo

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RegisterInfoResponse(

	@field:SerializedName("data")
	val data: Data? = null,

	@field:SerializedName("message")
	val message: String? = null,

	@field:SerializedName("status")
	val status: Int? = null
)

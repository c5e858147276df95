/*
 * Response envelope holding a plain string payload, a message and an integer status; each field
 * stays null when its key is absent.
 */
package com.norroria.flynetwork.model.register

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RegisterConfigResponse(

	@field:SerializedName("data")
	val data: String? = null,

	@field:SerializedName("message")
	val message: String? = null,

	@field:SerializedName("status")
	val status: Int? = null
)

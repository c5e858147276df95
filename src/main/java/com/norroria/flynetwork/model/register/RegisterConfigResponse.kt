package com.norroria.flynetwork.model.register

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Kept from shrinking. data is a plain String here, not a nested object; all fields default to
 * null.
 */
@Keep
data class RegisterConfigResponse(

	@field:c_2("data")
	val data: String? = null,

	@field:c_2("message")
	val message: String? = null,

	@field:c_2("status")
	val status: Int? = null
)

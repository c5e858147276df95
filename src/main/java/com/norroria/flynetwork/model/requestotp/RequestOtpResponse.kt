package com.norroria.flynetwork.model.requestotp

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Kept from shrinking. error, status and data default to null, so check them before use.
 */
@Keep
data class RequestOtpResponse(

	@field:c_2("data")
	val data: Data? = null,

	@field:c_2("error")
	val error: Boolean? = null,

	@field:c_2("message")
	val message: String? = null,

	@field:c_2("status")
	val status: Int? = null
)

package com.norroria.flynetwork.model.requestotp

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * The key is_blocked maps to isBlocked as a String, unlike the Int isUpdated.
 */
@Keep
data class Data(

	@field:c_2("isUpdated")
	val isUpdated: Int? = null,

	@field:c_2("otp")
	val otp: String? = null,

	@field:c_2("deviceToken")
	val deviceToken: String? = null,

	@field:c_2("is_blocked")
	val isBlocked: String? = null
)

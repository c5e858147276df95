/*
 * OTP payload with an integer update flag, the otp and a device token; the blocked flag is read
 * from key is_blocked as a String.
 */
package com.norroria.flynetwork.model.requestotp

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Data(

	@field:SerializedName("isUpdated")
	val isUpdated: Int? = null,

	@field:SerializedName("otp")
	val otp: String? = null,

	@field:SerializedName("deviceToken")
	val deviceToken: String? = null,

	@field:SerializedName("is_blocked")
	val isBlocked: String? = null
)

package com.norroria.flynetwork.model.registerinfo

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Kept from shrinking. data is the nested registerinfo Data; every field may be null.
 */
@Keep
data class RegisterInfoResponse(

	@field:c_2("data")
	val data: Data? = null,

	@field:c_2("message")
	val message: String? = null,

	@field:c_2("status")
	val status: Int? = null
)

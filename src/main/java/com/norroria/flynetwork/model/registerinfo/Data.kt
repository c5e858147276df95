package com.norroria.flynetwork.model.registerinfo

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Kept from shrinking. Both fields default to null when a key is absent.
 */
@Keep
data class Data(

	@field:c_2("mailLogin")
	val mailLogin: String? = null,

	@field:c_2("domain")
	val domain: String? = null
)

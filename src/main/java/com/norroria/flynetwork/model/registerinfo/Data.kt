/*
 * Holds a login mail value and a domain, each nullable and read from same-named JSON keys.
 */
package com.norroria.flynetwork.model.registerinfo

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Data(

	@field:SerializedName("mailLogin")
	val mailLogin: String? = null,

	@field:SerializedName("domain")
	val domain: String? = null
)

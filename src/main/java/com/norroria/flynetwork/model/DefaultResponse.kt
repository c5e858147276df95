package com.norroria.flynetwork.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable with a null default, and data is a plain String.
 */
@Keep
data class DefaultResponse(
    @field:c_2("status") val status: Int ?=null,
    @field:c_2("message") val message: String ?=null,
    @field:c_2("data") val data: String ?=null
)

package com.norroria.flynetwork.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * data may be null, but message and status are declared non-null.
 */
@Keep
data class ValidateCallApiResponse(
    @field:c_2("data") val data: Data?,
    @field:c_2("message") val message: String,
    @field:c_2("status") val status: Int
)

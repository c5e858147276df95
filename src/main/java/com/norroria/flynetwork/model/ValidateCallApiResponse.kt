/*
 * Response to a call-validation request, wrapping an optional Data payload with message and
 * status.
 */
package com.norroria.flynetwork.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ValidateCallApiResponse(
    @field:SerializedName("data") val data: Data?,
    @field:SerializedName("message") val message: String,
    @field:SerializedName("status") val status: Int
)

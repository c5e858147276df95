/*
 * Generic Gson response shape; every field defaults to null, so absent JSON keys leave nulls.
 */
package com.norroria.flynetwork.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DefaultResponse(
    @field:SerializedName("status") val status: Int ?=null,
    @field:SerializedName("message") val message: String ?=null,
    @field:SerializedName("data") val data: String ?=null
)

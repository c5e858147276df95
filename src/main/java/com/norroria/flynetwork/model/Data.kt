/*
 * Gson-mapped pair of call-validation flags; @Keep preserves the class through shrinking for
 * reflective mapping.
 */
package com.norroria.flynetwork.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Data(
    @field:SerializedName("anotherResourceHandledThisCall") val anotherResourceHandledThisCall: Boolean,
    @field:SerializedName("validCall") val validCall: Boolean
)

package com.norroria.flynetwork.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Both flags are non-null and have no defaults, so each must be supplied.
 */
@Keep
data class Data(
    @field:c_2("anotherResourceHandledThisCall") val anotherResourceHandledThisCall: Boolean,
    @field:c_2("validCall") val validCall: Boolean
)

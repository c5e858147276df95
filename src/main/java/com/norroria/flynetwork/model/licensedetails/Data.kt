package com.norroria.flynetwork.model.licensedetails

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Both fields are mutable and nullable, so trialMode can be null as well as true or false.
 */
@Keep
data class Data(
    @c_2("apiBaseUrl")
    var apiBaseUrl: String? = null,
    @c_2("trialMode")
    var trialMode: Boolean? = null
)

package com.norroria.flynetwork.model.licensedetails

import androidx.annotation.Keep
import e5.c_2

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

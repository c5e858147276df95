/*
 * Inner payload of LicenseDetailResponse, carrying the API base URL and trial-mode flag; both
 * fields are mutable and nullable.
 */
package com.norroria.flynetwork.model.licensedetails

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Data(
    @SerializedName("apiBaseUrl")
    var apiBaseUrl: String? = null,
    @SerializedName("trialMode")
    var trialMode: Boolean? = null
)

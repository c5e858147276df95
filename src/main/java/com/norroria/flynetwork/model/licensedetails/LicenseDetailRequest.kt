/*
 * Request body that sends a license key under the JSON name licenseKey.
 */
package com.norroria.flynetwork.model.licensedetails

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LicenseDetailRequest(
    @SerializedName("licenseKey")
    val licenseKey: String
)

package com.norroria.flynetwork.model.licensedetails

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class LicenseDetailRequest(
    @c_2("licenseKey")
    val licenseKey: String
)

package com.norroria.flynetwork.model.licensedetails

import androidx.annotation.Keep
import e5.c_2

@Keep
data class LicenseDetailRequest(
    @c_2("licenseKey")
    val licenseKey: String
)

package com.norroria.flynetwork.model.licensedetails

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/*
{
"data": {
"apiBaseUrl": "string",
"trialMode": true
},
"message": "string",
"status": 0
}
*/
@Keep
data class LicenseDetailResponse(
    @c_2("data")
    val data: Data? = null,
    @c_2("message")
    val message: String? = null,
    @c_2("status")
    val status: Int? = null
)

package com.norroria.flynetwork.model.licensedetails

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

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
    @SerializedName("data")
    val data: Data? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("status")
    val status: Int? = null
)

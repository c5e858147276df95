/*
 * Groups a file token, an upload id and a JSON array of part ETags; partETags has no default.
 */
package com.norroria.flynetwork.model.media

import androidx.annotation.Keep

import com.google.gson.JsonArray

@Keep
data class AwsFileCommitRequestModel (
    var fileToken: String? = "",
    var uploadId : String? = "",
    var partETags : JsonArray
)

/*
 * Pairs an ETag with its part number; both must be passed in.
 */
package com.norroria.flynetwork.model.media

data class AwsFileUploadRequestModel(
    var etag: String?,
    var partNumber : Int
)

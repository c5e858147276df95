/*
 * Holds upload metadata strings that default to empty, and a parts count that defaults to zero;
 * @Keep guards it from shrinking.
 */
package com.norroria.flynetwork.model.media

import androidx.annotation.Keep

@Keep
data class MediaUploadRequestModel(
    var contentType: String? = "",
    var extension: String? = "",
    var parts: Int = 0,
    var msgId : String? = "",
    var toUser : String? = "",
    var groupId : String? = "",
    var type : String? = "",
    var fileToken: String? = ""
)

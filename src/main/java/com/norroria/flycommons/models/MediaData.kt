/*
 * Describes one media file, and each field defaults to empty or zero, so a no-argument constructor
 * exists.
 */
package com.norroria.flycommons.models

import androidx.annotation.Keep

@Keep
data class MediaData(
        var fileName: String = "",
        var fileSize: Long = 0L,
        var fileUrl: String = "",
        var fileLocalPath: String = "",
        var base64Thumbnail: String = "",
        var caption: String = "",
        var duration: Long = 0L
)

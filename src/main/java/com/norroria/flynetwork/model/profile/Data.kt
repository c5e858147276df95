/*
 * File tokens for an uploaded profile image; the thumbnail token defaults to empty.
 */
package com.norroria.flynetwork.model.profile

import androidx.annotation.Keep

@Keep
data class Data(
    val fileToken: String,
    var fileTokenThumb: String = ""
)

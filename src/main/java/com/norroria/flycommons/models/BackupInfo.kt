/*
 * Holds one backup's size and date as text, plus a profile-skip flag and a file id.
 */
package com.norroria.flycommons.models

import androidx.annotation.Keep
import com.norroria.FlyExtensions

@Keep
data class BackupInfo(
    var fileSize: String,
    var date: String,
    var skipProfile: Boolean = false,
    var fileId: String = FlyExtensions.emptyStringFE()
)

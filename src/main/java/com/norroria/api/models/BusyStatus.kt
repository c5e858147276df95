/*
 * Holds a busy status text with its id and whether it is the current one.
 */
package com.norroria.api.models

import androidx.annotation.Keep

@Keep
data class BusyStatus(
        var id : Long,
        var status : String,
        var isCurrentStatus : Boolean = false)

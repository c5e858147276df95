/*
 * Holds an optional coordinate pair; either value may be null when it is absent.
 */
package com.norroria.flynetwork.model.recentChat

import androidx.annotation.Keep

@Keep
data class Location(
    val latitude: Double? = null,
    val longitude: Double? = null
)

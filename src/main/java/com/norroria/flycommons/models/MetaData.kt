/*
 * Holds one text key and one text value, and both can be reassigned after construction.
 */
package com.norroria.flycommons.models

import androidx.annotation.Keep

@Keep
data class MetaData(
    var key: String,
    var value : String
)

/*
 * A mutable key and value text pair, shaped the same as MetaData and CallMetaData.
 */
package com.norroria.flycommons.models

import androidx.annotation.Keep

@Keep
data class MessageMetaData(
    var key: String,
    var value : String
)

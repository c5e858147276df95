/*
 * Links a key to a string list, and each default-built instance gets its own new list.
 */
package com.norroria.flycommons.models

import androidx.annotation.Keep

@Keep
data class MetaDataMessageList(
    var key: String = "",
    var value : ArrayList<String> = ArrayList()
)

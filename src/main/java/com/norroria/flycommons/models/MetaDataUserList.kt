package com.norroria.flycommons.models

import androidx.annotation.Keep

/**
 * Every parameter has a default, so a no-argument constructor exists as well.
 */
@Keep
data class MetaDataUserList(
    val key: String = "",
    val value: ArrayList<String> = ArrayList()
)

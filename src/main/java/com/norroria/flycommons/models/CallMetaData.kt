/*
 * A mutable key and value text pair, where equality compares both fields.
 */
package com.norroria.flycommons.models

data class CallMetaData(
    var key: String,
    var value: String
)

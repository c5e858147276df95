/*
 * Three nullable strings, all defaulting to null; unlike neighbouring models it lacks @Keep.
 */
package com.norroria.flynetwork.model

data class TurnsItem(
    val password: String? = null,
    val turn: String? = null,
    val username: String? = null
)

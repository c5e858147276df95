package com.norroria.api.utils

/**
 * Supplied by the app to turn a jid into the name shown for it.
 */
interface NameHelper {
    fun getDisplayName(jid: String): String
}

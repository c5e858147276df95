/*
 * Wraps a single nullable token string, defaulting to null.
 */
package com.norroria.flynetwork.model

import androidx.annotation.Keep

@Keep
data class Token(val token: String? = null)

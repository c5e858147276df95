/*
 * Carries only a message string, and @Keep holds the class through code shrinking.
 */
package com.norroria.flycommons.models

import androidx.annotation.Keep

@Keep
data class FeedBackResponse(val message: String)

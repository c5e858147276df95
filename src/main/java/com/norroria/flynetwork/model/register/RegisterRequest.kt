/*
 * Holds the registration payload as one non-null string, with no JSON key annotation.
 */
package com.norroria.flynetwork.model.register

import androidx.annotation.Keep

@Keep
data class RegisterRequest(
    val registerData: String
)

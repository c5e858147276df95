/*
 * Request body for account deletion, holding a required reason and feedback text.
 */
package com.norroria.flynetwork.model.deleteaccount

import androidx.annotation.Keep

@Keep
data class DeleteAccountRequest(
    val reason: String,
    val feedback: String
)

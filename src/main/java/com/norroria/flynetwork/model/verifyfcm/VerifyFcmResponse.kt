package com.norroria.flynetwork.model.verifyfcm

import androidx.annotation.Keep

/**
 * Reply of verifyuser.
 */
@Keep
data class VerifyFcmResponse(
    val status: Int? = null,
    val message: String? = null
)

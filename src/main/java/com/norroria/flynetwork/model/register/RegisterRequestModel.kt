package com.norroria.flynetwork.model.register

import androidx.annotation.Keep

/**
 * What the app gives to register (or log in) a user; the SDK adds the licence key and device.
 */
@Keep
data class RegisterRequestModel(
    val identifier: String,
    val deviceToken: String = "",
    val voipDeviceToken: String = "",
    val forceRegister: Boolean = true,
    val userType: String = "",
    val metaData: Any? = null
)

/*
 * Wraps one file token string, the payload nested inside FileUploadResponse.
 */
package com.norroria.flycommons.models

data class Data(
    val fileToken: String
)

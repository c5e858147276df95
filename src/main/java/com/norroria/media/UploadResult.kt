/*
 * Bundles an upload's taskId, response text, encryption key and error flag.
 */
package com.norroria.media

/**
 * isError defaults to false, so a result counts as success unless flagged.
 */
data class UploadResult(
    val taskId: String,
    val responseData: String,
    val encryptionKey: String,
    val isError : Boolean = false
)

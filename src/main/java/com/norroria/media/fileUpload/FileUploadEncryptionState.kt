/*
 * Wraps a single cipherState byte array as one value.
 */
package com.norroria.media.fileUpload

/**
 * Generated equals and hashCode compare cipherState by reference, not contents.
 */
data class FileUploadEncryptionState(
    val cipherState: ByteArray
)

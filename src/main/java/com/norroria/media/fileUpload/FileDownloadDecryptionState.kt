/*
 * Pairs an iv byte array with a state byte array.
 */
package com.norroria.media.fileUpload

/**
 * Generated equals and hashCode compare these arrays by reference, not contents.
 */
data class FileDownloadDecryptionState(
    val iv: ByteArray,
    val state: ByteArray
)

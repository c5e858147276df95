/*
 * Bundles an encryption flag, the file to encrypt and a random key string.
 */
package com.norroria.media.newfilecompression.encryption

import java.io.File

data class Encryption(var isEncryptionNeed: Boolean = false, var encryptionFile: File? = null, var randomKeyString: String = "")

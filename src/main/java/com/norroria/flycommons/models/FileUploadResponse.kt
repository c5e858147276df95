/*
 * Combines an integer status, a Data payload with the file token, and a message.
 */
package com.norroria.flycommons.models

data class FileUploadResponse(val status : Int, val data: Data, val message: String)

package com.norroria.media

/**
 * Names the parts of a file upload.
 */
object FileUpload {
    /** What describes one file to upload to a FileUploadTask. */
    interface FileUploadHelper
}

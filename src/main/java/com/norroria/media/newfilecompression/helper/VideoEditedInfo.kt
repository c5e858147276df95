package com.norroria.media.newfilecompression.helper

/**
 * Stand-in for the vendored video-compression settings: only the cancel flag its callers use.
 */
class VideoEditedInfo {
    @Volatile
    var canceled = false
}

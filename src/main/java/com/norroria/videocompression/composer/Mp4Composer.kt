package com.norroria.videocompression.composer

/**
 * Stand-in for the vendored MP4 composer, which is not in the tree: only the cancel its callers use.
 */
class Mp4Composer {
    @Volatile
    private var canceled = false

    fun cancel() {
        canceled = true
    }
}

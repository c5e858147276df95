package com.norroria.utils;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * close() is overridden without the checked IOException, so callers need no catch block.
 */
public final class CustomMediaMetadataRetriever extends MediaMetadataRetriever {

    /**
     * Releases the retriever; an IOException from release() is printed
     * instead of being thrown.
     */
    @Override
    public void close() {
        try {
            release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Task posted by startUploadMedia when operations are already registered. It runs the same
 * uploadMedia call without re-checking the map, and it is not kept for cancellation.
 */
package com.norroria.media;

import android.content.Context;

import com.norroria.flydatabase.model.Message;

public final class RetryUploadMediaTask implements Runnable {
    public final Context context;
    public final Message message;

    public RetryUploadMediaTask(Context context, Message message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public final void run() {
        MediaUploadDownloadManager.INSTANCE.uploadMedia(this.context, this.message);
    }
}

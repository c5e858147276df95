/*
 * Delayed task posted by startUploadMedia when no operation is registered; it runs uploadMedia
 * with the stored context and message.
 */
package com.norroria.media;

import android.content.Context;

import com.norroria.flydatabase.model.Message;

public final class UploadMediaTask implements Runnable {
    public final Context context;
    public final Message message;

    public UploadMediaTask(Context context, Message message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public final void run() {
        MediaUploadDownloadManager.INSTANCE.uploadMedia(this.context, this.message);
    }
}

/*
 * Runnable posted by MediaUploadDownloadManager.downloadMedia. When run, it starts a download
 * through a new MediaOperation wired to the shared completion listener, then registers that
 * operation under the message id. Listener callbacks take effect only after that registration.
 */
package com.norroria.media;

import android.content.Context;

import com.norroria.flycommons.LogMessage;
import com.norroria.flydatabase.model.Message;

public final class DownloadMediaTask implements Runnable {
    public final Message message;
    public final Context context;

    public DownloadMediaTask(Message message, Context context) {
        this.message = message;
        this.context = context;
    }

    @Override
    public final void run() {
        LogMessage.d(" #FileDownloadTask ", "#chat#group#media downloadMedia mid: " + this.message.getMid());
        MediaOperation mediaOperation = new MediaOperation(this.context, this.message, MediaUploadDownloadManager.mediaCompletionListener);
        mediaOperation.downloadFileFromServer(this.message);
        MediaUploadDownloadManager.INSTANCE.getMediaOperationsMap().put(this.message.getMid(), mediaOperation);
    }
}

/*
 * Posted through runOnUiThread by the upload progress callback. Like the download notifier, it
 * fetches the listener at run time and reports through the shared onUploadDownloadProgressChanged
 * method with the id and percentage.
 */
package com.norroria.media;

import com.norroria.api.ChatEventsManager;
import com.norroria.api.chat.MessageEventsListener;
import com.norroria.flydatabase.model.Message;

public final class UploadProgressNotifier implements Runnable {
    public final Message message;
    public final int progress;

    public UploadProgressNotifier(Message message, int progress) {
        this.message = message;
        this.progress = progress;
    }

    @Override
    public final void run() {
        MessageEventsListener messageEventListener = ChatEventsManager.getMessageEventListener();
        String mid = this.message.getMid();
        messageEventListener.onUploadDownloadProgressChanged(mid, this.progress);
    }
}

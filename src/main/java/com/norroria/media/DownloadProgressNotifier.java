/*
 * Posted through runOnUiThread by the download progress callback. It passes the percentage and
 * message id to the message event listener, which it fetches when it runs rather than when it was
 * posted.
 */
package com.norroria.media;

import com.norroria.api.ChatEventsManager;
import com.norroria.api.chat.MessageEventsListener;
import com.norroria.flydatabase.model.Message;

public final class DownloadProgressNotifier implements Runnable {
    public final Message message;
    public final int progress;

    public DownloadProgressNotifier(Message message, int progress) {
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

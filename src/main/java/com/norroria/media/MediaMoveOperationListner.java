/*
 * Callback for being told that a media copy has finished.
 */
package com.norroria.media;

public interface MediaMoveOperationListner {

    public void onCopyCompleted();
}

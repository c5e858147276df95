/*
 * Applies the server's reply to an archive or unarchive request. On failure it stores the message
 * in data and reports false with no throwable. On success it changes and saves the recent chat,
 * then reports true. Both reports run on the UI thread.
 */
package com.norroria.api

import com.norroria.FlyExtensions
import com.norroria.flycommons.FlyCallback
import com.norroria.flydatabase.model.Recent
import com.norroria.xmpp.StanzaResponseListener

/**
 * When the server acknowledges the archive state,
 * the local recent-chat record is updated and the final callback is delivered.
 */
internal class UpdateArchiveStanzaListener(
    private val isArchiveChat: Boolean,
    private val recentChat: Recent,
    private val flyCallback: FlyCallback,
    private val data: HashMap<String, Any>
) : StanzaResponseListener {
    override fun onFailure(message: String) {
        FlyExtensions.addMessage(data, message)
        FlyExtensions.runOnUiThread {
            flyCallback.flyResponse(false, null, data)
        }
    }

    override fun onSuccess(response: Any?) {
        // Archiving also clears pinning and the pin time, while unarchiving resets only the
        // archive flag and leaves the pin state as it was.
        if (isArchiveChat) {
            recentChat.setArchive(true)
            recentChat.setIsPinned(false)
            recentChat.setPinnedTime(null)
        }
        else
            recentChat.setArchive(false)
        recentChat.update()
        FlyExtensions.runOnUiThread {
            flyCallback.flyResponse(true, null, data)
        }
    }
}

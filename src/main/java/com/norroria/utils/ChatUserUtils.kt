/*
 * Provides static entry points for Java callers. One builds an offline receipt record through
 * DatabaseUtils, and the other starts the automatic download of a message's media.
 */
package com.norroria.utils

import com.norroria.flycommons.FlyCommons
import com.norroria.flydatabase.DatabaseUtils
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.OfflineReceipt
import com.norroria.media.MediaUploadDownloadManager

/**
 * Receipt and media helpers for incoming chat messages.
 */
object ChatUserUtils {

    @JvmStatic
    fun getOfflineReceipt(
        messageId: String?,
        doesReceivedReceiptAcknowledged: Boolean,
        doesSeenReceiptAcknowledged: Boolean,
        toJid: String?
    ): OfflineReceipt = DatabaseUtils.getOfflineReceipt(
        messageId, doesReceivedReceiptAcknowledged, doesSeenReceiptAcknowledged, toJid
    )

    @JvmStatic
    fun mediaAutoDownload(message: Message) {
        // The application context is used, so callers need not supply a context.
        MediaUploadDownloadManager.INSTANCE.downloadMedia(FlyCommons.applicationContext, message)
    }
}

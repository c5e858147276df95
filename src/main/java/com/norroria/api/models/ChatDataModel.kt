/*
 * Carries a subject, message text and media attachment URIs. Each field has a default, so any of
 * them may be omitted.
 */
package com.norroria.api.models

import android.net.Uri
import androidx.annotation.Keep
import com.norroria.FlyExtensions

@Keep
data class ChatDataModel (
    var subject : String = FlyExtensions.emptyStringFE(),
    var messageContent : String = FlyExtensions.emptyStringFE(),
    var mediaAttachmentsUri : ArrayList<Uri> = arrayListOf(),
)

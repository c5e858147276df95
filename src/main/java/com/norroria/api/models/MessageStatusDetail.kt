/*
 * One member's status for a message, with the time as text and that member's profile.
 */
package com.norroria.api.models

import androidx.annotation.Keep
import com.norroria.api.MessageStatus
import com.norroria.api.contacts.ProfileDetails

@Keep
data class MessageStatusDetail(
    var messageId: String,
    var userJid: String,
    var status: MessageStatus,
    var time: String,
    var memberProfileDetails: ProfileDetails
)

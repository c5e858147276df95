/*
 * Holds one recent-chat entry read from JSON. Sender, recipient and participant details, status
 * counters and timestamps are flat fields, and attached content sits in nested Media, Contact,
 * Location and MeetChat objects. Every property defaults to null except mentionedUsersIds, which
 * has no default and must be supplied.
 */
package com.norroria.flynetwork.model.recentChat

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

@Keep
data class ChatListData(
    val chatType: String? = null,
    val messageType: String? = null,
    val messageId: String? = null,
    val message: String? = null,
    val sentTime: String? = null,
    val deliveryStatus: Int? = null,
    val archiveStatus: Int? = null,
    val fromUser: String? = null,
    val fromUserName: String? = null,
    val fromUserImage: String? = null,
    val fromUserThumbImage: String? = null,
    val toUser: String? = null,
    val toUserName: String? = null,
    val toUserImage: String? = null,
    val toUserThumbImage: String? = null,
    val participant: String? = null,
    val participantName: String? = null,
    val participantImage: String? = null,
    val participantThumbImage: String? = null,
    val recallStatus: Int? = null,
    val unread: Int? = null,
    val unreadMessageId: String? = null,
    val adminBlocked: Int? = null,
    val media: Media? = null,
    val contact: Contact? = null,
    val location: Location? = null,
    val meet: MeetChat? = null,
    val jid: String? = null,
    val epochTimestamp: Long? = null,
    val mentionedUsersIds: ArrayList<String>,
    val messageTime: Long? = null,
    val topicId: String? = null,
    @SerializedName("metadata") val metaData: JsonElement? = null,
)

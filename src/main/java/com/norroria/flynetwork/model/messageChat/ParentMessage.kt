/*
 * Carries one chat message: sender and recipient names and images, status codes for delivery,
 * recall, starring and deletion, per-user delivery and read entries, optional contact, media or
 * location content, and reply, topic and mention references. Nearly every field is nullable with a
 * default, so partly filled data still builds an instance.
 */
package com.norroria.flynetwork.model.messageChat

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

@Keep
data class ParentMessage(
    val contact: Contact? = null,
    val deletedStatus: Int? = null,
    val deliveryAndReadInfo: ArrayList<DeliverReadInfoList> = arrayListOf(),
    val deliveryStatus: Int? = null,
    val epochTimestamp: Long? = null,
    val fileId: String? = null,
    val fromUser: String? = null,
    val fromUserImage: String? = null,
    val fromUserName: String? = null,
    val fromUserThumbImage: String? = null,
    val jid: String? = null,
    val media: Media? = null,
    val location: Location? = null,
    val message: String? = null,
    val messageId: String? = null,
    val messageNotification: Int? = null,
    val messageType: String? = null,
    val mimeType: String? = null,
    val recallStatus: Int? = null,
    val replyTo: String? = null,
    val sentTime: String? = null,
    val starredStatus: Int? = null,
    val toUser: String? = null,
    val toUserImage: String? = null,
    val toUserName: String? = null,
    val toUserThumbImage: String? = null,
    val mentionedUsersIds: ArrayList<String>,
    val topicId: String? = null,
    @SerializedName("metaData") val metaData: JsonElement? = null
):Serializable

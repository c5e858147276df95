/*
 * Builds the outgoing MessageBody from a stored MessageDetail. The base text, type, reply,
 * nickname and mentions are copied first. The message type then picks which single extra part is
 * filled in from the detail.
 */
package com.norroria

import com.norroria.flydatabase.model.MessageDetail
import com.norroria.models.ContactBody
import com.norroria.models.LocationBody
import com.norroria.models.MediaBody
import com.norroria.models.MeetingMessageBody
import com.norroria.models.MessageBody

/**
 * The body sent for a message: its text, type and reply, with the part its type carries.
 */
fun convertMessageBodyModel(messageDetail: MessageDetail): MessageBody {
    val body = MessageBody(messageDetail.getMessage(), messageDetail.getMessageType(), messageDetail.getReplyTo())
    body.nickName = messageDetail.getNickName()
    body.mentionedUsersIds = messageDetail.getMentionedUsersIds()
    // A type that matches no branch, such as plain text, gets only the base fields. A matched type
    // whose part is null also adds nothing.
    when (messageDetail.getMessageType()) {
        "contact" -> messageDetail.getContact()?.let {
            body.contact = ContactBody(it.getName(), it.getPhoneNumber(), it.getActiveStatus())
        }
        "location" -> messageDetail.getLocation()?.let {
            body.location = LocationBody(it.getLatitude(), it.getLongitude())
        }
        "meet" -> messageDetail.getMeet()?.let {
            // A missing scheduled time is sent as 0L.
            body.meet = MeetingMessageBody(it.getMeetTitle(), it.getMeetLink(), it.getMeetScheduledDateTime() ?: 0L)
        }
        "image", "video", "audio", "file" -> messageDetail.getMedia()?.let {
            // The four media types share one MediaBody that is filled field by field, so any field
            // added to the media model needs its own line here.
            val media = MediaBody()
            media.caption = it.getCaption()
            media.fileName = it.getFileName()
            media.file_type = it.getFileType()
            media.file_key = it.getFileKey()
            media.file_url = it.getFileUrl()
            media.file_size = it.getFileSize()
            media.duration = it.getDuration()
            media.audioType = it.getAudioType()
            media.local_path = it.getLocalPath()
            media.thumb_image = it.getThumbImage()
            media.androidWidth = it.getAndroidWidth()
            media.androidHeight = it.getAndroidHeight()
            media.webWidth = it.getWebWidth()
            media.webHeight = it.getWebHeight()
            media.setLargeFile(it.getIsLargeFile())
            body.media = media
        }
    }
    return body
}

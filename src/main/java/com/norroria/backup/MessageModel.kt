/*
 * Holds one chat message's fields and turns them into an Android Parcel and back again.
 * writeToParcel and the Parcel constructor must handle fields in exactly the same order, because a
 * Parcel has no field names. CREATOR is the static entry point that rebuilds an instance from that
 * stream. Each nested model is preceded by a 1/0 presence flag, and the status list also carries a
 * count before its entries.
 */
package com.norroria.backup

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.norroria.emptyString

/**
 * Keep stops shrinking tools from removing or renaming this class. Only messageId, chatUserJid and
 * messageType are required; every other field defaults to null, false, 0 or an empty string.
 */
@Keep
data class MessageModel(var messageId: String,
                        var chatUserJid: String,
                        var messageType: String,
                        var chatType: String? = null,
                        var messageTime: String? = null,
                        var messageStatus: Int = 0,
                        var groupUserSenderJid: String? = null,
                        var replyToMessageId: String? = null,
                        var isCarbon: Boolean = false,
                        var isSender: Boolean = false,
                        var isStarred:Boolean = false,
                        var isRecalled:Boolean = false,
                        var isDeleted:Boolean = false,
                        var mentionedUsersIds: List<String>? = null,
                        var textModel: TextModel? = null,
                        var locationModel: LocationModel? = null,
                        var contactModel: ContactModel? = null,
                        var meetChat: MeetChat? = null,
                        var mediaModel: MediaModel? = null,
                        var messageStatusList: ArrayList<StatusModel>? = null,
                        var metaData: String = "",
                        var topicId: String = "",
                        var editMessageId : String = emptyString(),
                        var isEdited:Boolean=false
) : Parcelable {

    /**
     * Reads values in the same order writeToParcel wrote them. The !! reads throw
     * NullPointerException if that slot holds a null string. Each boolean comes from an int, so
     * any nonzero value counts as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.createStringArrayList(),
        if (parcel.readInt() != 0) TextModel.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) LocationModel.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) ContactModel.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) MeetChat.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) MediaModel.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) ArrayList<StatusModel>().apply {
            // The count is read only after a presence flag of 1. For example, two statuses arrive
            // as the ints 1 and 2, followed by the contents of both StatusModels.
            val size = parcel.readInt()
            repeat(size) {
                add(StatusModel.CREATOR.createFromParcel(parcel))
            }
        } else null,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0
    )

    /**
     * Any field added or reordered here must change the Parcel constructor in the same way. The
     * flags argument is not used, and nested models are always written with flags 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(messageId)
        parcel.writeString(chatUserJid)
        parcel.writeString(messageType)
        parcel.writeString(chatType)
        parcel.writeString(messageTime)
        parcel.writeInt(messageStatus)
        parcel.writeString(groupUserSenderJid)
        parcel.writeString(replyToMessageId)
        parcel.writeInt(if (isCarbon) 1 else 0)
        parcel.writeInt(if (isSender) 1 else 0)
        parcel.writeInt(if (isStarred) 1 else 0)
        parcel.writeInt(if (isRecalled) 1 else 0)
        parcel.writeInt(if (isDeleted) 1 else 0)
        // On reading, createStringArrayList gives back null for a null list, so mentionedUsersIds
        // keeps its nullness.
        parcel.writeStringList(mentionedUsersIds)
        // Nested models: presence flag followed by the model's own content
        textModel?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        locationModel?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        contactModel?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        meetChat?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        mediaModel?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        // A null list writes only a 0. An empty list writes 1 and then a count of 0, so the reader
        // can tell null and empty apart.
        parcel.writeInt(if (messageStatusList != null) 1 else 0)
        if (messageStatusList != null) {
            parcel.writeInt(messageStatusList?.size ?: 0)
            messageStatusList?.forEach { statusModel ->
                statusModel.writeToParcel(parcel, 0)
            }
        }
        // These three fields are non-null, so the constructor's !! reads succeed for parcels
        // written here.
        parcel.writeString(metaData)
        parcel.writeString(topicId)
        parcel.writeString(editMessageId)
        parcel.writeInt(if (isEdited) 1 else 0)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MessageModel> = object : Parcelable.Creator<MessageModel> {
            override fun createFromParcel(parcel: Parcel): MessageModel {
                return MessageModel(parcel)
            }

            // Returns an array of nulls that the caller fills with rebuilt messages.
            override fun newArray(size: Int): Array<MessageModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}

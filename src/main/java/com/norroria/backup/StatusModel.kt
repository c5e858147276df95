/*
 * Lets one recipient's receipt record pass through an Android Parcel: writeToParcel writes the six
 * string fields in declaration order and Creator reads them back in that order, so both sides must
 * change together.
 */
package com.norroria.backup

import android.os.Parcel
import android.os.Parcelable

/**
 * The receipt times of one recipient of a sent message.
 */
data class StatusModel(
    var id: String,
    var jid: String?,
    var acknowledgedTime: String?,
    var receivedTime: String?,
    var seenTime: String?,
    var broadcastMessageId: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(jid)
        parcel.writeString(acknowledgedTime)
        parcel.writeString(receivedTime)
        parcel.writeString(seenTime)
        parcel.writeString(broadcastMessageId)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<StatusModel> {
        /**
         * Only id is required: if the first string read is null, the !! throws
         * NullPointerException, while the other five may come back null.
         */
        override fun createFromParcel(parcel: Parcel): StatusModel = StatusModel(
            parcel.readString()!!, parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString()
        )

        override fun newArray(size: Int): Array<StatusModel?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StatusModel> = Creator()
    }
}

/*
 * Carries a titled meeting link with an optional scheduled time through an Android Parcel.
 * writeToParcel writes the title, the link and the flagged time in that order, and Creator reads
 * them back in the same order.
 */
package com.norroria.backup

import android.os.Parcel
import android.os.Parcelable

data class MeetChat(
    var title: String,
    var link: String?,
    var scheduledDateTime: Long?,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.title)
        parcel.writeString(this.link)
        // Nullable long is written as a presence flag followed by the value
        if (this.scheduledDateTime == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(this.scheduledDateTime!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<MeetChat> {
        override fun createFromParcel(parcel: Parcel): MeetChat {
            return MeetChat(
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<MeetChat?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Static field required by the Parcelable framework.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MeetChat> = Creator()
    }
}

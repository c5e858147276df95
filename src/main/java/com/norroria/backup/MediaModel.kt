/*
 * Moves media file metadata through an Android Parcel so it can cross component boundaries.
 * writeToParcel writes every field in one fixed order, and the nested Creator reads them back in
 * that same order while filling the constructor arguments by position, so any change to the field
 * order must be made in both places at once.
 */
package com.norroria.backup

import android.os.Parcel
import android.os.Parcelable
import com.norroria.emptyString

data class MediaModel(
    var fileUrl: String? = null,
    var fileType: String? = null,
    var fileKey: String? = null,
    var fileSize: Long? = null,
    var fileName: String? = null,
    var caption: String? = null,
    var duration: Long? = null,
    var thumbImage: String? = null,
    var localFileName: String = emptyString(),
    val webWidth: Int,
    val webHeight: Int,
    val androidWidth: Int,
    val androidHeight: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.fileUrl)
        parcel.writeString(this.fileType)
        parcel.writeString(this.fileKey)
        // Nullable longs are written as a presence flag followed by the value
        if(this.fileSize==null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(this.fileSize!!)
        }
        parcel.writeString(this.fileName)
        parcel.writeString(this.caption)
        if(this.duration==null) parcel.writeInt(0)else{
            parcel.writeInt(1)
            parcel.writeLong(this.duration!!)
        }
        parcel.writeString(this.thumbImage)
        // localFileName is non-nullable, so a string is always written here and the reader can
        // assert it with !!.
        parcel.writeString(localFileName)
        parcel.writeInt(this.webWidth)
        parcel.writeInt(this.webHeight)
        parcel.writeInt(this.androidWidth)
        parcel.writeInt(this.androidHeight)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<MediaModel> {
        override fun createFromParcel(parcel: Parcel): MediaModel {
            // Arguments follow constructor order, which matches the write order; for example the
            // fourth argument consumes the fileSize flag and, only if that flag is not 0, the long
            // that follows it.
            return MediaModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString()!!,parcel.readInt(),parcel.readInt(),parcel.readInt(),parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<MediaModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaModel> = Creator()
    }
}

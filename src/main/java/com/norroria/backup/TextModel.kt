/*
 * Lets a single piece of text pass through an Android Parcel as one string; the Creator reads it
 * back and throws NullPointerException if that string is null.
 */
package com.norroria.backup

import android.os.Parcel
import android.os.Parcelable

data class TextModel(var text: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<TextModel> {
        override fun createFromParcel(parcel: Parcel): TextModel = TextModel(parcel.readString()!!)

        override fun newArray(size: Int): Array<TextModel?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextModel> = Creator()
    }
}

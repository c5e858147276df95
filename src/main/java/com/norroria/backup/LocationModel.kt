/*
 * Lets a latitude and longitude pair pass through an Android Parcel as two doubles.
 */
package com.norroria.backup

import android.os.Parcel
import android.os.Parcelable

data class LocationModel(var latitude: Double, var longitude: Double) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<LocationModel> {
        /**
         * Kotlin evaluates arguments left to right, so the first double read becomes the latitude,
         * matching the write order above.
         */
        override fun createFromParcel(parcel: Parcel): LocationModel = LocationModel(parcel.readDouble(), parcel.readDouble())

        override fun newArray(size: Int): Array<LocationModel?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LocationModel> = Creator()
    }
}

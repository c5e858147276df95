/*
 * Lets a contact and its phone numbers pass through an Android Parcel. writeToParcel writes the
 * name, then every number, then every status as two parallel string lists, and Creator reads them
 * back in that same order and pairs them by index.
 */
package com.norroria.backup

import android.os.Parcel
import android.os.Parcelable

/**
 * In a parcel the numbers travel as two string lists, numbers and their active status.
 */
data class ContactModel(var name: String, var numbers: List<NumberModel> = emptyList()) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeStringList(numbers.map { it.number })
        parcel.writeStringList(numbers.map { it.activeStatus })
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<ContactModel> {
        override fun createFromParcel(parcel: Parcel): ContactModel {
            val name = parcel.readString()!!
            val numbers = parcel.createStringArrayList() ?: arrayListOf()
            val statuses = parcel.createStringArrayList() ?: arrayListOf()
            // zip stops at the shorter list, so two numbers read with one status come back as a
            // single NumberModel.
            return ContactModel(name, numbers.zip(statuses) { number, status -> NumberModel(number, status) })
        }

        override fun newArray(size: Int): Array<ContactModel?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContactModel> = Creator()
    }
}

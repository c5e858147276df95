/*
 * Describes one stored backup as Gson reads it and Parcelize passes it between Android components;
 * every field is nullable, so callers must check each one before use.
 */
package com.norroria.flynetwork.model.backup

import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Data(

	@field:SerializedName("fileToken")
	val fileToken: String? = null,

	@field:SerializedName("lastUpdated")
	val lastUpdated: String? = null,

	@field:SerializedName("size")
	val size: Long? = null,

	@field:SerializedName("username")
	val username: String? = null
) : Parcelable

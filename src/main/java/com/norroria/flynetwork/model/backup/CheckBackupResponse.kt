/*
 * Wraps a backup-check reply, a numeric status plus a nested Data record, and either stays null
 * when the JSON omits it.
 */
package com.norroria.flynetwork.model.backup

import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class CheckBackupResponse(

	@field:SerializedName("data")
	val data: Data? = null,

	@field:SerializedName("status")
	val status: Int? = null
) : Parcelable

/*
 * Holds the message and numeric status that Gson reads from a backup-restore reply; a missing key
 * leaves its field null.
 */
package com.norroria.flynetwork.model.backup

import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class BackupRestoreResponse(

    @field:SerializedName("message")
    val message: String? = null,

    @field:SerializedName("status")
    val status: Int? = null
) : Parcelable

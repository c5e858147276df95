/*
 * Holds up to five multipart parts: a file plus msgId, toUser, groupId and type.
 */
package com.norroria.flynetwork.model.media

import androidx.annotation.Keep

import okhttp3.MultipartBody

@Keep
data class MediaUploadModel  (
    var file : MultipartBody.Part?,
    var msgId : MultipartBody.Part?=null,
    var toUser : MultipartBody.Part?=null,
    var groupId : MultipartBody.Part?=null,
    var type : MultipartBody.Part?=null,
) {
    /**
     * Sets every part to null, so callers can fill fields in one by one.
     */
    constructor() : this(null, null, null, null, null)
}

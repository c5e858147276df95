/*
 * One user-list entry: contact, image, nickname, status and id strings plus an integer admin-block
 * value, each nullable and defaulting to null.
 */
package com.norroria.flynetwork.model.userlist

import androidx.annotation.Keep

@Keep
data class UserListData(
        val email: String? = null,
        val image: String? = null,
        val thumbImage : String? = null,
        val mobileNumber: String? = null,
        val nickName: String? = null,
        val status: String? = null,
        val userId: String? = null,
        val isAdminBlocked: Int? = null
)

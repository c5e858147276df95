/*
 * Paged user-list payload; counts default to zero, the list to empty.
 */
package com.norroria.flynetwork.model.userlist

import androidx.annotation.Keep

@Keep
data class Data(
        val totalPages: Int = 0,
        val totalRecords: Int = 0,
        val userList: ArrayList<UserListData> = ArrayList()
)

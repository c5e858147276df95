/*
 * Holds one page of the recent chat list, with page and record totals.
 */
package com.norroria.flynetwork.model.recentChat

import androidx.annotation.Keep

@Keep
data class Data(
        val totalPages: Int = 0,
        val totalRecords: Int = 0,
        val chatList: ArrayList<ChatListData> = arrayListOf()
)

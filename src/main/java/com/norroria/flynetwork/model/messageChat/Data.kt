/*
 * Holds one page of chat list results; both totals default to zero and the list to empty.
 */
package com.norroria.flynetwork.model.messageChat

import androidx.annotation.Keep

@Keep
data class Data(
        val totalPages: Int = 0,
        val totalRecords : Int = 0,
        val chatList : ArrayList<MessageListData> = ArrayList()

)

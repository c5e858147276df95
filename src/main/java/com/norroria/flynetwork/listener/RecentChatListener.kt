/*
 * Callback contract for handing back a fetched recent-chat list.
 */
package com.norroria.flynetwork.listener

import com.norroria.api.models.ChatListParams
import com.norroria.flycommons.FlyCallback
import com.norroria.flynetwork.model.recentChat.ChatListData

interface RecentChatListener {
    /**
     * isRefresh defaults to false and chatListParams to null when callers omit them.
     */
    fun onRecentChatListFetched(chatList: MutableList<ChatListData>, isCached : Boolean, flyCallback: FlyCallback, isRefresh : Boolean = false, chatListParams: ChatListParams? = null)
}

/*
 * Answers a recent-chat request from the chats FlyCore already holds, or by fetching a page, and
 * replies through the FlyCallback with the shared map. A limit that is not positive is rejected at
 * once with an error message in the map and a FlyException with code 799. If
 * FlyCore.getRecentChats returns chats, they are converted and sent back on the main dispatcher.
 * If it returns none, the whole request, callback included, goes to FlyCore.fetchRecentChatPage.
 */
package com.norroria.api

import com.norroria.R
import com.norroria.addData
import com.norroria.addMessage
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.exception.FlyException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecentChatHistoryFetcher(
    private val limit: Int,
    private val map: HashMap<String, Any>,
    private val callback: FlyCallback,
    private val forceRefresh: Boolean
) {

    suspend fun load() {
        // Zero counts as invalid, so a limit of 0 never reaches FlyCore. This error path calls the
        // callback on the caller's dispatcher, while the success path switches to the main
        // dispatcher.
        if (limit <= 0) {
            val message = ChatManager.applicationContext
                .getString(R.string.fly_error_limit_is_not_valid)
            addMessage(map, message)
            callback.flyResponse(
                false,
                FlyException(
                    ChatManager.applicationContext.getString(R.string.fly_error_limit_is_not_valid),
                    799
                ),
                map
            )
            return
        }

        var recentChatList = FlyCore.getRecentChats(limit, forceRefresh)
        if (recentChatList.isNotEmpty()) {
            // The last-fetch timestamp is read only for the debug log below.
            val timeStamp = SharedPreferenceManager.instance.getString("recentChatLastFetchedTimeStamp")
            addData(map, FlyCore.convertToRecentChats(recentChatList))
            LogMessage.d(" #recentChatHistory ", "#recent get from LOCAL DB TIMESTAMP---$timeStamp")
            LogMessage.d(" #recentChatHistory ", "#recent get from LOCAL DB DB_responseSize---" + recentChatList.size)
            // Main.immediate runs the callback at once if load is already on the main thread, and
            // otherwise posts it there.
            withContext(Dispatchers.Main.immediate) {
                callback.flyResponse(true, null, map)
            }
        } else {
            FlyCore.fetchRecentChatPage(map, limit, forceRefresh, callback)
        }
    }
}

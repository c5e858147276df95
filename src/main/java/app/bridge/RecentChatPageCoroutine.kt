package app.bridge

import io.flutter.plugin.common.MethodChannel

import com.norroria.api.RecentChatListBuilder
import com.norroria.api.models.RecentChat
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage

import java.util.ArrayList

/**
 * Loads either the first page or the next page of recent chats, chosen solely by firstPage, and
 * answers the Flutter call from the SDK callback.
 */
internal suspend fun recentChatPage(
    firstPage: Boolean,
    recentChatListBuilder: RecentChatListBuilder,
    result: MethodChannel.Result,
) {
    if (firstPage) {
        LogMessage.d("chat history ", "first page")
        recentChatListBuilder.loadRecentChatList(FlyCallback { isSuccess, throwable, responseData ->
            if (isSuccess) {
                // The "data" entry is read as the list of recent chats.
                val userList = responseData!!["data"] as ArrayList<RecentChat>
                LogMessage.d("chat history item count", responseData.toString())
                // The whole response map is mapped and returned, not just the chat list.
                result.success(ChatMessageMapper.toMap(responseData))
            } else {
                // Failure reports the throwable's message, null when absent, with no details.
                result.error("500", throwable?.message, null)
            }
        })

    } else {
        LogMessage.d("chat history next set data", "firstSet $firstPage")
        // Later pages come from the same builder and are answered the same way.
        recentChatListBuilder.nextSetOfData(FlyCallback { isSuccess, throwable, responseData ->
            if (isSuccess) {
                result.success(ChatMessageMapper.toMap(responseData!!))
            } else {
                result.error("500", throwable?.message, null)
            }
        })
    }
}

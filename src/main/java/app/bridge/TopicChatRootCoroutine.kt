/*
 * Loads one page of topic-based recent chats from a TopicChatListBuilder and hands it to a Flutter
 * method reply. invokeInScope launches a coroutine that chooses the first-page load or the
 * next-page load according to the constructor flag. The builder's callback then routes to a
 * companion handler, which logs the item count and replies either with the recent chats mapped by
 * ChatMessageMapper or with an error on failure.
 */
package app.bridge

import com.norroria.api.TopicChatListBuilder
import com.norroria.api.models.RecentChat
import com.norroria.flycommons.LogMessage
import com.norroria.models.TopicChatListParams
import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TopicChatRootCoroutine(
    private val isFirstPage: Boolean,
    private val params: TopicChatListParams,
    private val builder: TopicChatListBuilder,
    private val result: Result
) {

    /**
     * Returns the launched Job; the Flutter reply is sent only from within the builder callback.
     */
    fun invokeInScope(scope: CoroutineScope) = scope.launch {

        if(isFirstPage){
            // params is read only for this log line; the builder load itself is given just the
            // callback.
            LogMessage.d("topic chat history ","first page ${params.topicId} ${params.limit}")
            val callback = com.norroria.flycommons.FlyCallback { isSuccess, flyException, data ->
                handleFirstPage(result, isSuccess, flyException, data)
            }
            builder.loadTopicBasedChatList(callback)
        }else{
            val callback = com.norroria.flycommons.FlyCallback { isSuccess, flyException, data ->
                handleNextPage(result, isSuccess, flyException, data)
            }
            builder.nextSetOfTopicBasedChatList(callback)
        }


    }

    companion object {

        private fun handleFirstPage(
            result: Result,
            isSuccess: Boolean,
            flyException: Throwable?,
            data: HashMap<String, Any>
        ) {
            if (isSuccess) {
                @Suppress("UNCHECKED_CAST")
                val chatList = data["data"] as ArrayList<RecentChat>
                LogMessage.d("topic chat history item count",chatList.size.toString())
                result.success(ChatMessageMapper.mapRecentChats(data))
            } else {
                result.error("500", flyException?.message, null)
            }
        }

        /**
         * Handles a next-page load the same way as the first page: it logs the count and replies
         * with the mapped list, or with an error on failure.
         */
        private fun handleNextPage(
            result: Result,
            isSuccess: Boolean,
            flyException: Throwable?,
            data: HashMap<String, Any>
        ) {
            if (isSuccess) {
                @Suppress("UNCHECKED_CAST")
                val chatList = data["data"] as ArrayList<RecentChat>
                LogMessage.d("topic chat history item count",chatList.size.toString())
                result.success(ChatMessageMapper.mapRecentChats(data))
            } else {
                result.error("500", flyException?.message, null)
            }
        }
    }
}

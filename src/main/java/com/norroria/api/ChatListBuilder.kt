/*
 * Serves a page of recent chats, filtered as one-to-one, group or archived, to a FlyCallback.
 * fetchChatList checks the licence and registration state and the limit first. When both chat
 * history flags are on, it reads the local database and asks FlyCore for server data only if that
 * page is empty. Otherwise it reads only the local database. Local rows become RecentChat models,
 * are put in the shared map and are delivered on the main dispatcher.
 */
package com.norroria.api

import com.norroria.AppUtils
import com.norroria.R
import com.norroria.TAG
import com.norroria.addData
import com.norroria.addHttpStatusCode
import com.norroria.addMessage
import com.norroria.api.models.ChatListParams
import com.norroria.api.models.ChatListType
import com.norroria.api.models.RecentChat
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.exception.FlyException
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.Recent
import com.norroria.utils.ChatUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class ChatListBuilder : CoroutineScope {

    /**
     * Queries the database again and keeps only rows for which FlyCore.getRecentModel returns a
     * model. The delivered list can therefore be shorter than the logged row count.
     */
    private suspend fun fetchFilteredRecentChatFromLocal(chatListParams: ChatListParams, map: HashMap<String, Any>, callback: FlyCallback){
        LogMessage.d(TAG, "#recentFilter  fetchFilteredRecentChatFromLocal")

        val recentModels = ArrayList<RecentChat>()
        val recent = getFilteredRecentChatFromDatabase(chatListParams)
        for (rt in recent) {
            val recentChatModel = FlyCore.getRecentModel(rt)
            recentChatModel?.let {
                recentModels.add(recentChatModel)
            }
        }
        addData(map, recentModels)
        LogMessage.e("#RecentChatFilter", "#recentFilter recentChatFetchFromLocal DB_responseSize---" + recent.size)
        // Success is always reported here, even for an empty list. Dispatchers.Main.immediate
        // avoids a re-dispatch when already on the main thread.
        withContext(Dispatchers.Main.immediate) {
            callback.flyResponse(true, null, map)
        }
    }

    private suspend fun fetchFilteredRecentChatFromLocalOrServer(chatListParams: ChatListParams, callback: FlyCallback) {
        val map = HashMap<String, Any>()
        val filteredRecentChatFromDatabase = getFilteredRecentChatFromDatabase(chatListParams)
        // Only an empty local page goes to the server. A page with even one row is served entirely
        // from the database.
        if (filteredRecentChatFromDatabase.isEmpty()) {
            LogMessage.d(TAG, "#recentFilter  filteredDataNotAvailableInDB So fetchFilteredRecentChatFromServer")
            // When offline, status code 800 and the no-internet message go into both the map and
            // the FlyException, and the server call is skipped.
            if (!AppUtils.isNetConnected(ChatManager.applicationContext)) {
                addHttpStatusCode(
                    map, 800
                )
                addMessage(map, ChatManager.applicationContext.getString(R.string.fly_no_internet_toast_message))
                callback.flyResponse(
                    false,
                    FlyException(
                        ChatManager.applicationContext.getString(R.string.fly_no_internet_toast_message),
                        null,
                        800
                    ), map
                )
                return
            }
            ChatUtils.sdkVersionChecking()
            FlyCore.getRecentChatHistoryByFilter(chatListParams, callback)
        }
        else {
            fetchFilteredRecentChatFromLocal(chatListParams, map, callback)
        }
    }

    /**
     * Each list type maps to one query. Single and group chats share getFilteredRecentChat with
     * the "chat" or "groupchat" type string. Archived chats use their own query. All queries take
     * the same limit and lastMessageTime.
     */
    private fun getFilteredRecentChatFromDatabase(chatListParams: ChatListParams): List<Recent> {

        val filteredRecentChats = when (chatListParams.chatListType) {
            ChatListType.SingleChat -> FlyDatabaseManager.RECENT_CHAT.getFilteredRecentChat(
                chatListParams.limit, "chat", chatListParams.lastMessageTime
            )

            ChatListType.GroupChat -> FlyDatabaseManager.RECENT_CHAT.getFilteredRecentChat(
                chatListParams.limit, "groupchat", chatListParams.lastMessageTime
            )

            ChatListType.Archived -> FlyDatabaseManager.RECENT_CHAT.getFilteredArchivedChats(
                chatListParams.limit, chatListParams.lastMessageTime
            )
        }
        return filteredRecentChats
    }

    @Throws(FlyException::class)
    suspend fun fetchChatList(chatListParams: ChatListParams, callback: FlyCallback) {
        LogMessage.d(TAG, "#recentFilter  fetchFilteredRecentChat")
        val map = HashMap<String, Any>()
        try {
            // A licence or registration failure is reported through the callback with success
            // false, not thrown.
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (flyException: FlyException) {
            addMessage(map, flyException.message ?: "")
            callback.flyResponse(false, flyException, map)
            return
        }
        // An invalid limit is thrown with code 799 instead of being reported through the callback.
        // For example, a limit of 0 fails before any database read.
        if (chatListParams.limit <= 0) {
            throw FlyException(
                ChatManager.applicationContext.getString(R.string.fly_error_limit_is_not_valid),
                799
            )
        }
        LogMessage.d(
            TAG, "#recentFilter chatHistoryEnabledStatus::" + (ChatManager.getAvailableFeatures().isChatHistoryEnabled && ChatManager.chatHistoryEnabled())
        )
        // Both flags must be true. If either is false, an empty local result is returned as a
        // successful empty list.
        if (ChatManager.getAvailableFeatures().isChatHistoryEnabled && ChatManager.chatHistoryEnabled()) {
            fetchFilteredRecentChatFromLocalOrServer(chatListParams, callback)
        }
        else {
            fetchFilteredRecentChatFromLocal(chatListParams, map, callback)
        }
    }

    /**
     * Each read builds a new SupervisorJob on Dispatchers.Default, so coroutines started in this
     * scope do not share a parent job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + SupervisorJob()
}

/*
 * Loads the recent-chat list in pages and reports each page through a FlyCallback, taking it
 * either from a server history request or from the local database. loadRecentChatList gives the
 * first page and nextSetOfData each later one; both run the licence check first and then pick
 * their source from the same chat-history test. Local paging uses lastChatTimeStamp, the message
 * time of the last row read, which the first local load sets and each local next-set load moves
 * on. With history enabled, a timestamp stored under "recentChatLastFetchedTimeStamp" makes the
 * first load read locally instead of asking the server.
 */
package com.norroria.api

import androidx.annotation.Keep
import com.norroria.AppUtils
import com.norroria.R
import com.norroria.TAG
import com.norroria.addData
import com.norroria.addHttpStatusCode
import com.norroria.addMessage
import com.norroria.api.models.ChatListType
import com.norroria.api.models.RecentChat
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.exception.FlyException
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.models.RecentChatListParams
import com.norroria.utils.ChatUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

@Keep
class RecentChatListBuilder(private val recentChatListParams: RecentChatListParams) : CoroutineScope {

    /**
     * The getter builds a new SupervisorJob on every access, so coroutines launched in this scope
     * get no shared parent job and cannot be cancelled together.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + SupervisorJob()

    suspend fun loadRecentChatList(callback: FlyCallback) {
        LogMessage.d(TAG, "#recent  loadRecentChatList")
        val data: HashMap<String, Any> = HashMap()

        try {
            // On failure the callback gets the exception and its message, or an empty string when
            // the message is null, and no fetch is started.
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (e: FlyException) {
            addMessage(data, e.message ?: "")
            callback.flyResponse(false, e, data)
            return
        }

        // A zero or negative limit is thrown to the caller as code 799 instead of being passed to
        // the callback.
        if (recentChatListParams.limit <= 0) {
            throw FlyException(
                ChatManager.applicationContext.getString(R.string.fly_error_limit_is_not_valid),
                799
            )
        }
        LogMessage.d(TAG,"#recent chatHistoryEnabledStatus::" +
                (ChatManager.availableFeatures.isChatHistoryEnabled && ChatManager.chatHistoryEnabled()))
        // The server path needs both the available feature and the user setting; if either is off,
        // every page is read from the local database.
        if (ChatManager.availableFeatures.isChatHistoryEnabled && ChatManager.chatHistoryEnabled()) {
            recentChatFetchFromServer(recentChatListParams.limit, callback)
        } else {
            recentChatFetchFromLocal(data, callback)
        }
    }

    /**
     * recent chat fetch from local
     */
    private suspend fun recentChatFetchFromLocal(data: HashMap<String, Any>, callback: FlyCallback) {
        LogMessage.d(TAG, "#recent  recentChatFetchFromLocal")
        val recentMessages = ArrayList<RecentChat>()

        // This archive-including query only supplies the timestamp of its last row; the rows sent
        // to the callback come from getRecentChatsWithLimits below. A null or empty result leaves
        // the timestamp empty.
        val db_recentMessages = FlyDatabaseManager.RECENT_CHAT.getRecentChatsWithArchive(recentChatListParams.limit)

        lastChatTimeStamp = db_recentMessages?.lastOrNull()?.msgTime ?:""
        if (ChatManager.availableFeatures.isChatHistoryEnabled && ChatManager.chatHistoryEnabled()) {
            // Storing the timestamp only when history is enabled makes the next
            // recentChatFetchFromServer call read locally instead of hitting the server.
            SharedPreferenceManager.instance.storeString("recentChatLastFetchedTimeStamp", lastChatTimeStamp)
        }
        val dbMessage = FlyDatabaseManager.RECENT_CHAT.getRecentChatsWithLimits(recentChatListParams.limit) ?: emptyList()

        for (recent in dbMessage){
            // Rows for which getRecentModel returns null are dropped, so the list can hold fewer
            // entries than dbMessage.
            FlyCore.getRecentModel(recent)?.let { recentMessages.add(it) }
        }
        addData(data, recentMessages)
        LogMessage.e(" #recentChatHistory ","recentChatFetchFromLocal TIMESTAMP---$lastChatTimeStamp")
        LogMessage.e(" #recentChatHistory ","recentChatFetchFromLocal DB_responseSize---${dbMessage.size}")
        //send callback response
        withContext(Dispatchers.Main.immediate) { callback.flyResponse(true, null, data) }
    }

    /**
     * recent chat fetch from server, or from local when a fetch timestamp is already stored
     */
    private suspend fun recentChatFetchFromServer(limit: Int = 40, callback: FlyCallback) {
        LogMessage.d(TAG, "#recent  recentChatFetchFromServer")

        val data: HashMap<String, Any> = HashMap()
        // An empty stored value means no timestamp has been saved yet, so the first page must come
        // from the server.
        val lastChatTimeStamp: String =
            SharedPreferenceManager.instance.getString("recentChatLastFetchedTimeStamp")
        LogMessage.d(" #recentChatHistory ","#recent lastChatTimeStamp---$lastChatTimeStamp")
        if (lastChatTimeStamp.isEmpty()) {

            // When offline, code 800 goes both into the data map and into the exception, and the
            // callback runs on the current dispatcher, not on Main.
            if (!AppUtils.isNetConnected(ChatManager.applicationContext)) {
                addHttpStatusCode(data, 800)
                addMessage(
                    data,
                    ChatManager.applicationContext.getString(R.string.fly_no_internet_toast_message)
                )
                callback.flyResponse(
                    false,
                    FlyException(
                        ChatManager.applicationContext.getString(R.string.fly_no_internet_toast_message),
                        800
                    ),
                    data
                )
                return
            }

            ChatUtils.sdkVersionChecking()
            // The false flag marks a first-page request; nextSetOfDataFetchFromServer passes true
            // for later pages.
            FlyCore.getRecentChatHistory(limit, false, callback)
        } else {
            // The local path reads recentChatListParams.limit, not this method's limit argument.
            recentChatFetchFromLocal(data, callback)
        }


    }

    /**
     * next set of data from local
     */
    private suspend fun nextSetOfDataFetchFromLocal(data: HashMap<String, Any>, callback: FlyCallback) {
        try {
            LogMessage.d(" #recentChatHistory ", "#recent nextSetOfDataFetchFromLocal")
            val recentMessages = ArrayList<RecentChat>()
            // The previous page's last timestamp is the cursor, so with limit 20 each call asks
            // for the 20 rows next to where the last page ended.
            val db_recentMessages = FlyDatabaseManager.RECENT_CHAT.getRecentChatsNextSetOfLimits(recentChatListParams.limit, lastChatTimeStamp) ?: emptyList()
            // An empty page resets the cursor to empty instead of keeping the old one.
            lastChatTimeStamp = if (db_recentMessages.isNotEmpty()) db_recentMessages.last().msgTime else ""

            for (recent in db_recentMessages){
                FlyCore.getRecentModel(recent)?.let { recentMessages.add(it) }
            }

            addData(data, recentMessages)
            withContext(Dispatchers.Main.immediate) { callback.flyResponse(true, null, data) }
        } catch (e: Exception) {
            e.message?.let { addMessage(data, it) }
            callback.flyResponse(
                false,
                FlyException(
                    "Exception occurred while fetching the data from DB",
                    801
                ),
                data
            )
        }
    }

    /**
     * message time of the last loaded recent chat, used to fetch the next set from local
     */
    private var lastChatTimeStamp = ""

    /**
     * recent chat load more
     */
    suspend fun nextSetOfData(callback: FlyCallback) {
        val data: HashMap<String, Any> = HashMap()
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (e: FlyException) {
            addMessage(data, e.message ?: "")
            callback.flyResponse(false, e, data)
            return
        }
        LogMessage.d(" #recentChatHistory ","#recent nextSetOfData")
            if (ChatManager.availableFeatures.isChatHistoryEnabled && ChatManager.chatHistoryEnabled()) {
                nextSetOfDataFetchFromServer(callback)
            } else {
                nextSetOfDataFetchFromLocal(data, callback)
            }

    }

    private fun nextSetOfDataFetchFromServer(callback: FlyCallback) {
        LogMessage.d(" #recentChatHistory ","#recent nextSetOfDataFetchFromServer")
        FlyCore.getRecentChatHistory(recentChatListParams.limit, true, callback)
    }

    /**
     * Reads a flag from shared preferences; this class never writes it.
     */
    fun hasNextRecentChat(): Boolean {
        return SharedPreferenceManager.instance.getBoolean("nextRecentDataAvailable")
    }

    /**
     * Each list type has its own preference key, and the when covers all three types, so it needs
     * no else branch.
     */
    private fun hasNextRecentChat(listType: ChatListType): Boolean {
        return when (listType) {
            ChatListType.SingleChat -> {
                SharedPreferenceManager.instance.getBoolean("nextSingleRecentDataAvailable")
            }
            ChatListType.GroupChat -> {
                SharedPreferenceManager.instance.getBoolean("nextGroupRecentDataAvailable")
            }
            ChatListType.Archived -> {
                SharedPreferenceManager.instance.getBoolean("nextArchivedRecentDataAvailable")
            }
        }
    }

    private val SDK_DATA = "data"
    fun getSDK_DATA(): String {
        return SDK_DATA
    }

}

/*
 * Loads a topic's recent chats one page at a time, reading from the local recent-chat table when
 * rows exist and otherwise asking the server over XMPP. loadTopicBasedChatList has to run first:
 * it checks the licence, sets limit and topicId, and stores the first row's message time under a
 * shared-preferences key as the paging cursor. nextSetOfTopicBasedChatList reads that cursor back
 * and checks the local table for a further page. It then either maps the local rows and advances
 * the cursor, or sends the cursor to the server. All results reach a FlyCallback as a HashMap
 * filled through addData, addMessage and addHttpStatusCode.
 */
package com.norroria.api

import androidx.annotation.Keep
import com.norroria.AppUtils
import com.norroria.R
import com.norroria.addData
import com.norroria.addHttpStatusCode
import com.norroria.addMessage
import com.norroria.getTAG
import com.norroria.api.models.RecentChat
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.exception.FlyException
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.models.TopicChatListParams
import com.norroria.utils.TopicIdBasedRecentChatUtils
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.StanzaResponseListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * A builder class for constructing and managing topic-based chat lists in IxvoDor SDK.
 * This class handles the retrieval of recent chats associated with a specific topic ID,
 * supporting both local database and remote server fetch strategies.
 *
 * @property topicChatListParams Configuration parameters containing topic ID and limits.
 */
@Keep
class TopicChatListBuilder(
    private val topicChatListParams: TopicChatListParams
) : CoroutineScope {

    /** Number of messages to fetch per batch. */
    private var limit = 40

    /** Timestamp of the last loaded chat for pagination. */
    private var lastChatTimeStamp: String = ""

    /** The topic identifier to filter chats by. Initialized from params. */
    private var topicId: String? = ""

    /**
     * Provides the coroutine context using a SupervisorJob and Default dispatcher.
     * A SupervisorJob ensures that the failure of a child does not cancel other children.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + SupervisorJob()

    /**
     * Checks if there is a next set of messages available in the local database
     * based on the last loaded timestamp and limit.
     *
     * @return True if more chats exist locally.
     */
    private fun nextSetOfTopicIdChatAvailable() : Boolean {
        // Runs the same paged query that the local fetch repeats, and only tests whether it
        // returned any rows for this topic, limit and cursor.
        return FlyUtils.isListExist(FlyDatabaseManager.RECENT_CHAT.getTopicIdRecentChatsNextSetOfLimits(topicId, limit , lastChatTimeStamp))
    }

    /**
     * Fetches the next set of topic-based recent chats from the local database.
     *
     * @param resultHashMap The container to store the resulting data.
     * @param flyCallback Callback to notify with success or failure.
     */
    private suspend fun nextSetOfTopicIdChatFetchFromLocal(resultHashMap: HashMap<String, Any?>, flyCallback: FlyCallback) {
        try {
            val topicRecentChats = ArrayList<RecentChat>()
            val topicIdBasedRecentChats = FlyDatabaseManager.RECENT_CHAT.getTopicIdRecentChatsNextSetOfLimits(topicId, limit , lastChatTimeStamp) ?: emptyList()
            // The first row's message time becomes the new cursor; an empty result makes first()
            // throw, and the catch below turns that into a failure with code 801.
            lastChatTimeStamp = topicIdBasedRecentChats.first().msgTime ?: ""

            // Rows that getRecentModel maps to null are dropped, so the page handed back can be
            // shorter than the number of rows read.
            topicIdBasedRecentChats.forEach { recent ->
                FlyCore.getRecentModel(recent)?.let { recentModel ->
                    topicRecentChats.add(recentModel)
                }
            }

            resultHashMap.addData (topicRecentChats)
            // The cursor is saved before the callback runs, so a next-page request made from
            // inside the callback reads the advanced value.
            saveLastFetchedChatTimeStamp()
            // Success is switched to the main dispatcher; immediate skips a re-dispatch when the
            // caller is already on it.
            withContext(Dispatchers.Main.immediate) {
                flyCallback.flyResponse(true, null, resultHashMap)
            }
        } catch (exception : Exception) {
            exception.message?.let { resultHashMap.addMessage(it) }
            // Any exception, including an empty page, is reported with code 801 and the exception
            // text in the map, and it is delivered without the main-thread switch.
            flyCallback.flyResponse(false, FlyException("Exception occurred while fetching the data from DB", 801), resultHashMap)
        }
    }

    /**
     * Fetches the next set of topic-based recent chats from the remote server via XMPP.
     * Checks for network connectivity and XMPP authentication before performing the call.
     *
     * @param resultHashMap The container to store the resulting data.
     * @param flyCallback Callback to notify with the server response.
     */
    private fun nextSetOfTopicIdChatFetchFromServer(resultHashMap: HashMap<String, Any?>, flyCallback: FlyCallback) {
        // Offline: the map gets status 800 and the no-internet text, and the callback fails
        // without contacting the server.
        if (!AppUtils.isNetConnected(ChatManager.applicationContext)) {
            resultHashMap.addHttpStatusCode(800)
            resultHashMap.addMessage(ChatManager.applicationContext.getString(R.string.fly_no_internet_toast_message))

            flyCallback.flyResponse(false,
                FlyException(
                    ChatManager.applicationContext.getString(R.string.fly_no_internet_toast_message),
                    null,
                    800
                ),
                resultHashMap
            )
            return
        }
        // Online but without an authenticated XMPP session: the map gets status 900 and the
        // not-connected text.
        if (!FlyXMPP.isConnectedAndAuthenticated()) {
            resultHashMap.addHttpStatusCode(900)
            resultHashMap.addMessage(ChatManager.applicationContext.getString(R.string.fly_xmpp_not_connected_toast_message))

            flyCallback.flyResponse(false,
                FlyException(
                    ChatManager.applicationContext.getString(R.string.fly_xmpp_not_connected_toast_message),
                    null,
                    900
                ),
                resultHashMap
            )
            return
        }

        // The saved cursor is sent so the server returns the page that follows it; this path does
        // not advance or save the builder's cursor.
        FlyXMPP.getXMPPController().getRecentChatByTopicId(limit, topicId, lastChatTimeStamp,  object : StanzaResponseListener {
            override fun onSuccess(data: Any?) {
                resultHashMap.addData (data!!)
                // Passing true marks a next-page update; the callback goes to
                // updateTopicIdBasedRecentChats instead of being called here on success.
                TopicIdBasedRecentChatUtils.updateTopicIdBasedRecentChats(true, topicChatListParams, data as MutableList<com.norroria.xmpp.chat.models.TopicIdRecentChat>, flyCallback)

            }

            // A server failure reports only the message in the map, with no FlyException.
            override fun onFailure(message: String) {
                resultHashMap.addMessage(message)
                flyCallback.flyResponse(false, null, resultHashMap)
            }
        })
    }

    /**
     * Stores the current timestamp in SharedPreferences to track the progress of pagination.
     */
    private fun saveLastFetchedChatTimeStamp() {
        // This key holds one value for every topic, so the cursor the next-page call reads is
        // whichever value was saved last.
        SharedPreferenceManager.instance.storeString("topicIdRecentChatLastFetchedTimeStamp",lastChatTimeStamp)
        LogMessage.e("Topic_Id_Recent_Chat", " Topic id builder lastChatTimeStamp------>"+lastChatTimeStamp)
    }

    /**
     * Loads the initial list of topic-based chats.
     * Prioritizes local database if data exists; otherwise, fetches from the server.
     *
     * @param flyCallback Callback to return the result.
     */
    suspend fun loadTopicBasedChatList(flyCallback: FlyCallback) {
        LogMessage.d(this.getTAG(),"#recent  loadMetaRecentChatList")
        val resultHashMap = HashMap<String, Any?>()
        try {
            // Throws FlyException when the licence key is not configured or the user is not
            // registered; the catch ends the load with a failure callback instead of letting it
            // propagate.
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (fe: FlyException) {
            resultHashMap.addMessage(fe.message ?: "")
            flyCallback.flyResponse(false, fe, resultHashMap)
            return
        }
        when {
            // A limit of zero or less throws FlyException 799 out of this suspend call rather than
            // going to the callback; for example, a limit of 20 replaces the default of 40.
            topicChatListParams.limit>0 -> limit = topicChatListParams.limit
            else -> {
                throw FlyException(ChatManager.applicationContext.getString(R.string.fly_error_limit_is_not_valid), 799)
            }
        }
       topicId = topicChatListParams.topicId
        // local db or server
        if (TopicIdBasedRecentChatUtils.initialTopicIdBasedRecentChatListAvailable(topicId, limit)) {
            LogMessage.e("Topic_Id_Recent_Chat", "Initial message fetch from local DB")
            // Reached only when the utility reports that a local first page exists for this topic
            // and limit.
            val topicIdBasedRecentChats = FlyDatabaseManager.RECENT_CHAT.getInitialTopicIdBasedChatList(topicId, limit)
            // The first row's time seeds the cursor that nextSetOfTopicBasedChatList later reads
            // back from preferences.
            lastChatTimeStamp = topicIdBasedRecentChats.first().msgTime ?: ""
            saveLastFetchedChatTimeStamp()

            val topicRecentChats = ArrayList<RecentChat>()
            topicIdBasedRecentChats.forEach { recent ->
                FlyCore.getRecentModel(recent)?.let {
                    topicRecentChats.add(it)
                }
            }
            resultHashMap.addData (topicRecentChats)
            LogMessage.e("Topic_Id_Recent_Chat", "LOCAL_DB TIMESTAMP---$lastChatTimeStamp")
            // Local success here is delivered on the calling dispatcher, unlike the next-page
            // local path, which switches to Main.
            flyCallback.flyResponse(true, null, resultHashMap)
        } else {
            // The server request needs both a network connection and an authenticated XMPP
            // session.
            if (AppUtils.isNetConnected(ChatManager.applicationContext) && FlyXMPP.isConnectedAndAuthenticated()) {
                LogMessage.e("Topic_Id_Recent_Chat", "Initial message fetch from MetaDataIQ")
                // An empty cursor is sent because no page has been loaded for this request yet.
                FlyXMPP.getXMPPController().getRecentChatByTopicId(limit, topicId, "" ,  object : StanzaResponseListener {
                    override fun onSuccess(data: Any?) {
                        resultHashMap.addData (data!!)
                        // Passing false marks this as the initial load, as opposed to the true
                        // that the next-page server path passes.
                        TopicIdBasedRecentChatUtils.updateTopicIdBasedRecentChats(false, topicChatListParams, data as MutableList<com.norroria.xmpp.chat.models.TopicIdRecentChat>, flyCallback)

                    }

                    override fun onFailure(message: String) {
                        resultHashMap.addMessage(message)
                        flyCallback.flyResponse(false, null, resultHashMap)
                    }
                })
            } else {
                LogMessage.e(ChatManager.getTAG(), "xmpp connect: no internet connection")
                val noInternet = !AppUtils.isNetConnected(ChatManager.applicationContext)
                val statusCode = if (noInternet) 800 else 900
                val message = ChatManager.applicationContext.getString(
                    if (noInternet) R.string.fly_no_internet_toast_message else R.string.fly_xmpp_not_connected_toast_message
                )
                resultHashMap.addHttpStatusCode(statusCode)
                resultHashMap.addMessage(message)
                flyCallback.flyResponse(false, FlyException(message, null, statusCode), resultHashMap)
            }
        }
    }

    /**
     * Fetches the next batch of topic chats, from the local database if available, else from the server.
     *
     * @param callback Callback to return the next set of topic chats.
     */
    suspend fun nextSetOfTopicBasedChatList(callback: FlyCallback) {
        val resultHashMap = HashMap<String, Any?>()
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (fe: FlyException) {
            resultHashMap.addMessage(fe.message ?: "")
            callback.flyResponse(false, fe, resultHashMap)
            return
        }
        // Limit and topic are re-read from params, so this call does not depend on state left on
        // this instance by loadTopicBasedChatList.
        limit = topicChatListParams.limit
        topicId = topicChatListParams.topicId
        // The cursor comes from preferences, written by the most recent local load.
        lastChatTimeStamp = SharedPreferenceManager.instance.getString("topicIdRecentChatLastFetchedTimeStamp")
        // Local rows after the cursor take priority; the server is asked only when the local query
        // returns none.
        if (nextSetOfTopicIdChatAvailable()) {
            LogMessage.e("Topic_Id_Recent_Chat", "nextSetOfMetaRecentChat fetch from local")
            nextSetOfTopicIdChatFetchFromLocal(resultHashMap, callback)
        } else {
            LogMessage.e("Topic_Id_Recent_Chat", "nextSetOfMetaRecentChat fetch from server")
            nextSetOfTopicIdChatFetchFromServer(resultHashMap, callback)
        }
    }
}

/*
 * Defines the callbacks through which the network layer passes API results onward, mostly wrapped
 * in a CommonDTO. Most are plain methods, but getUserListSuccess and contactSyncSuccess are
 * suspend functions that callers await inside a coroutine. The chat
 * and recent-chat callbacks also carry the original listener, the request details and a
 * FlyCallback, so the implementer can answer the request that started the call.
 */
package com.norroria.flynetwork

import com.norroria.api.models.ChatListParams
import com.norroria.flycommons.Features
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.models.CommonDTO
import com.norroria.flynetwork.listener.ChatMessageListener
import com.norroria.flynetwork.listener.RecentChatListener
import com.norroria.flynetwork.model.messageChat.ChatMessageRequestModel
import com.norroria.flynetwork.model.muteUser.MuteUsersData

interface FlyNetworkCallbackInterface {

    fun registerSuccess(commonDTO: CommonDTO)
    fun configSuccess(commonDTO: CommonDTO)

    fun checkAndClearLocalData(commonDTO: CommonDTO)

    fun createCallLogSuccess(commonDTO: CommonDTO)
    fun getCallLogSuccess(commonDTO: CommonDTO)
    fun callLogSyncSuccess(commonDTO: CommonDTO)
    fun deleteCallLog(commonDTO: CommonDTO)
    fun deliveryStatusApiSuccess(commonDTO: CommonDTO)
    fun feedBackMediaUploadSuccess(commonDTO: CommonDTO)
    suspend fun getUserListSuccess(response: CommonDTO)
    suspend fun contactSyncSuccess(commonDTO: CommonDTO)
    fun getMuteChatUserListSuccess(muteUsersDataList: MutableList<MuteUsersData>, removeDataFromDB: Boolean)
    fun getChatMessageListSuccess(chatMsgListener: ChatMessageListener,
                                  hashMap: HashMap<String, Any>, chatMessageRequestModel: ChatMessageRequestModel, flyCallback: FlyCallback)

    fun getRecentChatListSuccess(recentChatListener: RecentChatListener, hashMap: HashMap<String, Any>, apiMsg: Boolean, flyCallback: FlyCallback)
    fun getRecentChatFilterSuccess(chatListParams: ChatListParams, listener: RecentChatListener, hashMap: HashMap<String, Any>, callback: FlyCallback)

    fun updateAvailableFeatureList(features: Features)
}

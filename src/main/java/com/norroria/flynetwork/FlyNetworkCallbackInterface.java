/*
 * Defines the callbacks through which the network layer passes API results onward, mostly wrapped
 * in a CommonDTO. Most are plain void methods, but getUserListSuccess and contactSyncSuccess take
 * a Continuation, so they are suspend functions that callers await inside a coroutine. The chat
 * and recent-chat callbacks also carry the original listener, the request details and a
 * FlyCallback, so the implementer can answer the request that started the call.
 */
package com.norroria.flynetwork;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import com.norroria.api.models.ChatListParams;
import com.norroria.flycommons.Features;
import com.norroria.flycommons.FlyCallback;
import com.norroria.flycommons.models.CommonDTO;
import com.norroria.flynetwork.listener.ChatMessageListener;
import com.norroria.flynetwork.listener.RecentChatListener;
import com.norroria.flynetwork.model.messageChat.ChatMessageRequestModel;
import com.norroria.flynetwork.model.muteUser.MuteUsersData;

import java.util.HashMap;
import java.util.List;

public interface FlyNetworkCallbackInterface {

    void registerSuccess(CommonDTO commonDTO);
    void configSuccess(CommonDTO commonDTO);

    void checkAndClearLocalData(CommonDTO commonDTO);

    void createCallLogSuccess(CommonDTO commonDTO);
    void getCallLogSuccess(CommonDTO commonDTO);
    void callLogSyncSuccess(CommonDTO commonDTO);
    void deleteCallLog(CommonDTO commonDTO);
    void deliveryStatusApiSuccess(CommonDTO commonDTO);
    void feedBackMediaUploadSuccess(CommonDTO commonDTO);
    Object getUserListSuccess(CommonDTO response, Continuation<? super Unit> continuation);
    Object contactSyncSuccess(CommonDTO commonDTO, Continuation<? super Unit> continuation);
    void getMuteChatUserListSuccess(List<MuteUsersData> muteUsersDataList, boolean removeDataFromDB);
    void getChatMessageListSuccess(ChatMessageListener chatMsgListener,
                                   HashMap<String, Object> hashMap, ChatMessageRequestModel chatMessageRequestModel, FlyCallback flyCallback);

    void getRecentChatListSuccess(RecentChatListener recentChatListener, HashMap<String, Object> hashMap, boolean apiMsg, FlyCallback flyCallback);
    /**
     * Receives the ChatListParams of the filtered request along with the raw result map.
     */
    void getRecentChatFilterSuccess(ChatListParams chatListParams, RecentChatListener listener, HashMap<String, Object> hashMap, FlyCallback callback);

    void updateAvailableFeatureList(Features features);
}

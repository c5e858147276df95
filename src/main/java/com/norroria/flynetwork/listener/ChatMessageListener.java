/*
 * Callback that receives the fetched message list together with the response code, the request
 * parameters and a FlyCallback.
 */
package com.norroria.flynetwork.listener;

import com.norroria.flycommons.FlyCallback;
import com.norroria.flynetwork.model.messageChat.ChatMessageRequestModel;
import com.norroria.flynetwork.model.messageChat.MessageListData;

import java.util.List;

public interface ChatMessageListener {
    void onChatMessageListFetched(List<MessageListData> messageList, int responseCode, ChatMessageRequestModel params, FlyCallback callback);
}

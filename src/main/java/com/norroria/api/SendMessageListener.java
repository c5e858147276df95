/*
 * Reports a send outcome as a success flag and the message.
 */
package com.norroria.api;

import com.norroria.api.models.ChatMessage;

public interface SendMessageListener {
   void onResponse(boolean isSuccess, ChatMessage chatMessage);
}

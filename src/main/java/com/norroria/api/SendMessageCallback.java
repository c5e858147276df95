/*
 * Reports a send outcome: success flag, failure cause and message.
 */
package com.norroria.api;

import com.norroria.api.models.ChatMessage;

public interface SendMessageCallback {
   void onResponse(boolean isSuccess, Throwable throwable, ChatMessage chatMessage);
}

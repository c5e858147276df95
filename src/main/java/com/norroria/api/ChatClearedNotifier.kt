/*
 * Tells the message listener that the chat for jid was cleared as DeleteChat.
 */
package com.norroria.api

internal class ChatClearedNotifier(
    private val jid: String
) : () -> Unit {

    override fun invoke() {
        ChatEventsManager.messageEventListener?.onChatCleared(jid, ChatClearType.DeleteChat)
    }
}

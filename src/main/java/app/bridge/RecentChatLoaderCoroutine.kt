/*
 * Starts a recent-chat page load in the receiver scope and returns at once; the reply to Flutter
 * comes later from the loader's callback.
 */
package app.bridge

import io.flutter.plugin.common.MethodChannel

import com.norroria.api.RecentChatListBuilder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.loadRecentChats(
    firstPage: Boolean,
    recentChatListBuilder: RecentChatListBuilder,
    result: MethodChannel.Result,
) {
    launch {
        recentChatPage(firstPage, recentChatListBuilder, result)
    }
}

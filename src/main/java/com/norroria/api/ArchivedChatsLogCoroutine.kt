/*
 * Logs the size of an archived-chats response read as a list; a null or non-list response is
 * caught, and only its exception message is logged.
 */
package com.norroria.api

import com.norroria.TAG
import com.norroria.flycommons.LogMessage
import kotlinx.coroutines.CoroutineScope

@Suppress("UNCHECKED_CAST")
internal suspend fun CoroutineScope.ArchivedChatsLogCoroutine(response: Any?) {
    try {
        val logList = response!! as List<String>
        LogMessage.e(TAG, "Archived Chats List : ${logList.size}")
    } catch (e: Exception){
        LogMessage.e(TAG, "Archived Chats List Exception: ${e.message}")
    }
}

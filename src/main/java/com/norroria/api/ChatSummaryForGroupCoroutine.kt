/*
 * Fetches a chat summary for a group using the stored license key and the given jids. The callback
 * stores a fetched summary in FlyCore.chatSummaryHashMap under groupJid, and on either outcome
 * removes the group's job from FlyCore.
 */
package com.norroria.api

import com.norroria.TAG
import com.norroria.api.network.FlyNetwork
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flynetwork.model.chatsummary.ChatSummaryRequestModel
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.ChatSummaryForGroupCoroutine(
    jids: List<String>,
    groupJid: String
) {
    val licenseKey = Prefs.getString("licenseKey")
    val requestModel = ChatSummaryRequestModel(licenseKey, jids)
    LogMessage.d(TAG, "#chatsummary getChatSummaryForGroupJid: $requestModel")
    FlyNetwork.getChatSummaryForGroupChat(
        requestModel,
        object : FlyCallback {
            override fun flyResponse(
                isSuccess: Boolean,
                throwable: Throwable?,
                data: HashMap<String, Any>
            ) {
                // log with the coroutine scope's tag, not the callback's
                val scopeTag = this@ChatSummaryForGroupCoroutine.TAG
                if (isSuccess) {
                    LogMessage.d(scopeTag, "#chatsummary chat summary fetched!! $data")
                    // CHAT_SUMMARY must hold a String; if it is missing or of another type, the
                    // cast throws, which skips both the map update and the job removal below.
                    val chatSummary = data["CHAT_SUMMARY"] as String
                    LogMessage.d(scopeTag, "#chatsummary chatSummary $chatSummary")
                    FlyCore.chatSummaryHashMap[groupJid] = chatSummary
                } else {
                    LogMessage.d(scopeTag, "#chatsummary chat summary not fetched!!")
                }
                // This runs on failure too, so a failed fetch still clears the job.
                FlyCore.removeChatSummaryJob(groupJid)
            }
        })
}

/*
 * Starts a forward-access request by loading ForwardApiUtils with ForwardParams, the messages to
 * forward and the listener, then calling grantAccess, which reports the outcome. If any of these
 * steps throws, the listener is called on the main dispatcher with the messages sorted by
 * messageTime and false.
 */
package com.norroria.api

import com.norroria.TAG
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.models.ForwardMessage
import com.norroria.utils.ForwardApiUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.requestForwardAccess2(forwardParametersList: List<ForwardParams>, forwardMessageList: List<ForwardMessage>, accessGranted : ForwardApiUtils.OnAccessGranted) {
    try {
        val forwardApiUtils = ForwardApiUtils()
        forwardApiUtils.setForwardParametersList(forwardParametersList)
        forwardApiUtils.setForwardMessageList(forwardMessageList as MutableList<ForwardMessage>)
        forwardApiUtils.accessGrantedListener = accessGranted
        forwardApiUtils.grantAccess(ChatManager.getSdkComponent().exposeApiCalls())
    } catch (e: Exception) {
        LogMessage.e(TAG, e.message)
        // On failure the messages are handed back sorted by time, with access not granted
        withContext(Dispatchers.Main.immediate) {
            accessGranted.onAccessGranted(
                forwardMessageList.sortedBy { forwardMsg -> forwardMsg.messageTime },
                false
            )
        }
    }
}

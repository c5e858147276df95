/*
 * Revokes media access when several recent chats are deleted, sending a
 * DELETE_MULTIPLE_CONVERSATION request for the given users through the SDK's API calls and
 * logging, not rethrowing, any exception.
 */
package com.norroria.api

import com.norroria.TAG
import com.norroria.flycommons.LogMessage
import com.norroria.utils.DeleteApiUtils
import java.util.HashMap

internal suspend fun revokeMediaAccessForRecentChats(toUsers: HashMap<String,String>) {
    try {
        val deleteApiUtils = DeleteApiUtils().apply {
            deleteType = DeleteApiUtils.DeleteType.DELETE_MULTIPLE_CONVERSATION
            setToUsers(toUsers)
            // The starred flag is fixed to false here, whereas revokeMediaAccess takes it from its
            // caller.
            isStarred = false
            setRevokeListener(object : DeleteApiUtils.OnRevoke{
                override fun isRevokeSuccessful(mIsSuccess: Boolean) {
                    LogMessage.d(TAG,"#chat#group deleteRecentChats->revokeMediaAccess")
                }
            })
        }
        deleteApiUtils.revokeAccess(ChatManager.getSdkComponent().exposeApiCalls())
    } catch (e: Exception) {
        LogMessage.e("ChatManager",e.message)
    }
}

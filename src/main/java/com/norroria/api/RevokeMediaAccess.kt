/*
 * Revokes media access for a cleared conversation by sending a CLEAR_CONVERSATION request with the
 * starred flag and target users through the SDK's API calls; exceptions are logged, not
 * propagated.
 */
package com.norroria.api

import com.norroria.TAG
import com.norroria.flycommons.LogMessage
import com.norroria.utils.DeleteApiUtils
import java.util.HashMap

internal suspend fun revokeMediaAccess(mIsStarred: Boolean , toUsers: HashMap<String,String>) {
    try {
        val deleteApiUtils = DeleteApiUtils().apply {
            deleteType = DeleteApiUtils.DeleteType.CLEAR_CONVERSATION
            isStarred = mIsStarred
            setToUsers(toUsers)
            setRevokeListener(object : DeleteApiUtils.OnRevoke{
                override fun isRevokeSuccessful(isSuccess: Boolean) {
                    // The success flag is not checked, so a debug line is logged whatever the
                    // outcome.
                    LogMessage.d(TAG,"#chat#group clearChat->revokeMediaAccess")
                }
            })
        }
        deleteApiUtils.revokeAccess(ChatManager.getSdkComponent().exposeApiCalls())
    } catch (e: Exception) {
        LogMessage.e("ChatManager",e.message)
    }
}

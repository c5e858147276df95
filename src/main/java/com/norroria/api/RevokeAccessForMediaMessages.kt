/*
 * Builds a delete-for-me revoke request for the given media file ids in one chat and sends it
 * through the SDK's API calls, logging rather than rethrowing any failure.
 */
package com.norroria.api

import com.norroria.flycommons.LogMessage
import com.norroria.utils.DeleteApiUtils

internal suspend fun revokeAccessForMediaMessages(mFileId: List<String>, mJId: String, chatType: String) {
    try {
        val deleteApiUtils = DeleteApiUtils().apply {
            deleteType = DeleteApiUtils.DeleteType.DELETE_FOR_ME
            // The raw id list is converted by fileIdsForDeletion before being assigned to the
            // request.
            fileIds = DeleteApiUtils.fileIdsForDeletion(mFileId)
            setToUser(mJId)
            setChatType(chatType)
            setRevokeListener(object : DeleteApiUtils.OnRevoke {
                override fun isRevokeSuccessful(mIsSuccess: Boolean) {
                }
            })
        }
        deleteApiUtils.revokeAccess(ChatManager.getSdkComponent().exposeApiCalls())
    } catch (e: Exception) {
        LogMessage.e("ChatManager",e.message)
    }
}

/*
 * Holds the parameters of one delete request and sends it. A caller sets the delete type, file
 * ids, target users, starred flag and revoke listener, then calls revokeAccess. revokeAccess turns
 * these fields into a DeleteRequest via buildRequest, posts it through ApiCalls.deleteMessages and
 * reports the outcome to the listener on the main thread. The fields are read only when the
 * request is built, so the setters must run before revokeAccess.
 */
package com.norroria.utils

import android.content.Context
import android.util.Log

import com.norroria.api.ChatManager
import com.norroria.flycommons.LogMessage
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flynetwork.ApiCalls
import com.norroria.flynetwork.model.DeleteRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteApiUtils {
    enum class DeleteType {
        DELETE_FOR_ME, DELETE_FOR_EVERYONE, DELETE_ALL_CONVERSATION, CLEAR_CONVERSATION, DELETE_MULTIPLE_CONVERSATION, PROFILE
    }

    var fileIds: List<String>? = null
    private var toUsers: Map<String, String>? = null
    private var chatType: String? = null
    private var toUser: String? = null
    /**
     * The JvmName renames stop the property's JVM getter and setter from clashing with the
     * explicit isStarred() and setStarred(Boolean) functions below, which would otherwise have the
     * same signatures.
     */
    @get:JvmName("isStarredValue") @set:JvmName("setStarredValue") var isStarred: Boolean = false
    var apiDeleteType: DeleteType? = null

    private var revokeListener: OnRevoke? = null

    companion object{
        val TAG: String = DeleteApiUtils::class.java.simpleName

        var context: Context = ChatManager.getApplicationContext()

        /**
         * Ids with no stored message or no media file URL are skipped, so the result can be
         * shorter than the input. The order follows the input.
         */
        fun fileIdsForDeletion(messagesWithMedia: List<String>): List<String> {
            val fileUrls : MutableList<String> = ArrayList()
            for(id in messagesWithMedia){
                val message = FlyDatabaseManager.MESSAGE.getMessage(id)
                if(message!=null) {
                    val fileUrl = message.msgBody.media.fileUrl
                    if (fileUrl != null) fileUrls.add(fileUrl)
                }
            }
            return fileUrls
        }
    }

    fun setChatType(chatType: String?) {
        this.chatType = chatType
    }

    fun setToUsers(toUsers: Map<String, String>?) {
        this.toUsers = toUsers
    }

    fun getToUser(): String? {
        // Group chat targets are returned as stored. For chat, broadcast, any other type and a
        // null type, the stored value goes through Utils.getIdFromJid.
        return if (chatType != null) {
            when (chatType) {
                "groupchat" -> toUser
                "chat", "broadcast" -> Utils.getIdFromJid(toUser)
                else -> Utils.getIdFromJid(toUser)
            }
        } else Utils.getIdFromJid(toUser)
    }

    fun setToUser(toUser: String?) {
        this.toUser = toUser
    }

    /**
     * Alias of apiDeleteType: reading or writing either one sees the same value.
     */
    var deleteType: DeleteType?
        get() = apiDeleteType
        set(deleteType) { apiDeleteType = deleteType }

    fun isStarred(): Boolean {
        return isStarred
    }

    fun setStarred(isStarred: Boolean) {
        this.isStarred = isStarred
    }

    fun setRevokeListener(revokeListener: OnRevoke?) {
        this.revokeListener = revokeListener
    }

    /**
     * Only the two message-delete types carry fileIds. A null type yields a request with no status
     * set.
     */
    private fun buildRequest(): DeleteRequest {
        val apiCallsList = DeleteRequest()
        val type = apiDeleteType
        if (type != null) {
            when (type) {
                DeleteType.DELETE_FOR_ME -> {
                    apiCallsList.setFileTokens(fileIds)
                    apiCallsList.setStatus("deleteForMe")
                }
                DeleteType.DELETE_FOR_EVERYONE -> {
                    apiCallsList.setFileTokens(fileIds)
                    apiCallsList.setStatus("deleteForEveryone")
                }
                DeleteType.DELETE_ALL_CONVERSATION -> apiCallsList.setStatus("deleteAllConversation")

                // Shares its status with DELETE_MULTIPLE_CONVERSATION. It differs only in marking
                // starred messages when isStarred is true and leaving that flag at its default
                // otherwise.
                DeleteType.CLEAR_CONVERSATION -> {
                    apiCallsList.setStatus("deleteMultipleConversation")
                    apiCallsList.setToUsers(toUsers)
                    if (isStarred) {
                        apiCallsList.setStarredMessage(true)
                    }
                }
                DeleteType.DELETE_MULTIPLE_CONVERSATION -> {
                    apiCallsList.setStatus("deleteMultipleConversation")
                    apiCallsList.setStarredMessage(false)
                    apiCallsList.setToUsers(toUsers)
                }

                DeleteType.PROFILE ->  apiCallsList.setStatus("profile")

                else -> {}
            }
        }
        return apiCallsList
    }

    /**
     * Makes the delete API call and notifies the revoke listener on the main thread.
     */
    suspend fun revokeAccess(apiCalls: ApiCalls) {

            val request = buildRequest()
            val responseBodyCall = apiCalls.deleteMessages(request)
            if (responseBodyCall.isSuccessful) {
                try {
                    // The status is converted with toString and compared as text. A null body or
                    // an unset revokeListener throws here or in the callbacks below, and the catch
                    // only logs it, so the caller gets no callback.
                    val statusCode = responseBodyCall.body()!!.status.toString()
                    if (statusCode == "200") {
                        // Main.immediate runs the callback at once if already on the main thread
                        // and otherwise switches there.
                        withContext(Dispatchers.Main.immediate) { this@DeleteApiUtils.revokeListener!!.isRevokeSuccessful(true) }
                    } else if (statusCode == "401") {
                        LogMessage.e(TAG, "Token refresh error")
                    } else {
                        withContext(Dispatchers.Main.immediate) { this@DeleteApiUtils.revokeListener!!.isRevokeSuccessful(false) }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, e.message ?: e.toString())
                }
            } else {
                // On an HTTP failure nothing reaches the listener.
                Log.e(TAG, "Error happened in DeleteAPI")
            }

    }

        /**
         * Because this is a fun interface, a listener can be passed as a lambda.
         */
        fun interface OnRevoke {
            fun isRevokeSuccessful(isSuccess: Boolean)
        }
}

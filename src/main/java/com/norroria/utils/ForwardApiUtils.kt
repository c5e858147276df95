/*
 * Sends a batch of forward requests to the server and reports the outcome to a listener on the
 * main thread. Before grantAccess runs, the caller must set the forward parameters list, the
 * mutable forward message list and accessGrantedListener, because each is dereferenced with !!.
 * The parameters list only feeds the request. The message list is patched when the response status
 * is "200" and is then handed back to the listener. Every outcome delivers that list sorted by
 * messageTime, with a flag that is true only for a "200" status.
 */
package com.norroria.utils

import android.content.Context
import com.norroria.api.ChatManager
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.models.ForwardMessage
import com.norroria.flynetwork.ApiCalls
import com.norroria.flynetwork.model.ForwardRequest
import com.norroria.flynetwork.model.forward.ForwardRequestModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ForwardApiUtils(){

    var accessGrantedListener: OnAccessGranted? = null

    private var forwardParametersList: List<ForwardMessage>? = null

    fun setForwardParametersList(forwardMessages: List<ForwardMessage>?) {
        forwardParametersList = forwardMessages
    }

    /**
     * Turns each ForwardMessage into one ForwardRequest, in list order. The toUser JID is reduced
     * to a bare id with Utils.getIdFromJid.
     */
    private fun buildRequest(): ForwardRequestModel {

        val forwardMessageParams = ArrayList<ForwardRequest>()
        for (it in forwardParametersList!!) {
            val updatedMessageId = it.updatedMessageId
            val fileId = it.fileId
            val receiverIdJid = it.toUser
            val chatType = it.chatType
            val receiverId = Utils.getIdFromJid(receiverIdJid)
            forwardMessageParams.add(ForwardRequest(fileId, updatedMessageId, receiverId, chatType))
        }
        return ForwardRequestModel(forwardMessageParams)
    }

    /**
     * The map's keys are updatedMessageIds and its values are fileIds. For example, with {"m1" ->
     * "f9"}, an entry whose updatedMessageId is "m1" becomes ForwardMessage(entry, "f9"), and
     * unmatched entries stay as they are. The list object given to setForwardMessageList is
     * changed in place.
     */
    private fun createUpdatedForwardMessageParams(updatedForwardMessageId: HashMap<String, String>) {
        val iterator = forwardMessageList!!.listIterator()
        while (iterator.hasNext()) {
            val forwardMessage = iterator.next()
            for ((key, value) in updatedForwardMessageId) {
                val updatedMessageId = key
                val fileId = value
                if (forwardMessage.updatedMessageId == updatedMessageId) {
                    // Iterator.set swaps the element without changing the list size, so iterating
                    // and replacing at once does not raise a concurrent modification error.
                    iterator.set(ForwardMessage(forwardMessage, fileId))
                }
            }
        }
    }

    private var forwardMessageList: MutableList<ForwardMessage>? = null

    fun setForwardMessageList(messageList: MutableList<ForwardMessage>?) {
        forwardMessageList = messageList
    }


    /**
     * The network call runs on the caller's dispatcher, while the listener always runs on
     * Dispatchers.Main.immediate. An exception thrown by forwardMessages itself is outside the
     * try, so it propagates to the caller.
     */
    suspend fun grantAccess(apiCalls: ApiCalls) {
        val forwardMessages = buildRequest()
        val response = apiCalls.forwardMessages(forwardMessages)
        if (response.isSuccessful) {
            try {
                // A null body throws here and is handled by the catch below as a failure.
                response.body()!!.let {
                    // Check the status returned by the forward api
                    if ("200" == it.status.toString()) {
                        val forwardDataModel = it.data
                        createUpdatedForwardMessageParams(forwardDataModel)
                        withContext(Dispatchers.Main.immediate) {
                            accessGrantedListener!!.onAccessGranted(
                                forwardMessageList!!.sortedBy {
                                    it.messageTime
                                },
                                true
                            )
                        }
                    } else if ("401" == it.status.toString()) {
                        // Apart from the log line, a 401 status ends the same way as any other
                        // status that is not "200".
                        LogMessage.e(TAG, "Token refresh error")
                        withContext(Dispatchers.Main.immediate) {
                            accessGrantedListener!!.onAccessGranted(
                                forwardMessageList!!.sortedBy {
                                    it.messageTime
                                },
                                false
                            )
                        }
                    } else {
                        withContext(Dispatchers.Main.immediate) {
                            accessGrantedListener!!.onAccessGranted(
                                forwardMessageList!!.sortedBy {
                                    it.messageTime
                                },
                                false
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                LogMessage.e(TAG, e.message)
                withContext(Dispatchers.Main.immediate) {
                    accessGrantedListener!!.onAccessGranted(
                        forwardMessageList!!.sortedBy {
                            it.messageTime
                        },
                        false
                    )
                }
            }
        } else {
            LogMessage.e(TAG, "Forward Api Failure")
            withContext(Dispatchers.Main.immediate) {
                accessGrantedListener!!.onAccessGranted(
                    forwardMessageList!!.sortedBy {
                        it.messageTime
                    }, false
                )
            }
        }

    }

    /**
     * Declared as a fun interface so callers can pass a lambda as the listener.
     */
    fun interface OnAccessGranted {
        fun onAccessGranted(list: List<ForwardMessage>, isSuccess: Boolean)
    }

    companion object {
        val TAG = "ForwardApiUtils"
        var context: Context = ChatManager.applicationContext
    }

}

/*
 * Reads the stored chat tags and answers through the FlyCallback, putting the tag list into the
 * shared map. If showAll is false and nothing is stored, the request goes to
 * FlyCore.getRecommendedChatTags with the same callback, and this class does not answer itself.
 * Any exception is logged and reported as a failure with the same map.
 */
package com.norroria.api

import com.norroria.TAG
import com.norroria.addData
import com.norroria.addParams
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.ChatTagModel
import kotlinx.coroutines.CoroutineScope

class ChatTagLoader(
    private val scope: CoroutineScope,
        private val showAll: Boolean,
        private val callback: FlyCallback,
        private val map: HashMap<String, Any>
    ) {

        fun load() {
            try {
                val tagLists = FlyDatabaseManager.CHAT_TAG.getchatTag()!!

                if (!showAll) {
                    if (tagLists.isEmpty()) {
                        FlyCore.getRecommendedChatTags(callback)
                    } else {
                        addData(map, tagLists)
                        // Only the stored-tags branch adds isRecommended, with the value "0". The
                        // showAll branch sends its list without that parameter.
                        addParams(map, "0", "isRecommended")
                        callback.flyResponse(true, null, map)
                    }
                } else {
                    // When showAll is true and tags exist, an "All" entry goes in at index 0, so
                    // it is the first item listed. An empty list is sent as is, without that
                    // entry.
                    if (tagLists.isNotEmpty()) {
                        val showAllTagData = ChatTagModel().apply { tagname = "All" }
                        (tagLists as ArrayList<ChatTagModel>).add(0, showAllTagData)
                    }
                    addData(map, tagLists)
                    callback.flyResponse(true, null, map)
                }
            } catch (e: Exception) {
                LogMessage.e(scope.TAG, e.toString())
                callback.flyResponse(false, e, map)
            }
        }
    }

/*
 * Returns the delivery recipients of a group message through the callback. The checks run in
 * order: the message exists, it is a group message, the current user sent it, and it was not
 * recalled. The first check that fails ends the call with a FlyException. Only when every check
 * passes are the delivered statuses collected, added to the map and reported as success. Every
 * callback runs on the main thread.
 */
package com.norroria.api

import com.norroria.R
import com.norroria.addData
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.exception.FlyException
import com.norroria.flydatabase.FlyDatabaseManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun groupMessageDeliveredToTask(messageId : String,callback: FlyCallback,map: HashMap<String, Any>,){
    val message = FlyDatabaseManager.MESSAGE.getMessage(messageId)
    if (message == null) {
        GlobalScope.launch(Dispatchers.Main.immediate) {
            callback.flyResponse(
                false,
                FlyException(
                    ChatManager.applicationContext.getString(R.string.fly_error_message_not_available),
                    807
                ),
                map
            )
        }
    } else if (!message.isGroupMessage) {
        // Code 799 sets a non-group id apart from the other rejections, which all use 807.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            callback.flyResponse(
                false,
                FlyException(
                    ChatManager.applicationContext.getString(R.string.fly_error_not_a_group_message_id),
                    799
                ),
                map
            )
        }
    } else if (message.groupChatSender != Prefs.getUserJID()) {
        // Delivery details are given only for the current user's own messages; a message from
        // another member is refused.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            callback.flyResponse(
                false,
                FlyException(
                    ChatManager.applicationContext.getString(R.string.fly_error_message_status_info),
                    807
                ),
                map
            )
        }
    } else if (message.isRecalled) {
        GlobalScope.launch(Dispatchers.Main.immediate) {
            callback.flyResponse(
                false,
                FlyException(
                    ChatManager.applicationContext.getString(R.string.fly_error_message_was_recalled),
                    807
                ),
                map
            )
        }
    } else {
        // The list starts empty, and collectDeliveredDetails fills it from the message's delivered
        // statuses.
        val messageInfoList = arrayListOf<Any>()
        GroupManager.collectDeliveredDetails(
            FlyDatabaseManager.MESSAGE_STATUS.getDeliveredMsgStatuses(messageId),
            messageInfoList
        )
        map.addData(messageInfoList)
        GlobalScope.launch(Dispatchers.Main.immediate) {
            callback.flyResponse(true, null, map)
        }
    }
}

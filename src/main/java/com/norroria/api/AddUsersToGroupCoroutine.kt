package com.norroria.api

import com.norroria.FlyExtensions
import com.norroria.api.contacts.ContactManager
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.StanzaResponseListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.HashMap

/**
 * Handles adding users to a group.
 * It sends a request through the XMPP controller to add the specified list of member IDs to the group
 * with the provided group ID. If successful, the provided callback is invoked with a success response;
 * otherwise, it is invoked with a failure response, including the associated exception.
 *
 * @param groupId The ID of the group to which users will be added.
 * @param members The list of member IDs to be added to the group.
 * @param data Additional data related to the operation.
 * @param callback The callback to be invoked with the result of the operation.
 */
internal class AddUsersToGroupCoroutine(
    private val groupId: String,
    private val members: List<String>,
    private val data: HashMap<String, Any>,
    private val callback: FlyCallback
) {
    operator fun invoke() {
        val xmppController = FlyXMPP.getXMPPController()
        val groupDisplayName = ContactManager.getDisplayName(groupId)

        xmppController.addParticipants(
            groupId,
            groupDisplayName,
            members,
            object : StanzaResponseListener {
                override fun onSuccess(data: Any?) {
                    // The listener's own parameter is also named data, so the qualified reference
                    // is what reaches the caller's map. A null success payload makes !! throw
                    // before the callback runs.
                    FlyExtensions.addMessage(this@AddUsersToGroupCoroutine.data, data!! as String)
                    // Results are delivered on the main thread. Main.immediate runs at once when
                    // the response already arrives there, instead of dispatching again.
                    GlobalScope.launch(Dispatchers.Main.immediate) {
                        callback.flyResponse(true, null, this@AddUsersToGroupCoroutine.data)
                    }
                }

                override fun onFailure(data: String) {
                    // The server's failure text goes both into the map and into the exception,
                    // which uses code 801.
                    FlyExtensions.addMessage(this@AddUsersToGroupCoroutine.data, data)
                    GlobalScope.launch(Dispatchers.Main.immediate) {
                        callback.flyResponse(
                            false, FlyException(
                                data,
                                801
                            ), this@AddUsersToGroupCoroutine.data)
                    }
                }
            }
        )
    }
}

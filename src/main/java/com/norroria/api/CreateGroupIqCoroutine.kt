package com.norroria.api

import com.norroria.FlyExtensions
import com.norroria.R
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.StanzaResponseListener
import com.norroria.xmpp.chat.models.CreateGroupModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.HashMap

/**
 * Handles the process of creating a group by sending an IQ packet to the server.
 * @param model The CreateGroupModel representing the details of the group to be created.
 * @param data A HashMap containing additional data related to the group creation process.
 * @param callback The FlyCallback to be invoked upon the completion of the group creation process.
 */
internal class CreateGroupIqCoroutine(
    private val model: CreateGroupModel,
    private val data: HashMap<String, Any>,
    private val callback: FlyCallback
) {
    operator fun invoke() {
        // The listener parameter data shadows the field, so the field is reached through the
        // qualified this.
        FlyXMPP.getXMPPController().createGroup(model, object : StanzaResponseListener {
            override fun onSuccess(data: Any?) {
                // Any server payload is ignored. The result map carries the locally built model
                // instead.
                FlyExtensions.addData(this@CreateGroupIqCoroutine.data, model)
                FlyExtensions.addMessage(
                    this@CreateGroupIqCoroutine.data,
                    ChatManager.applicationContext.getString(R.string.fly_info_group_created_success_message)
                )
                // The success callback is delivered on the main thread.
                GlobalScope.launch(Dispatchers.Main.immediate) {
                    callback.flyResponse(true, null, this@CreateGroupIqCoroutine.data)
                }
            }

            override fun onFailure(data: String) {
                // The failure text is stored in the map and also wrapped with code 801, the same
                // code that adding participants uses.
                FlyExtensions.addMessage(this@CreateGroupIqCoroutine.data, data)
                GlobalScope.launch(Dispatchers.Main.immediate) {
                    callback.flyResponse(
                        false,
                        FlyException(data, 801),
                        this@CreateGroupIqCoroutine.data
                    )
                }
            }
        })
    }
}

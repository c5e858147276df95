/*
 * Requests a group's profile over XMPP. On success it copies the returned GroupModel into a
 * Contact, saves it to the roster, adds the stored profile to the shared map and passes control to
 * getGroupProfileSuccessTask. On failure it adds the message to the map and reports error code 801
 * through the callback on the main thread.
 */
package com.norroria.api

import com.norroria.R
import com.norroria.addData
import com.norroria.addMessage
import com.norroria.api.contacts.ContactManager
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import com.norroria.flycommons.models.Contact
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.utils.Utils
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.StanzaResponseListener
import com.norroria.xmpp.chat.models.GroupModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun getGroupProfile(jid : String, map : HashMap<String,Any>,callback: FlyCallback){
    val stanzaResponseListener = object : StanzaResponseListener {
        override fun onFailure(message: String) {
            map.addMessage(message)
            // Main.immediate runs the callback at once if already on the main thread, and posts it
            // there otherwise.
            GlobalScope.launch(Dispatchers.Main.immediate) {
                callback.flyResponse(false, FlyException(message, 801), map)
            }
        }

        override fun onSuccess(response_object: Any?) {
            // The cast is unchecked, so this path depends on the controller delivering a
            // GroupModel.
            val groupModel = response_object as GroupModel
            val contact = Contact()
            contact.jid = groupModel.groupId
            contact.created_at = groupModel.groupCreatedTime
            contact.nickName = groupModel.groupName
            contact.image = groupModel.groupImage
            // Status is always set to the app's live string, whatever the server sent.
            contact.status = ChatManager.applicationContext.getString(R.string.fly_live)
            contact.messageMode = Utils.returnZeroIfStringEmpty(groupModel.messageMode)
            contact.accessMode = Utils.returnZeroIfStringEmpty(groupModel.accessMode)
            contact.history = Utils.returnZeroIfStringEmpty(groupModel.history)
            contact.customFeatures = Utils.returnEmptyStringIfNull(groupModel.customFeatures)
            contact.description =  Utils.returnEmptyStringIfNull(groupModel.description)
            contact.channelStatus =  Utils.returnOneIfStringEmpty(groupModel.channelStatus)
            contact.inviteUri =  Utils.returnEmptyStringIfNull(groupModel.inviteUri)
            // Store the group in the roster so its profile can be read back below
            FlyDatabaseManager.ROSTER.insertOrUpdateRoster(contact, "groupchat", true)
            // The profile is read back by the requested jid, not built from the contact, so the
            // map carries the stored form.
            val profileDetails = ContactManager.getProfileDetails(jid)
            map.addData(profileDetails!!)
            // On success this listener never calls the callback itself; finishing the request is
            // left to getGroupProfileSuccessTask.
            getGroupProfileSuccessTask(profileDetails, map, callback)
        }
    }
    // The request is asynchronous, so this function returns before either listener method runs.
    FlyXMPP.getXMPPController().getGroupProfile(jid, stanzaResponseListener)
}

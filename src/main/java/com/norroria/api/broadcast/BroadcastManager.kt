/*
 * Each method starts a fire-and-forget coroutine on GlobalScope and passes its arguments unchanged
 * to the controller from FlyXMPP.getXMPPController(), so every call returns at once and hands
 * nothing back to the caller. All launches share one exception handler. A failure inside the
 * controller is therefore printed instead of being thrown to the caller. GlobalScope launches run
 * on the default dispatcher, so two calls made in a row may overlap. For example, a
 * createBroadcast followed by addUsersToBroadCast is not guaranteed to reach the controller in
 * that order.
 */
package com.norroria.api.broadcast

import com.norroria.xmpp.FlyXMPP
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object BroadcastManager {
    /**
     * Shared by every launch below. By the time an exception is thrown the caller has already
     * returned, so printing it here is the only trace of the failure.
     */
    private val coroutineExceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, e ->
                    e.printStackTrace()
                    println("Coroutine Exception BroadcastManager :  $Unit")
                }

    /**
     * Add Users To BroadCast
     * @param broadcastJid
     * @param usersList
     */
    fun addUsersToBroadCast(broadcastJid: String?, usersList: List<String?>?) {
       GlobalScope.launch(coroutineExceptionHandler) {
            FlyXMPP.getXMPPController().addBroadcastUsers(broadcastJid, usersList)
        }
    }

    /**
     * Create a new broadCast
     * @param name
     * @param description
     * @param usersList
     */
    fun createBroadcast(name: String?, description: String?, usersList: List<String?>?) {
        GlobalScope.launch(coroutineExceptionHandler) {
            FlyXMPP.getXMPPController().createBroadcast(name, description, usersList)
        }
    }

    /**
     * Delete BroadCast
     * @param broadcastJid
     */
    fun deleteBroadcast(broadcastJid: String?) {
       GlobalScope.launch(coroutineExceptionHandler) {
            FlyXMPP.getXMPPController().deleteBroadcast(broadcastJid)
        }
    }

    /**
     * Fetch All BroadCast
     */
    fun getBroadcasts() {
       GlobalScope.launch(coroutineExceptionHandler) {
            // Nothing is returned to the caller here, because the controller call runs after
            // getBroadcasts has returned.
            FlyXMPP.getXMPPController().getBroadcasts();
        }
    }

    /**
     * Remove Users From BroadCast
     * @param broadcastJid
     * @param usersList
     */
    fun removeParticipantFromBroadcast(broadcastJid: String, usersList: List<String?>) {
       // Unlike the add method, this one and updateBroadcastName take non-null arguments.
       GlobalScope.launch(coroutineExceptionHandler) {
            FlyXMPP.getXMPPController().removeBroadcastUsers(broadcastJid, usersList)
        }
    }

    /**
     * Update BroadCast Name
     * @param broadcastJid
     * @param broadcastName
     */
    fun updateBroadcastName(broadcastJid: String, broadcastName: String) {
      GlobalScope.launch(coroutineExceptionHandler) {
            FlyXMPP.getXMPPController().updateBroadcastName(broadcastJid, broadcastName)
        }
    }
}

/*
 * Keeps one process-wide, mutable list of remote call participants keyed by user JID, with
 * operations that create, look up, update and remove them. addParticipants seeds entries with
 * starting mute flags and a call status. updateRoomUsersInfo maps room signalling states onto the
 * readable remoteCallStatus text. The single-field setters only touch a participant already in the
 * list and do nothing for an unknown JID. Every lookup goes through getRemoteParticipant, and the
 * list lives in the object until clearData or removeRemoteParticipant empties it.
 */
package com.norroria.flycall.call.utils

import com.norroria.TAG
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.CallParticipant
import com.norroria.flycall.webrtc.Logger

object CallParticipantUtils {
    /**
     * getParticipants hands out this same list rather than a copy, so callers see every later add,
     * remove and field change.
     */
    internal val participants = ArrayList<CallParticipant>()

    /**
     * Drops each participant's reference to its video sink before clearData empties the list, so
     * no entry still holds a sink.
     */
    private fun detachRemoteVideoSinks() {
        for (remoteParticipant in participants) {
            remoteParticipant.remoteVideoSink = null
        }
    }

    @JvmStatic
    fun addParticipants(callUsers: List<String>, userVideoStatus: Boolean, currentUserJid: String, isReconnecting: Boolean = false) {
        Logger.v(TAG, " #callflow  addParticipants: $callUsers")
        for (userImpl in callUsers) {
            Logger.v(TAG, " #callflow  addParticipants userJid: " + userImpl)
            if(userImpl.isNotEmpty() && userImpl.length > 0) {
                var callParticipantRemote = getRemoteParticipant(userImpl)
                val callParticipantRemoteStatus = callParticipantRemote?.remoteCallStatus

                Logger.v(TAG, " #callflow  userJid:$userImpl callParticipantRemoteStatus: $callParticipantRemoteStatus")
                // A known, not-Disconnected participant is skipped outside reconnection; later JIDs
                // in callUsers are still processed.
                if (!isReconnecting && callParticipantRemote != null && callParticipantRemoteStatus != "Disconnected") continue
                if (callParticipantRemote == null) {
                    Logger.v(TAG, " #callflow  addParticipants: $userImpl callParticipant new!!")
                    val participantRemote = CallParticipant()
                    participantRemote.remoteUserJId = userImpl
                    participants.add(participantRemote)
                    callParticipantRemote = participantRemote
                }

                // Never null here: either the lookup found the participant or one was created just
                // above.
                callParticipantRemote!!.remoteAudioMuted = false
                callParticipantRemote.remoteVideoMuted = !userVideoStatus
                callParticipantRemote.remoteVideoPaused = false

                // The local user's own JID gets "Trying to Connect"; every other JID gets
                // "Calling...".
                when (currentUserJid) {
                    userImpl ->
                        callParticipantRemote.remoteCallStatus = "Trying to Connect"
                    else -> {
                        callParticipantRemote.remoteCallStatus = "Calling..."
                        Logger.v(TAG, " #callflow  addParticipants: $userImpl status us CallStatus.CALLING")
                    }
                }
            }
        }
    }

    @JvmStatic
    fun clearData() {
        Logger.d(TAG, " #avcall  clearData")
        detachRemoteVideoSinks()
        participants.clear()
    }

    @JvmStatic
    fun updateRoomUsersInfo(userJid: String, socketId: String, remoteDevice: String, status: String, isVideoCall: Boolean) {
        val callParticipantRemote = getRemoteParticipant(userJid)
        CallLogger.callTestingLog(" #callflow   updateRoomUsersInfo Called socketId: " + socketId + " callParticipantStatus: " +
                callParticipantRemote + " callStatus: " + status + " remoteCallStatus: " + callParticipantRemote?.remoteCallStatus +
                 " for user id:" + userJid + " ")
        CallLogger.callLog(TAG, " #callflow  updateRoomUsersInfo  callParticipantStatus:  " +
                callParticipantRemote?.remoteCallStatus + " for user id:" + userJid + " ")
        if (callParticipantRemote == null || callParticipantRemote.remoteCallStatus.contains("Reconnecting")) {
            CallLogger.callLog(TAG, " #callflow   callParticipantStatus:  " +
                    callParticipantRemote?.remoteCallStatus + " for user id:" + userJid + " seems reconnecting!!")
            CallLogger.callTestingLog("callParticipantStatus:  " +
                    callParticipantRemote?.remoteCallStatus + " for user id:" + userJid + " seems reconnecting!!")
            return
        }

        when(status) {
            "RECEIVED" -> {
                // A late "RECEIVED" does not demote a status containing "Connected" back to
                // "Ringing". Because "Disconnected" also contains that text, it is kept as well.
                if (!callParticipantRemote.remoteCallStatus.contains("Connected")) {
                    callParticipantRemote.remoteCallStatus = "Ringing"
                }
            }
            "ATTENDED" -> {
                callParticipantRemote.remoteCallStatus = "Connected"
            }
            "HOLD" -> {
                callParticipantRemote.remoteCallStatus = "Call on hold"
            }
            else -> {
                // Any other non-empty status is stored verbatim; an empty one leaves the current
                // status unchanged.
                if (status.isNotEmpty()) {
                    callParticipantRemote.remoteCallStatus = status
                }
            }
        }
    }

    fun getParticipants(): List<CallParticipant> {
        return participants
    }

    /**
     * Linear scan returning the first participant whose JID matches exactly; a null or unknown JID
     * gives null.
     */
    fun getRemoteParticipant(userJid: String?): CallParticipant? {
        if (userJid == null) {
            return null
        }
        for (remoteParticipant in participants) {
            if (remoteParticipant.remoteUserJId == userJid) {
                return remoteParticipant
            }
        }
        return null
    }

    fun removeRemoteParticipant(userJid: String?) {
        if (userJid == null) {
            return
        }
        // Only the first match is removed, and the loop breaks right after removal so iteration
        // never continues over the changed list.
        for (remoteParticipant in participants) {
            if (remoteParticipant.remoteUserJId == userJid) {
                participants.remove(remoteParticipant)
                break
            }
        }
    }

    fun setCallStatus(userJid: String, status: String) {
        val remoteParticipant = getRemoteParticipant(userJid)
        remoteParticipant?.remoteCallStatus = status
    }

    fun setRemoteAudioMuted(userJid: String, remoteAudioMuted: Boolean) {
        val remoteParticipant = getRemoteParticipant(userJid)
        remoteParticipant?.remoteAudioMuted = remoteAudioMuted
    }

    fun setRemoteCallerDevice(userJid: String, remoteCallerDevice: String) {
        val remoteParticipant = getRemoteParticipant(userJid)
        remoteParticipant?.remoteCallerDevice = remoteCallerDevice
    }

    fun setRemoteVideoMuted(userJid: String, isRemoteVideoMuted: Boolean) {
        val remoteParticipant = getRemoteParticipant(userJid)
        if (remoteParticipant != null) {
            CallLogger.callLog(TAG, " #callflow  setRemoteVideoMuted userJid: $userJid isRemoteVideoMuted: $isRemoteVideoMuted")
            remoteParticipant.remoteVideoMuted = isRemoteVideoMuted
        }
    }

    fun setRemoteVideoPaused(userJid: String, isRemoteVideoPaused: Boolean?) {
        val remoteParticipant = getRemoteParticipant(userJid)
        remoteParticipant?.remoteVideoPaused = isRemoteVideoPaused
    }
}

/*
 * Mutable holder for a user jid, group-chat flag and mute update time, all nullable.
 */
package com.norroria.flydatabase.model

data class MuteStatusModel(
    var userJId: String? = null,
    var isGroupChat: Boolean? = null,
    var muteUpdateTime: String? = null
)

package com.norroria.flycall.webrtc.models

import com.norroria.flycall.webrtc.api.JoinCallActionListener

/** A pending request to subscribe to a call link's room. */
class SubscribeCallRequestModel {
    var callLink: String? = null
    var userJid: String? = null
    var userName: String? = null
    var joinCallActionListener: JoinCallActionListener? = null
}

package com.norroria.flycall.webrtc.api

import com.norroria.flynetwork.ApiCalls

/** Base of the call log manager: holds the REST api that NetworkComponent injects. */
abstract class BaseCallLogManager {
    var apiCalls: ApiCalls? = null
}

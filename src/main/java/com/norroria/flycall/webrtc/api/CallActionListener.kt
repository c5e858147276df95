package com.norroria.flycall.webrtc.api

import com.norroria.flycommons.exception.FlyException

/** Receives the result of a call action (make, answer, ...). */
interface CallActionListener {
    fun onResponse(isSuccess: Boolean, flyException: FlyException)
}

package com.norroria.api

import com.norroria.flycommons.FlyCallback

/**
 * Reports success on the caller's thread, without the main-thread dispatch the other tasks use.
 */
fun groupMessageReadBySuccess(callback: FlyCallback, map: HashMap<String, Any>){
    callback.flyResponse(true, null, map)
}

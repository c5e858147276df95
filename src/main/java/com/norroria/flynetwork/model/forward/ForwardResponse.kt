/*
 * Reply to a forward call, with a status code, a message and a string-to-string data map.
 */
package com.norroria.flynetwork.model.forward

import androidx.annotation.Keep
import java.util.HashMap

@Keep
data class ForwardResponse(
    val status: Long,
    val data: HashMap<String,String>,
    val message: String
)

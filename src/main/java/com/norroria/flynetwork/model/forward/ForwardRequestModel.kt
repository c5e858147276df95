/*
 * Wraps a list of ForwardRequest items as the request body for forwarding media.
 */
package com.norroria.flynetwork.model.forward

import androidx.annotation.Keep
import com.norroria.flynetwork.model.ForwardRequest

@Keep
data class ForwardRequestModel(
    val medias: List<ForwardRequest>
)

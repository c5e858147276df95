/*
 * Pairs delivered and read lists, both empty rather than null by default, and is
 * Java-serializable.
 */
package com.norroria.flynetwork.model.messageChat

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class DeliverReadInfoList (
        val delivered: ArrayList<MessageDeliveredList> = ArrayList(),
        val read : ArrayList<MessageReadList> = ArrayList()
) : Serializable

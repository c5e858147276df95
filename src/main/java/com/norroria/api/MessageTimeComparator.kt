/*
 * Orders messages by ascending msgTime using compareValues, which sorts any null time first.
 */
package com.norroria.api

import com.norroria.flydatabase.model.Message
import java.util.Comparator

class MessageTimeComparator: Comparator<Message> {
    override fun compare(o1: Message, o2: Message): Int {
        return compareValues(o1.msgTime, o2.msgTime)
    }
}

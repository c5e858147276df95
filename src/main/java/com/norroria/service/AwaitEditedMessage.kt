/*
 * Suspends until the edited-message lookup finishes and returns its result, or the message held in
 * messageModel when that result is null.
 */
package com.norroria.service

import com.norroria.flydatabase.model.Message
import kotlinx.coroutines.Deferred
import kotlin.jvm.internal.Ref.ObjectRef

suspend fun awaitEditedMessage(
    receivedEditedMessageDeferred: Deferred<Message?>,
    messageModel: ObjectRef<Message>
): Message {
    return (receivedEditedMessageDeferred.await() ?: messageModel.element)
}

/*
 * Passes on only the first emitted UploadResult to the producer channel, then closes the channel,
 * which ends that producer's awaitClose.
 */
package com.norroria.media

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class EncryptSmallFileCollector(private val channel: ProducerScope<UploadResult>) : FlowCollector<UploadResult> {
    override suspend fun emit(value: UploadResult) {
        channel.offer(value)
        channel.close()
    }

}

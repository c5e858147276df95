package com.norroria.media

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class CheckNeedToGetUploadUrlRequestCollector(private val producer: ProducerScope<UploadResult>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any other type, or null, makes this cast throw.
        val uploadResult = value as UploadResult
        producer.offer(uploadResult)
        // Closing after the first value ends the producer, so it delivers at most one result.
        producer.close()
    }
}

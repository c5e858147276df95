package com.norroria.media

/**
 * Forwards [UploadResult] values to the given downstream collector.
 */
internal class UploadResultForwarder(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<UploadResult>
) : kotlinx.coroutines.flow.FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The cast throws ClassCastException if any value other than UploadResult arrives.
        downstream.emit(value as UploadResult)
    }
}

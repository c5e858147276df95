package com.norroria.media

/** Relays emissions to its captured outer-scope `this` FlowCollector. */
internal class UploadFlowListenerEmitter2(
    private val thisFlow: kotlinx.coroutines.flow.FlowCollector<UploadResult>
) : kotlinx.coroutines.flow.FlowCollector<UploadResult> {
    /**
     * Each value is forwarded unchanged to the wrapped collector.
     */
    override suspend fun emit(value: UploadResult) {
        thisFlow.emit(value)
    }
}

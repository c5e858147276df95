/*
 * Wraps a producer scope as a no-argument callback that, when invoked, only writes a debug log
 * line tagged from that scope.
 */
package com.norroria.media

import com.norroria.TAG
import com.norroria.flycommons.LogMessage
import kotlinx.coroutines.channels.ProducerScope

internal class CloseWatcher(
    private val producerScope: ProducerScope<UploadResult>
) : () -> Unit {

    override fun invoke() {
        LogMessage.d(producerScope.TAG,"#chat#group#media #video#compression awaitClose called")
    }
}

package com.norroria.api

import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import java.util.HashMap

/**
 * Reports the failure of a group deletion operation.
 *
 * This class is responsible for reporting the failure of a group deletion operation.
 * It invokes the provided callback with a failure response, including an exception with the provided message and error code.
 *
 * @param callback The FlyCallback to be invoked upon the failure of the group deletion operation.
 * @param data The HashMap containing data related to the failure reporting process.
 * @param message The error message describing the failure reason.
 */
internal class DeleteGroupFailureReporter(
    private val callback: FlyCallback,
    private val data: HashMap<String, Any>,
    private val message: String
) {
    operator fun invoke() {
        // The message goes only into the exception. The map is passed unchanged, with code 801, on
        // the caller's thread.
        callback.flyResponse(false, FlyException(message, 801), data)
    }
}

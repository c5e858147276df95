/*
 * Relays a last-seen lookup to a Flutter method reply: the time string on success, otherwise the
 * failure message as an error.
 */
package app.bridge

import com.norroria.api.contacts.ContactManager
import io.flutter.plugin.common.MethodChannel.Result

class LastSeenCallback(private val result: Result) : ContactManager.LastSeenListener {
    override fun onFailure(message: String) {
        result.error("500", message, "")
    }

    override fun onSuccess(lastSeenTime: String) {
        result.success(lastSeenTime)
    }
}

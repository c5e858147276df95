package app.bridge

import io.flutter.plugin.common.MethodChannel

import com.norroria.api.contacts.ContactManager
import com.norroria.flycommons.FlyCallback

import java.util.HashMap

internal class ProfileDetailsCallback(
    private val jid: String,
    private val result: MethodChannel.Result,
) : FlyCallback {
    /**
     * Ignores the response and reads the profile from ContactManager again; if none is stored it
     * replies the SDK's error.
     */
    override fun flyResponse(isSuccess: Boolean, exception: Throwable?, response: HashMap<String, Any>) {
        val user = ContactManager.getProfileDetails(jid)
        user?.let {
            val authdStatusMsgHashMap = ChatMessageMapper.toMap(it)
            result.success(authdStatusMsgHashMap)
        } ?: result.error("500", exception?.message, null)
    }
}

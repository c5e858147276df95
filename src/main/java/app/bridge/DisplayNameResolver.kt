/*
 * Supplies display names to the chat and call SDKs from stored contact profiles; the call variant
 * ignores its metadata and reuses the chat lookup.
 */
package app.bridge

import com.ixvodor.ixvodor_plugin.call.CallUtilsKt.getDisplayName

import com.norroria.api.contacts.ContactManager
import com.norroria.api.utils.NameHelper
import com.norroria.flycall.webrtc.api.CallNameHelper
import com.norroria.flycommons.models.CallMetaData

internal class DisplayNameResolver : NameHelper, CallNameHelper {
    override fun getDisplayName(jid: String): String {
        var mName = ""
        // Returns an empty string when no profile is stored for the jid.
        if (ContactManager.getProfileDetails(jid) != null) {
            val profileDetails = ContactManager.getProfileDetails(jid)
            // The ProfileDetails argument selects the imported getDisplayName, not this method.
            mName = getDisplayName(profileDetails!!)
        }
        return mName
    }

    override fun getDisplayName(userJid: String, callMetaData: Array<CallMetaData>?) = getDisplayName(userJid)
}

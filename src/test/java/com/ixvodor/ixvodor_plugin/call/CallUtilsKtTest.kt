/*
 * Checks two helpers from CallUtilsKt under Robolectric: the avatar drawable built for a caller's
 * profile, and the status message shown for a call. The avatar test draws onto a Canvas and reads
 * back the drawn text, its paint colour and the canvas description through the shadow. The status
 * test starts the SDK first, then sets call type and direction through GroupCallUtils before each
 * read.
 */
package com.ixvodor.ixvodor_plugin.call

import android.graphics.Canvas
import app.avatar.AvatarDrawableFactory
import com.norroria.api.ChatSdkInitProvider
import com.norroria.api.contacts.ProfileDetails
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.api.CallManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.AndroidKeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
class CallUtilsKtTest {
    private val context = RuntimeEnvironment.getApplication()

    /** The initials, the text colour and the background that the caller's avatar draws. */
    private fun avatar(name: String): String {
        // Only name and nickName vary between cases, and the initials follow the name: "Ada
        // Lovelace" gives "AL", single-word "judy" gives "JU".
        val profile = ProfileDetails().apply { jid = "ada@chat.test"; this.name = name; nickName = name }
        val canvas = Canvas()
        CallUtilsKt.getProfileDrawable(AvatarDrawableFactory(context), profile).draw(canvas)
        // The first drawn text event holds the initials.
        val text = shadowOf(canvas).getDrawnTextEvent(0)
        // Integer.toHexString prints the ARGB colour, so opaque white reads ffffffff.
        return "${text.text} ${Integer.toHexString(text.paint.color)} ${shadowOf(canvas).description}"
    }

    @Test
    fun avatarsDrawTheInitialsWhiteOnTheTintedBackground() {
        val background = "Bitmap for resource:com.norroria:drawable/avatar_background_secondary with PorterDuffColorFilter"
        assertEquals("AL ffffffff $background", avatar("Ada Lovelace"))
        assertEquals("JU ffffffff $background", avatar("judy"))
    }

    @Test
    fun theStatusMessageFollowsTheCallsDirection() {
        AndroidKeyStoreStandIn.install()
        // Starts the SDK before any call state is set.
        Robolectric.setupContentProvider(ChatSdkInitProvider::class.java, "com.norroria.chatsdkinitprovider")
        GroupCallUtils.setCallType("audio")
        GroupCallUtils.setCallDirection("incoming_call")
        // An incoming call of type "audio" reads "Incoming audio call".
        assertEquals("Incoming audio call", CallUtilsKt.getCallStatusMessage(CallManager, context))
        // An outgoing call whose own status is not set yet (or no longer) counts as disconnected.
        GroupCallUtils.setCallDirection("outgoing_call")
        assertEquals("Disconnected", CallUtilsKt.getCallStatusMessage(CallManager, context))
    }
}

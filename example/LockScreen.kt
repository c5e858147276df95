// The app's lock screen, a FlyBaseActivity as an app that uses the SDK writes it: the SDK starts it as its PIN
// activity, and as its biometric activity (LockScreen.Biometric), when the app comes back after the PIN timeout. It
// prints which one it is, and whether FlyBaseActivity kept its window out of screenshots (FLAG_SECURE, with the PIN on).
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.norroria.activities.FlyBaseActivity
import com.norroria.api.models.ChatMessage

open class LockScreen : FlyBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        super.onCreate(savedInstanceState)
        println("lock screen ${javaClass.simpleName}, secure window ${window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0}")
    }

    // The chat callbacks that FlyBaseActivity leaves to its screens.
    override fun onBlockListCallBack(status: Boolean, iAmBlocked: Boolean) {}
    override fun rosterCallback() {}
    override fun updateGroupReplyNotificationForArchivedSettingsEnabled(chatMessage: ChatMessage?) {}
    override fun userPresenceChanged(intent: Intent?) {}

    class Biometric : LockScreen()
}

// Stand-in for the device's part that Robolectric leaves out, for the example's engine and the tests.
package standin

import android.app.Service
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/**
 * The device's part that Robolectric leaves out: the user granted the app's permissions, the app is in the
 * foreground, sounds play, started services run and are bound as Android runs them, and the clock keeps real time.
 */
class Device {
    init {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    /** Where the device's clock stands, in real time. */
    private var clock = System.nanoTime()

    /** The running services, started and bound as Android does when the app asks; one stopped by itself is destroyed. */
    private val services = HashMap<String, ServiceController<Service>>()
    private var startId = 0
    private var bound = 0

    private fun runStartedServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            val service = services.getOrPut(intent.component!!.className) {
                app.setComponentNameAndServiceForBindService(intent.component, Binder())
                Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create()
            }
            service.withIntent(intent).startCommand(0, ++startId)
        }
        // While the app holds a binding (its call screen), Android keeps its services bound.
        val binding = app.boundServiceConnections.size - app.unboundServiceConnections.size
        if (binding != bound) services.values.forEach { if (binding > bound) it.bind() else it.unbind() }
        bound = binding
        services.values.removeIf { shadowOf(it.get()).isStoppedBySelf.also { stopped -> if (stopped) it.destroy() } }
    }

    /** Runs the main looper, which delivers the events, and the started services, until done() or the time is up. */
    fun listen(nanos: Long, done: () -> Boolean) {
        val deadline = System.nanoTime() + nanos
        do {
            // The device's clock keeps real time, so delayed work on every looper falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime() - clock))
            clock = System.nanoTime()
            runStartedServices()
            if (!done()) Thread.sleep(20)
        } while (!done() && System.nanoTime() < deadline)
    }
}

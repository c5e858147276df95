// Stand-in for the device's service starting and binding, which Robolectric lacks (it records a started service without
// running it, and connects a bound service without a binder): the application creates a service of its own package once,
// delivers each start to it and hands each connection the service's binder on the main thread, as Android's activity
// manager does.
package standin;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

public class DeviceApplication extends Application {
    private final Map<ComponentName, Service> services = new HashMap<>();

    @Override
    public ComponentName startService(Intent intent) {
        ComponentName name = intent.getComponent();
        if (name == null || !name.getPackageName().equals(getPackageName())) return super.startService(intent);
        new Handler(Looper.getMainLooper()).post(() -> service(name, intent).onStartCommand(intent, 0, services.size()));
        return name;
    }

    @Override
    public ComponentName startForegroundService(Intent intent) {
        return startService(intent);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName name = intent.getComponent();
        if (name == null || !name.getPackageName().equals(getPackageName())) return super.bindService(intent, connection, flags);
        IBinder binder = service(name, intent).onBind(intent);
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(name, binder));
        return true;
    }

    private Service service(ComponentName name, Intent intent) {
        return services.computeIfAbsent(name, n -> {
            try {
                return Robolectric.buildService(Class.forName(n.getClassName()).asSubclass(Service.class), intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        });
    }
}

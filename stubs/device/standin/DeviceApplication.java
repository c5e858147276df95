// Stand-in for what the device gives an app and Robolectric lacks: a phone's cores; the permissions the app asks for,
// granted as the user does; the app's media folder on shared storage; and service starting and binding (Robolectric
// records a started service without running it, and connects a bound service without a binder): a service of the app's
// own package is created once on the main thread, each start is delivered to it and each connection gets its binder
// there, as Android's activity manager does.
package standin;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DeviceApplication extends Application {
    static {
        // A phone's eight cores size the coroutines' default pool, whatever the machine that runs the device has: the SDK
        // keeps loops there that each hold one of its threads.
        System.setProperty("kotlinx.coroutines.scheduler.core.pool.size", "8");
    }

    private final Map<ComponentName, Service> services = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Shadows.shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public File[] getExternalMediaDirs() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/media/" + getPackageName());
        dir.mkdirs();
        return new File[] {dir};
    }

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
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(name, service(name, intent).onBind(intent)));
        return true;
    }

    private Service service(ComponentName name, Intent intent) {
        Service service = services.get(name);
        if (service == null) {
            try {
                ServiceController<? extends Service> created = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent);
                services.put(name, service = created.get());
                created.create();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return service;
    }
}

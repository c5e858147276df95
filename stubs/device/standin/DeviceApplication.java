// Stand-in for what the device gives an app and Robolectric lacks: a phone's cores; the permissions the app asks for,
// granted as the user does; the app in the foreground; sounds that play; a front and a back camera; the app's media
// folder on shared storage; and
// service starting and binding (Robolectric records a started service without running it, and connects a bound service
// without a binder): a service of the app's own package is created once on the main thread, each start is delivered to
// it (also one from a service's own context), each connection gets its binder there and its unbinding reaches the
// service, and a service that stopped itself is destroyed, as Android's activity manager does.
package standin;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DeviceApplication extends Application {
    static {
        // A phone's eight cores size the coroutines' default pool, whatever the machine that runs the device has: the SDK
        // keeps loops there that each hold one of its threads.
        System.setProperty("kotlinx.coroutines.scheduler.core.pool.size", "8");
    }

    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<ServiceConnection, Intent> connections = new HashMap<>();
    private int startId;
    /** Set while a service is created: Robolectric gives it the app's base context, whose starts would only be recorded. */
    private boolean creatingService;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Shadows.shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Sounds last an hour: a looping tone that ends keeps the main looper busy, and the device's clock stands still.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // A phone's front and back cameras.
        for (int facing : new int[] {CameraMetadata.LENS_FACING_FRONT, CameraMetadata.LENS_FACING_BACK}) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            Shadows.shadowOf(camera).set(CameraCharacteristics.LENS_FACING, facing);
            Shadows.shadowOf(camera).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
            Shadows.shadowOf(getSystemService(CameraManager.class)).addCamera(String.valueOf(facing), camera);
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
        new Handler(Looper.getMainLooper()).post(() -> {
            Service service = service(name, intent);
            service.onStartCommand(intent, 0, ++startId);
            destroyIfStopped(name);
        });
        return name;
    }

    @Override
    public ComponentName startForegroundService(Intent intent) {
        return startService(intent);
    }

    /** A service's own context starts services as the app does. */
    @Override
    public Context getBaseContext() {
        Context base = super.getBaseContext();
        return !creatingService ? base : new ContextWrapper(base) {
            @Override
            public ComponentName startService(Intent intent) {
                return DeviceApplication.this.startService(intent);
            }

            @Override
            public ComponentName startForegroundService(Intent intent) {
                return DeviceApplication.this.startService(intent);
            }
        };
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName name = intent.getComponent();
        if (name == null || !name.getPackageName().equals(getPackageName())) return super.bindService(intent, connection, flags);
        connections.put(connection, intent);
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(name, service(name, intent).onBind(intent)));
        return true;
    }

    @Override
    public void unbindService(ServiceConnection connection) {
        Intent intent = connections.remove(connection);
        if (intent == null) {
            super.unbindService(connection);
            return;
        }
        ServiceController<? extends Service> service = services.get(intent.getComponent());
        if (service != null && !connections.containsValue(intent)) service.get().onUnbind(intent);
    }

    /** Destroys the services that stopped themselves; the device's engine calls it as time goes by. */
    public void destroyStoppedServices() {
        for (ComponentName name : services.keySet().toArray(new ComponentName[0])) destroyIfStopped(name);
    }

    private void destroyIfStopped(ComponentName name) {
        ServiceController<? extends Service> service = services.get(name);
        if (service != null && Shadows.shadowOf(service.get()).isStoppedBySelf()) services.remove(name).destroy();
    }

    private Service service(ComponentName name, Intent intent) {
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            try {
                creatingService = true;
                service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent);
                services.put(name, service);
                service.create();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            } finally {
                creatingService = false;
            }
        }
        return service.get();
    }
}

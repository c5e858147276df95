/*
 * Keeps an integer state for one Bluetooth headset and its SCO audio link, and reports changes to
 * CallAudioManager through updateAudioDeviceState. start binds the headset profile proxy and
 * registers a receiver. The proxy listener and the receiver then move the state as the headset
 * connects, drops, or changes audio, and updateDevice re-reads it from the connected-device list.
 * startScoAudio and stopScoAudio drive the link, with a posted timeout checking whether it came
 * up. stop undoes start and returns everything to UNINITIALIZED.
 */
package com.norroria.flycall.webrtc;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Tracks a Bluetooth headset and its SCO audio link for CallAudioManager. States, in order:
 * 0 uninitialized, 1 error, 2 headset unavailable, 3 headset available, 4 SCO disconnecting,
 * 5 SCO connecting, 6 SCO connected.
 */
@SuppressLint("MissingPermission")
public class WebRTCBluetoothManager {
    private static final String TAG = "WebRTCBluetoothManager";
    private static final int UNINITIALIZED = 0;
    private static final int ERROR = 1;
    private static final int HEADSET_UNAVAILABLE = 2;
    private static final int HEADSET_AVAILABLE = 3;
    private static final int SCO_DISCONNECTING = 4;
    private static final int SCO_CONNECTING = 5;
    private static final int SCO_CONNECTED = 6;
    /**
     * 4000 ms is how long startScoAudio waits for an audio-connected broadcast before onScoTimeout
     * checks the link itself.
     */
    private static final long SCO_TIMEOUT_MS = 4000;

    private final Context context;
    private final CallAudioManager callAudioManager;
    private final AudioManager audioManager;
    /**
     * The handler uses the main looper, so onScoTimeout runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = UNINITIALIZED;
    private BluetoothAdapter adapter;
    private BluetoothHeadset headset;
    private BluetoothDevice device;

    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the timeout that was posted.
     */
    private final Runnable scoTimeout = this::onScoTimeout;

    private final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Callbacks are ignored once stop has reset the state to UNINITIALIZED.
            if (profile != BluetoothProfile.HEADSET || state == UNINITIALIZED) return;
            headset = (BluetoothHeadset) proxy;
            // The state is left unchanged here; updateDevice is what derives it from the proxy.
            callAudioManager.updateAudioDeviceState();
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile != BluetoothProfile.HEADSET || state == UNINITIALIZED) return;
            // This runs while the state still shows a live link, because stopScoAudio does nothing
            // otherwise; the state is overwritten right after.
            stopScoAudio();
            headset = null;
            device = null;
            state = HEADSET_UNAVAILABLE;
            callAudioManager.updateAudioDeviceState();
        }
    };

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (state == UNINITIALIZED) return;
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                int connectionState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                Logger.d(TAG, " #callaudiodevice  headset connection state: " + connectionState);
                // A connect only prompts a device update; the state itself is not changed here.
                if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                    callAudioManager.updateAudioDeviceState();
                } else if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
                    stopScoAudio();
                    callAudioManager.updateAudioDeviceState();
                }
            } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(intent.getAction())) {
                int audioState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
                Logger.d(TAG, " #callaudiodevice  headset audio state: " + audioState);
                if (audioState == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                    // Any audio-connected event cancels the pending timeout, whatever the state.
                    handler.removeCallbacks(scoTimeout);
                    // Only a link that startScoAudio began moves to SCO_CONNECTED; a link that
                    // comes up on its own leaves the state as it is.
                    if (state == SCO_CONNECTING) {
                        state = SCO_CONNECTED;
                        callAudioManager.updateAudioDeviceState();
                    }
                } else if (audioState == BluetoothHeadset.STATE_AUDIO_DISCONNECTED && !isInitialStickyBroadcast()) {
                    // Both an expected end after stopScoAudio and a loss while connected drop back
                    // to HEADSET_AVAILABLE. A disconnect during SCO_CONNECTING is ignored, and the
                    // timeout decides instead.
                    if (state == SCO_CONNECTED || state == SCO_DISCONNECTING) {
                        state = HEADSET_AVAILABLE;
                        callAudioManager.updateAudioDeviceState();
                    }
                }
            }
        }
    };

    private WebRTCBluetoothManager(Context context, CallAudioManager callAudioManager) {
        this.context = context;
        this.callAudioManager = callAudioManager;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static WebRTCBluetoothManager create(Context context, CallAudioManager callAudioManager) {
        return new WebRTCBluetoothManager(context, callAudioManager);
    }

    public int getState() {
        return state;
    }

    /** A headset is connected, whether or not its audio link is up. */
    public boolean isBTConnected() {
        // This relies on the numeric order: states 3 to 6 all mean a headset is present, so the
        // SCO states count as connected too.
        return state >= HEADSET_AVAILABLE;
    }

    public boolean getBluetoothConnectionInProgress() {
        return state == SCO_CONNECTING;
    }

    public void start() {
        // A second start while the manager is running does nothing.
        if (state != UNINITIALIZED) return;
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET)) {
            Logger.w(TAG, " #callaudiodevice  no Bluetooth headset profile");
            // With no adapter the state stays UNINITIALIZED, so stop and the callbacks treat the
            // manager as never started. A refused proxy gives ERROR, which stop uses to skip
            // unregistering a receiver that was never registered.
            state = adapter == null ? UNINITIALIZED : ERROR;
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        context.registerReceiver(headsetReceiver, filter);
        // No headset is assumed at first; updateDevice raises the state once one is found.
        state = HEADSET_UNAVAILABLE;
    }

    public void stop() {
        if (state == UNINITIALIZED) return;
        // SCO is stopped first, while the state still tells whether a link is up.
        stopScoAudio();
        if (state != ERROR) context.unregisterReceiver(headsetReceiver);
        // The timeout is cleared again in case the state had already moved off SCO_CONNECTING, for
        // example through updateDevice, while a timeout was still posted.
        handler.removeCallbacks(scoTimeout);
        if (adapter != null && headset != null) adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
        headset = null;
        device = null;
        adapter = null;
        state = UNINITIALIZED;
    }

    /** Starts the SCO audio link; false when no headset is ready for it. */
    public boolean startScoAudio() {
        // This returns false with no headset, or while a link is starting, connected or still
        // stopping.
        if (state != HEADSET_AVAILABLE) return false;
        state = SCO_CONNECTING;
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        // If no audio-connected broadcast arrives within 4 s, onScoTimeout either confirms the
        // link or abandons it.
        handler.postDelayed(scoTimeout, SCO_TIMEOUT_MS);
        return true;
    }

    public void stopScoAudio() {
        // Nothing happens unless a link is starting or up, so repeated calls have no effect.
        if (state != SCO_CONNECTING && state != SCO_CONNECTED) return;
        handler.removeCallbacks(scoTimeout);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        // The state stays here until the audio-disconnected broadcast moves it to
        // HEADSET_AVAILABLE, and startScoAudio refuses to start until then.
        state = SCO_DISCONNECTING;
    }

    /** Reads the connected headset again and sets the state from it. */
    public void updateDevice() {
        // Without the proxy nothing can be read, so the current state is kept.
        if (state == UNINITIALIZED || headset == null) return;
        List<BluetoothDevice> devices = headset.getConnectedDevices();
        if (devices.isEmpty()) {
            device = null;
            state = HEADSET_UNAVAILABLE;
        } else {
            // When several devices are connected, only the first one is tracked.
            device = devices.get(0);
            // An audio link that is already up counts as SCO_CONNECTED even if startScoAudio did
            // not start it. The result replaces any connecting or disconnecting state.
            state = headset.isAudioConnected(device) ? SCO_CONNECTED : HEADSET_AVAILABLE;
        }
        Logger.d(TAG, " #callaudiodevice  updateDevice state: " + state);
    }

    private void onScoTimeout() {
        // The timeout does nothing once the state has moved on or the proxy is gone.
        if (state != SCO_CONNECTING || headset == null) return;
        // The link may be up even though its broadcast has not arrived yet; in that case it is
        // accepted rather than torn down.
        if (device != null && headset.isAudioConnected(device)) {
            state = SCO_CONNECTED;
        } else {
            Logger.w(TAG, " #callaudiodevice  SCO connection timed out");
            stopScoAudio();
        }
        // Reported in both outcomes, so the audio routing follows a link that was kept or dropped.
        callAudioManager.updateAudioDeviceState();
    }
}

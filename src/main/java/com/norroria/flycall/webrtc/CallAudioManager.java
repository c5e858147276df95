/*
 * Keeps one process-wide controller for call audio. start() saves the current audio mode and
 * speakerphone state, switches to ringtone mode, starts the Bluetooth helper, registers
 * headset-plug and ringer-mode receivers and requests transient audio focus; stop() undoes these
 * steps. All routing goes through updateAudioDeviceState(), which rebuilds the available device
 * set from the Bluetooth state and the wired-headset flag, corrects the user's choice, starts or
 * stops SCO, picks a target device, switches speakerphone and tells the registered listener.
 * Ringtone, caller tone, vibration and ToneGenerator tones are played and stopped by separate
 * methods that share the mediaPlayer, vibrator and toneGenerator fields.
 */
package com.norroria.flycall.webrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.norroria.R;
import com.norroria.flycall.call.utils.GroupCallUtils;
import com.norroria.flycall.webrtc.api.CallManager;
import com.norroria.flycommons.LogMessage;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.webrtc.ThreadUtils;

/**
 * Manages call audio: audio device routing, audio focus, ringtones, caller tones and vibration.
 * Incoming calls vibrate only when the ringer mode is AudioManager.RINGER_MODE_VIBRATE.
 */
public class CallAudioManager {
    private static final String TAG = CallAudioManager.class.getSimpleName();

    /**
     * Names of the supported audio devices.
     */
    private static final String EARPIECE = "Earpiece";
    private static final String HEADSET = "Wired Headset";
    private static final String SPEAKER_PHONE = "Speaker Phone";
    private static final String BLUETOOTH = "Bluetooth";
    /**
     * These labels are the values held in audioDevices, selectedAudioDevice, newAudioDevice and
     * the user's choice, and are what the listener receives; NONE means "no choice" and is never
     * added to the available set.
     */
    private static final String NONE = "none";
    private final Context context;
    /**
     * hasWiredHeadset is written only by WiredHeadsetReceiver, and savedIsSpeakerPhoneOn is
     * captured in start() for stop() to restore. isUserSelected is set by selectAudioDevice() and
     * cleared only in checkConnectedDevice(); start(), reStart() and stop() leave it unchanged.
     */
    private boolean
            hasWiredHeadset = false,
            savedIsSpeakerPhoneOn,
            isUserSelected;
    /**
     * callDirections records the direction passed to vibrateStart() so the ringer receiver can
     * react, and stop() clears it. selectedAudioDevice is the device last applied, and
     * newAudioDevice is the target computed during each update.
     */
    private String
            callDirections = "",
            selectedAudioDevice,
            newAudioDevice,
            defaultAudioDevice;
    /**
     * Written by the headset receiver, selectAudioDevice() and correctUserSelectedDevices(), and
     * reset to NONE by start(), reStart() and stop(); it stays null until start() runs, so an
     * earlier update fails on equals() and ends in the catch.
     */
    public String userSelectedAudioDevice;
    /**
     * Mode captured in start(); restored by stop() and setSavedAudioMode(). It is 0, which is
     * MODE_NORMAL, if start() never ran.
     */
    private int savedAudioMode;
    @Nullable
    private AudioManagerEvents audioManagerEvents;
    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;
    private WiredHeadsetReceiver wiredHeadsetReceiver;
    private RingerModeChangeReceiver ringermodechangeReceiver;
    private Ringtone ringtone;
    @Nullable
    private WebRTCBluetoothManager bluetoothManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;

    // Contains a list of available audio devices. A Set collection is used to avoid duplicate elements.
    private Set<String> audioDevices = new HashSet<>();
    private final AudioManager audioManager;
    private static CallAudioManager instance = null;
    /**
     * One generator serves every tone method below, so stopping it stops whichever tone it is
     * currently playing.
     */
    private final ToneGenerator toneGenerator;

    private CallAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only the application context is kept in the field; the AudioManager comes from the
        // context that was passed in.
        this.context = context.getApplicationContext();

        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        // Writes the current voice-call volume back with flags 0, so no volume UI is shown and the
        // level stays the same.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume, 0);

        // Volume 70 on ToneGenerator's 0 to 100 scale, on the voice-call stream. The generator is
        // created once for the life of the singleton.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 70);
    }


    /**
     * Handles ACTION_HEADSET_PLUG. That broadcast is sticky, so registering the receiver in
     * start() delivers the current plug state straight away.
     */
    public final class WiredHeadsetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A missing "state" extra defaults to 0 and is treated as unplugged.
            int state = intent.getIntExtra("state", 0);
            int microphone = intent.getIntExtra("microphone", 0);
            String name = intent.getStringExtra("name");
            Logger.d(TAG, " #avcall  #audio  #callaudiodevice "
                    + " WiredHeadsetReceiver.onReceive" + " "
                    + "a=" + intent.getAction() + ", " + "s=" + (state == 0 ? "unplugged" : "plugged") + ", " + "m=" + (microphone == 1 ? "mic" : "no mic") + ", " + "n=" + name + ", " + "sb=" + isInitialStickyBroadcast());
            // Only state 1 counts as plugged; any other value clears the flag.
            hasWiredHeadset = (state == 1);
            Logger.d(TAG, " #avcall  #audio  #callaudiodevice  isHeadsetPluggedIn -> " + hasWiredHeadset);
            // On unplug the old HEADSET choice is left in place, and correctUserSelectedDevices()
            // then moves it to Bluetooth or the default.
            if (hasWiredHeadset) {
                // A plugged-in wired headset becomes the user's selection
                userSelectedAudioDevice = HEADSET;
            }
            // The receiver is registered without a handler, so this runs on the main thread and
            // passes the main-thread check in updateAudioDeviceState().
            updateAudioDeviceState();
        }
    }

    /**
     * Acts only while an incoming call is ringing and not yet connected, as recorded by
     * vibrateStart(). Example: the user turns the ringer from vibrate to normal during ringing, so
     * vibration is cancelled and the mode is forced back to ringtone.
     */
    public final class RingerModeChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Logger.d(TAG, " #avcall  #audio  #callaudiodevice  RingerModeChangeReceiver.onReceive");

            if (!CallManager.isCallConnected() && callDirections.equals("incoming_call")) {
                if (getDeviceVibrateMode()) {
                    // vibrateStart() checks the direction and vibrate mode again, then starts the
                    // repeating pattern.
                    vibrateStart(callDirections);
                } else {
                    vibrationStop();
                    audioManager.setMode(AudioManager.MODE_RINGTONE);
                }
            }
        }
    }

    /**
     * Lazily creates the single instance. synchronized stops concurrent first calls from building
     * two; the context argument is ignored once the instance exists.
     */
    public static synchronized CallAudioManager getInstance(Context context) {
        if (instance == null) {
            instance = new CallAudioManager(context);
        }
        return instance;
    }


    /**
     * True only for RINGER_MODE_VIBRATE; normal and silent modes both give false.
     */
    public Boolean getDeviceVibrateMode() {
        Boolean DefaultMode = false;
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            DefaultMode = true;
        }
        return DefaultMode;
    }


    public void setAudioEventsListener(AudioManagerEvents audioManagerEvents) {
        // stop() clears this listener, so it must be set again after each stop() for events to
        // keep arriving.
        this.audioManagerEvents = audioManagerEvents;
    }

    /**
     * @param speakerButtonEnabled true for enabling, false for disabling speaker button
     */
    public void enableLoudSpeaker(boolean speakerButtonEnabled) {
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  enable LoudSpeaker: " + speakerButtonEnabled);
        // Switches the speaker directly without updating selectedAudioDevice, so
        // getSelectedAudioDevice() may not match until the next routing update.
        audioManager.setSpeakerphoneOn(speakerButtonEnabled);
    }

    /**
     * Resets routing like start() does, but does not save the mode, recreate the Bluetooth helper
     * or register receivers. Clearing the set and setting the selection to NONE means the next
     * update always sees a changed set, since speakerphone is always available, so it applies a
     * device and notifies the listener.
     */
    public void reStart() {
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  re-configure audio");
        //reset saved states and re-apply defaults
        userSelectedAudioDevice = NONE;
        selectedAudioDevice = NONE;
        audioDevices.clear();
        defaultAudioDevice = EARPIECE;
        updateAudioDeviceState();
    }

    /**
     * Saves the current audio state and starts audio configuration for a call.
     */
    public void start() {
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  configure audio!!");
        // A new Bluetooth helper is created on every start(), before any routing state is touched.
        bluetoothManager = WebRTCBluetoothManager.create(context, this);

        savedAudioMode = audioManager.getMode();
        // Captured before any change below, so that stop() restores what was there before the
        // call.
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();

        //reset saved states and re-apply defaults
        userSelectedAudioDevice = NONE;
        // With the selection set to NONE and an empty set, the first update always applies a
        // device and fires onAudioDeviceChanged.
        selectedAudioDevice = NONE;
        audioDevices.clear();

        //Mode audio to setRingerTone
        if (audioManager.getMode() != AudioManager.MODE_RINGTONE) {
            // Ringing phase; enableCallMode() later moves to MODE_IN_COMMUNICATION.
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            Logger.d(TAG, " #avcall  #audio  #callaudiodevice  Audio mode to changed to AudioManager.MODE_RINGTONE");
        }
        defaultAudioDevice = EARPIECE;
        // From Android 12 on, Bluetooth access needs the runtime BLUETOOTH_CONNECT permission.
        // Without it the helper exists but is not started, so routing runs on whatever state it
        // reports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED) {
                bluetoothManager.start();
            }
            else {
                Logger.e(TAG, " #callaudiodevice *** BLUETOOTH_CONNECT *** permission"
                        + " not available Not starting bluetooth!!");
            }
        } else {
            bluetoothManager.start();
        }
        // Only logs; the call mode itself is set later by enableCallMode().
        if (!bluetoothManager.isBTConnected()) {
            Logger.d(TAG, " #avcall  #audio  #callaudiodevice  reset AudioManager.MODE_IN_COMMUNICATION");
        }
        // Computes the first routing before the receivers exist; the sticky headset broadcast that
        // follows registration triggers a second update.
        updateAudioDeviceState();

        wiredHeadsetReceiver = new WiredHeadsetReceiver();
        context.registerReceiver(wiredHeadsetReceiver,
                new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        ringermodechangeReceiver = new RingerModeChangeReceiver();//To turn vibration On/off
        context.registerReceiver(ringermodechangeReceiver,
                new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));

        // Focus is requested last, once routing and the receivers are in place.
        requestAudioFocus();
    }

    /**
     * Stop and restore AudioManager settings
     */
    public void stop() {
        try {
            // Off the main thread this check throws, the catch below logs it, and none of the
            // restore steps run.
            ThreadUtils.checkIsOnMainThread();
            if (bluetoothManager != null) {
                bluetoothManager.stop();
            }

            // Restore previously stored audio states
            setSpeakerphoneOn(savedIsSpeakerPhoneOn);

            // Restore previously stored audio states
            audioManager.setMode(savedAudioMode);
            // newAudioDevice and the user's choice are cleared, but selectedAudioDevice keeps its
            // last value until the next start().
            newAudioDevice = NONE;
            userSelectedAudioDevice = NONE;

            Logger.d(TAG, " #avcall  #audio  #callaudiodevice  Audio mode to changed to Previous Mode");
            abandonAudioFocus();

            // headset receiver
            if (wiredHeadsetReceiver != null) {
                context.unregisterReceiver(wiredHeadsetReceiver);
                // Nulling after unregistering makes a second stop() skip the unregister, which
                // would throw for a receiver that is no longer registered.
                wiredHeadsetReceiver = null;
            }
            //ringermode
            if (ringermodechangeReceiver != null) {
                context.unregisterReceiver(ringermodechangeReceiver);
                ringermodechangeReceiver = null;
            }
            callDirections = "";

            // Drops the listener, so no routing or focus events reach the caller after stop().
            audioManagerEvents = null;
            Logger.d(TAG, " #avcall  #audio  #callaudiodevice  CallAudioManager stopped");
        } catch (NullPointerException e) {
            Logger.e(TAG, " NullPointerException" + e);
        } catch (Exception e) {
            Logger.e(TAG, " Exception" + e);
        }
    }

    /**
     * Calls AudioManager only when the requested state differs from the current one.
     */
    private void setSpeakerphoneOn(boolean on) {
        boolean wasOn = audioManager.isSpeakerphoneOn();
        if (wasOn == on) {
            return;
        }
        audioManager.setSpeakerphoneOn(on);
    }

    /**
     * Plays the system default ringtone; if none can be resolved it loops the bundled raw resource
     * through mediaPlayer instead.
     */
    public void startRingTone() {
        try {
            Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringtone = RingtoneManager.getRingtone(context, notificationUri);
            if (ringtone == null) {
                int soundId = R.raw.default_ring;
                mediaPlayer = MediaPlayer.create(context, soundId);
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            } else {
                // The legacy STREAM_RING type makes the ringtone follow the ring volume.
                ringtone.setAudioAttributes(new AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_RING)
                        .build());
                // Ringtone.setLooping exists only from Android 9; on older versions the ringtone
                // plays once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ringtone.setLooping(true);
                }
                ringtone.play();
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * If a Ringtone object exists only it is stopped, and mediaPlayer is left alone. The ringtone
     * field is never cleared, so later calls stop the same object again. synchronized serialises
     * calls on the singleton.
     */
    public synchronized void stopRingTone() {
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  stopRingTone called");
        try {
            if (ringtone != null) {
                ringtone.stop();
            } else if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException |
                NullPointerException e) {
            Logger.e(TAG, e); // java.lang.IllegalStateException thrown when MediaPlayer fails to play
        }
    }

    /**
     * The direction is stored even when nothing vibrates, so RingerModeChangeReceiver can start
     * vibration later if the user switches to vibrate.
     */
    public void vibrateStart(String callDirection) {
        try {
            callDirections = callDirection;
            if (getDeviceVibrateMode() && callDirection.equals("incoming_call")) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Start without a delay
                // Vibrate for 1000 milliseconds
                // Pause for 200 milliseconds, then repeat
                long[] pattern = {0, 1000, 200};
                // Repeat index 0 loops the whole 1.2 s cycle until vibrationStop() cancels it.
                vibrator.vibrate(pattern, 0);
            }
        } catch (Exception e) {
            LogMessage.e("Error", e.toString());
        }
    }

    public void vibrationStop() {
        try {
            // The vibrator is obtained only in vibrateStart(), so nothing happens if vibration
            // never started.
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception e) {
            LogMessage.e("Error", e.toString());
        }
    }

    /**
     * Changes default audio device.
     */
    public void setDefaultAudioDevice(String defaultDevice) {
        ThreadUtils.checkIsOnMainThread();
        // SPEAKER_PHONE is always accepted. EARPIECE is accepted only when telephony exists, so on
        // a tablet without telephony EARPIECE becomes SPEAKER_PHONE. Any other value keeps the old
        // default and is logged.
        switch (defaultDevice) {
            case SPEAKER_PHONE:
                this.defaultAudioDevice = defaultDevice;
                break;
            case EARPIECE:
                if (hasEarpiece()) {
                    this.defaultAudioDevice = defaultDevice;
                } else {
                    this.defaultAudioDevice = SPEAKER_PHONE;
                }
                break;
            default:
                Logger.e(TAG, " #avcall  #audio  #callaudiodevice  Invalid default audio device selection");
                break;
        }
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  setDefaultAudioDevice(device=" + this.defaultAudioDevice + ")");
        // The new default takes effect only where no user choice applies, in
        // checkConnectedDevice() and correctUserSelectedDevices().
        updateAudioDeviceState();
    }

    /**
     * Changes selection of the currently active audio device.
     */
    public void selectAudioDevice(String device) {
        Logger.e(TAG, " #avcall  #audio  #callaudiodevice  user trying to select " + device + " from available " + audioDevices);
        ThreadUtils.checkIsOnMainThread();
        // A device missing from the set is logged but still stored as the user's choice below.
        if (!audioDevices.contains(device)) {
            Logger.e(TAG, " #avcall  #audio  #callaudiodevice  Can not select " + device + " from available " + audioDevices);
        }
        userSelectedAudioDevice = device;
        // This flag makes each update let switchAccordingToSelection() override the device that
        // checkConnectedDevice() picked.
        isUserSelected = true;
        updateAudioDeviceState();
    }


    /**
     * Updates the set of available audio devices and the selected audio device.
     */
    public void updateAudioDeviceState() {
        try {
            // Every exception, including a failed main-thread check or a null helper before
            // start(), is caught at the end and logged, so callers never see the failure.
            ThreadUtils.checkIsOnMainThread();
            Logger.v(TAG, " #avcall  #audio  #callaudiodevice  --- updateAudioDeviceState: "
                    + "wired headset=" + hasWiredHeadset + ", "
                    + "BT state=" + bluetoothManager.getState());
            Logger.v(TAG, " #avcall  #audio  #callaudiodevice  Device status: "
                    + "available=" + audioDevices + ", "
                    + "selected=" + selectedAudioDevice + ", "
                    + "user selected=" + userSelectedAudioDevice);

            // Check if any Bluetooth headset is connected. The internal BT
            // state will change accordingly.
            if (bluetoothManager.getState() == 3
                    || bluetoothManager.getState() == 2
                    || bluetoothManager.getState() == 4) {
                bluetoothManager.updateDevice();
            }

            // Update the set of available audio devices.
            Set<String> newAudioDevices = addAudioDevice();

            // HashSet equality compares contents, so this is true only when a device was added or
            // removed.
            boolean audioDeviceSetUpdated = !audioDevices.equals(newAudioDevices);
            Logger.v(TAG, " #avcall  #audio  #callaudiodevice  updateAudioDeviceState: audioDeviceSetUpdated: " + audioDeviceSetUpdated);

            audioDevices = newAudioDevices;
            // Runs before the SCO decisions so they use the corrected choice.
            correctUserSelectedDevices();

            // Bluetooth audio is started when no other device was picked by the user.
            boolean needBluetoothAudioStart = bluetoothManager.getState() == 3
                    && (userSelectedAudioDevice.equals(NONE)
                    || userSelectedAudioDevice.equals(BLUETOOTH));

            // Bluetooth audio is stopped when the user picked another device.
            boolean needBTStop = (bluetoothManager.getState() == 6 || bluetoothManager.getState() == 5)
                    && !userSelectedAudioDevice.equals(NONE)
                    && !userSelectedAudioDevice.equals(BLUETOOTH);

            if (bluetoothManager.getState() == 3
                    || bluetoothManager.getState() == 5
                    || bluetoothManager.getState() == 6) {
                Logger.d(TAG, " #avcall  #audio  #callaudiodevice  Need BT audio: "
                        + "start=" + needBluetoothAudioStart + ", "
                        + "stop=" + needBTStop + ", "
                        + "BT state=" + bluetoothManager.getState());
            }

            // Does nothing unless needBTStop is true.
            stopScoConnection(needBTStop);

            // Start Bluetooth SCO connection if needed.
            if (needBluetoothAudioStart && !needBTStop && !bluetoothManager.startScoAudio()) {
                // Remove BLUETOOTH from list of available devices since SCO failed.
                audioDevices.remove(BLUETOOTH);
                audioDeviceSetUpdated = true;
                Logger.v(TAG, " #avcall  #audio  #callaudiodevice  updateAudioDeviceState: remove AudioDevice.BLUETOOTH since SCO failed!!");
            }

            // Update selected audio device.
             checkConnectedDevice();

            if (isUserSelected){
             // An explicit user pick overrides the computed device; for example, choosing
             // SPEAKER_PHONE while Bluetooth is in state 6 routes to the speaker.
             switchAccordingToSelection(userSelectedAudioDevice);
            }
            Logger.v(TAG, " #avcall  #audio  #callaudiodevice  isUserSelected: " + isUserSelected);
            Logger.v(TAG, " #avcall  #audio  #callaudiodevice  newAudioDevice: " + newAudioDevice);
            Logger.v(TAG, " #avcall  #audio  #callaudiodevice  selectedAudioDevice: " + selectedAudioDevice);

            // Applies the device when the target differs from the current one or the set changed.
            // Example: plugging in a headset adds HEADSET to the set and targets HEADSET, so the
            // speaker goes off and the listener gets HEADSET.
            if (!newAudioDevice.equals(selectedAudioDevice) || audioDeviceSetUpdated) {
                // If a new device has been selected, update the speaker state.
                Logger.v(TAG, " #avcall  #audio  #callaudiodevice  updateAudioDeviceState: audioDeviceSetUpdated!");
                setAudioDeviceInternal(newAudioDevice);
                Logger.d(TAG, " #avcall  #audio  #callaudiodevice  New device status: available=" + audioDevices + ", selected=" + newAudioDevice + " userSelectedAudioDevice =" + userSelectedAudioDevice);
                if (audioManagerEvents != null) {
                    Logger.d(TAG, " #avcall  #audio  #callaudiodevice  --- onAudioDeviceChanged selectedAudioDevice: " + selectedAudioDevice + " audioDevices: " + audioDevices);
                    // Notify a listening client that audio device has been changed.
                    audioManagerEvents.onAudioDeviceChanged(selectedAudioDevice, audioDevices);
                }
            }
            Logger.d(TAG, " #avcall  #audio  #callaudiodevice  --- updateAudioDeviceState done");
        } catch (NullPointerException e) {
            CallLogger.callLog(TAG, "NullPointerException " + e, true);
        } catch (Exception e) {
            CallLogger.callLog(TAG, "Exception" + e, true);
        }

    }

    /**
     * Applies the speaker state for the given device and stores it as the selected device.
     */
    private void setAudioDeviceInternal(String device) {
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  setAudioDeviceInternal(device=" + device + ")");
        // Only speakerphone is switched here. Earpiece, headset and Bluetooth all just mean
        // speaker off.
        switch (device) {
            case SPEAKER_PHONE:
                setSpeakerphoneOn(true);
                break;
            case EARPIECE:
            case HEADSET:
            case BLUETOOTH:
                setSpeakerphoneOn(false);
                break;
            // An unknown value such as NONE leaves the speaker unchanged but is still stored as
            // the selected device.
            default:
                Logger.e(TAG, " #avcall  #audio  #callaudiodevice  Invalid audio device selection");
                break;
        }
        selectedAudioDevice = device;
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  setAudioDeviceInternal(selectedAudioDevice=" + device + ")");
    }

    /**
     * Whether the device has an earpiece (telephony feature).
     */
    private boolean hasEarpiece() {
        // The telephony feature stands in for having an earpiece, both when building the set and
        // when choosing the default.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Request audio focus
     */
    private void requestAudioFocus() {
        // The listener is built first because the focus request below registers it. Only a gain
        // and a transient loss reach the events listener; permanent loss and the other changes are
        // only logged.
        audioFocusChangeListener = focusChange -> {
            String type = "AUDIOFOCUS_INVALID";
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    type = "AUDIOFOCUS_GAIN";
                    if (audioManagerEvents != null) {
                        audioManagerEvents.onAudioFocusChanged(true);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    type = "AUDIOFOCUS_LOSS";
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    type = "AUDIOFOCUS_LOSS_TRANSIENT";
                    if (audioManagerEvents != null) {
                        audioManagerEvents.onAudioFocusChanged(false);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    type = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    type = "AUDIOFOCUS_GAIN_TRANSIENT";
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                    type = "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE";
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    type = "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
                    break;
            }
            Logger.d(TAG, " #avcall  #audio  #callaudiodevice  onAudioFocusChange: " + type);
        };

        // hasAudioFocus() performs the request itself; only the result is logged here.
        if (hasAudioFocus()) {
            Logger.d(TAG, " #avcall  #audio  #callaudiodevice  Audio focus request granted for VOICE_CALL streams");
        } else {
            Logger.e(TAG, " #avcall  #audio  #callaudiodevice  Audio focus request failed");
        }
    }

    private boolean hasAudioFocus() {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 the request uses voice-communication speech attributes and allows a
            // delayed gain.
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(audioFocusChangeListener).build();
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        // Only an immediate grant returns true, so a delayed grant on Android 8 and later is
        // logged as failed.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Abandon audio focus
     */
    private void abandonAudioFocus() {
        // Uses the listener-based abandon on every API level.
        audioManager.abandonAudioFocus(audioFocusChangeListener);
        // After the listener is cleared, a second abandon passes null.
        audioFocusChangeListener = null;
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  Abandoned audio focus for VOICE_CALL streams");
    }

    /**
     * Restores the audio mode saved in start()
     */
    public void setSavedAudioMode() {
        // Restores only the mode; speakerphone, focus and receivers are left unchanged.
        CallLogger.callTestingLog("#audioMode setSavedAudioMode-->"+savedAudioMode,false);
        audioManager.setMode(savedAudioMode);
    }


    // Builds the set of currently available audio devices
    private Set<String> addAudioDevice() {
        Logger.v(TAG, " #avcall  #audio  #callaudiodevice  addAudioDevice");
        Set<String> AudioDevices = new HashSet<>();
        if (bluetoothManager.getState() == 6
                || bluetoothManager.getState() == 5
                || bluetoothManager.getState() == 3) {
            Logger.v(TAG, " #avcall  #audio  #callaudiodevice  addAudioDevice has BLUETOOTH");
            AudioDevices.add(BLUETOOTH);
        }
        if (hasWiredHeadset) {
            Logger.v(TAG, " #avcall  #audio  #callaudiodevice  addAudioDevice hasWiredHeadset");
            AudioDevices.add(HEADSET);
            AudioDevices.add(SPEAKER_PHONE);
        } else if (!AudioDevices.isEmpty()) {
            Logger.v(TAG, " #avcall  #audio  #callaudiodevice  addAudioDevice No wired headset, has Bluetooth headset connected ");
            AudioDevices.add(SPEAKER_PHONE);
        } else {
            Logger.v(TAG, " #avcall  #audio  #callaudiodevice  addAudioDevice No wired headset, can contain speaker phone and earpiece");
            AudioDevices.add(SPEAKER_PHONE);
            if (hasEarpiece()) {
                AudioDevices.add(EARPIECE);
            }

        }
        Logger.v(TAG, " #avcall  #audio  #callaudiodevice  added AudioDevice " + AudioDevices);
        return AudioDevices;
    }

    private void stopScoConnection(boolean needBluetoothAudioStop) {
        // Stop BT SCO connection with remote device if needed.
        if (needBluetoothAudioStop) {
            Logger.v(TAG, " #avcall  #audio  #callaudiodevice  stopScoConnection for bluetooth!!");
            // Stops SCO, then refreshes the helper's device so later state reads reflect the stop.
            bluetoothManager.stopScoAudio();
            bluetoothManager.updateDevice();
        }
    }

    /**
     * A Bluetooth choice while the helper is in state 2 falls back to NONE. A headset choice with
     * no headset plugged moves to BLUETOOTH if Bluetooth is in state 6, 5 or 3, and to the default
     * device otherwise; for example, unplugging while Bluetooth is in state 3 gives BLUETOOTH.
     */
    private void correctUserSelectedDevices() {
        // Correct user selected devices
        if (userSelectedAudioDevice.equals(BLUETOOTH)
                && bluetoothManager.getState() == 2) {
            userSelectedAudioDevice = NONE;
            Logger.v(TAG, " #avcall  #audio  #callaudiodevice  correctUserSelectedDevices: BluetoothState.HEADSET_UNAVAILABLE  reset userSelectedAudioDevice");
        }
        if (!hasWiredHeadset && userSelectedAudioDevice.equals(HEADSET)) {
            if (bluetoothManager.getState() == 6
                    || bluetoothManager.getState() == 5
                    || bluetoothManager.getState() == 3) {
                userSelectedAudioDevice = BLUETOOTH;
                Logger.v(TAG, " #avcall  #audio  #callaudiodevice  correctUserSelectedDevices: AudioDevice.WIRED_HEADSET  only bluetooth connected");
            } else {
                userSelectedAudioDevice = defaultAudioDevice;
                Logger.v(TAG, " #avcall  #audio  #callaudiodevice  correctUserSelectedDevices: defaultAudioDevice connected");
            }
        }

    }

    /**
     * Bluetooth state 6 wins over everything. A wired headset comes next, unless the user picked
     * the speaker. Otherwise the user's choice is used, or the default when the choice is NONE.
     */
    private void checkConnectedDevice() {
        Logger.v(TAG, " #avcall  #audio  #callaudiodevice  checkConnectedDevice bluetoothManager.getState(): " + bluetoothManager.getState());
        if (bluetoothManager.getState() == 6) {
            Logger.v(TAG, " #avcall  #audio  #callaudiodevice  checkConnectedDevice: BLUETOOTH");
            newAudioDevice = BLUETOOTH;
        } else if (hasWiredHeadset) {
            if (userSelectedAudioDevice.equals(SPEAKER_PHONE)) {
                Logger.v(TAG, " #avcall  #audio  #callaudiodevice  checkConnectedDevice: SPEAKER_PHONE");
                newAudioDevice = SPEAKER_PHONE;
                // Clearing the flag skips the override step later in this update; the result is
                // SPEAKER_PHONE either way.
                isUserSelected=false;
            } else {
                Logger.v(TAG, " #avcall  #audio  #callaudiodevice  checkConnectedDevice: WIRED_HEADSET");
                newAudioDevice = HEADSET;
            }
        } else {
            Logger.v(TAG, " #avcall  #audio  #callaudiodevice  checkConnectedDevice No wired headset and no Bluetooth");
            if (userSelectedAudioDevice.equals(NONE))
                newAudioDevice = defaultAudioDevice;
            else
                newAudioDevice = userSelectedAudioDevice;
        }
    }

    /**
     * The parameter shadows the field. Each of the four device names maps to itself, and NONE or
     * any other value leaves newAudioDevice as checkConnectedDevice() set it.
     */
    private void switchAccordingToSelection(String userSelectedAudioDevice) {
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  switchAccordingToSelection(device=" + userSelectedAudioDevice + ")");
        switch (userSelectedAudioDevice) {
            case SPEAKER_PHONE:
                newAudioDevice = SPEAKER_PHONE;
                break;
            case EARPIECE:
                newAudioDevice = EARPIECE;
                break;
            case BLUETOOTH:
                newAudioDevice = BLUETOOTH;
                break;
            case HEADSET:
                newAudioDevice = HEADSET;
                break;
        }
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  switchAccordingToSelection(newAudioDevice=" + newAudioDevice + ")");
    }

    public void handleVolumeChange(boolean volumeKeyDown){
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  handleVolumeChange isVolumeAction: "+volumeKeyDown);
        // A volume-key press while Bluetooth is still connecting is ignored; any other call
        // silences the ringtone.
        if (volumeKeyDown && bluetoothManager.getBluetoothConnectionInProgress())
            return;
        stopRingTone();
    }

    public void enableCallMode() {
        // MODE_IN_COMMUNICATION is set only when no Bluetooth headset is connected; otherwise the
        // current mode is kept.
        if (!bluetoothManager.isBTConnected()) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            Logger.d(TAG, " #avcall  #audio  #callaudiodevice  Audio mode to changed to AudioManager.MODE_IN_COMMUNICATION");
        } else {
            Logger.d(TAG, " #avcall  #audio  #callaudiodevice Bluetooth Headset connected so skip settingAudioManager.MODE_IN_COMMUNICATION");
        }
    }

    public Set<String> getAudioDevices() {
        ThreadUtils.checkIsOnMainThread();
        // Returns a snapshot copy that cannot be modified, so callers can neither change the
        // internal set nor see later updates.
        return Collections.unmodifiableSet(new HashSet<>(audioDevices));
    }

    public String getSelectedAudioDevice() {
        ThreadUtils.checkIsOnMainThread();
        Logger.d(TAG, " #avcall  #audio  getSelectedAudioDevice(): " + selectedAudioDevice);
       // Null before the first start(); after that, the last device applied by
       // setAudioDeviceInternal().
       return selectedAudioDevice;
    }

    /**
     * Both callbacks are dropped once stop() clears the listener.
     */
    public interface AudioManagerEvents {
        // Callback fired once audio device is changed or list of available audio devices changed.
        void onAudioDeviceChanged(String selectedAudioDevice, Set<String> availableAudioDevices);

        /**
         * true on AUDIOFOCUS_GAIN and false on AUDIOFOCUS_LOSS_TRANSIENT; no other focus change is
         * reported.
         */
        void onAudioFocusChanged(boolean hasFocus);
    }

    public void startCallerTone() {
        LogMessage.e(TAG," startCallerTone----calldirection==>"+GroupCallUtils.getCallDirection()+"::is call disconnecting>"+ CallManager.isCallDisconnectingInProgress());
        // Plays only for calls that are not incoming and not being disconnected.
        if(!CallManager.isCallDisconnectingInProgress() && !GroupCallUtils.getCallDirection().equals("incoming_call")) {
            Uri defaultRingTune;
            int soundId = R.raw.default_ring;
            // Releases any earlier player, including the ringtone fallback, because they share
            // this field.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            // The voice-call stream sends the tone to the earpiece or headset, the same way as
            // call audio.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            mediaPlayer.setLooping(true);
            defaultRingTune = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
            try {
                mediaPlayer.setDataSource(context, defaultRingTune);
                // prepare() is synchronous, so start() runs only once the resource is loaded; a
                // failure is logged and nothing plays.
                mediaPlayer.prepare();
                mediaPlayer.start();
                LogMessage.e(TAG," startCallerTone--media player start");
            } catch (IllegalArgumentException | SecurityException | IllegalStateException |
                    IOException e) {
                Logger.e(TAG, e);
            }
        }
    }
    public void stopCallerTone() {
        try {
            // Stops and releases whatever player the field holds, whether the caller tone or the
            // ringtone fallback.
            if(mediaPlayer!=null) {
                Logger.v(TAG, " #avcall  #audio  #callaudiodevice  stopCallerTone");
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            Logger.e(TAG, " #avcall  #audio  #callaudiodevice  Exception: "+e);
        }
    }
    public void playDisconnectedTone() {
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  playDisconnectedTone()");
        // 1000 ms beep, after which it stops on its own.
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 1000);
    }

    public void playBusyTone() {
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  playBusyTone()");
        toneGenerator.startTone(ToneGenerator.TONE_SUP_BUSY, 1000);
    }

    public void playReconnectingTone() {
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  playReconnectingTone()");
        // No duration is given, so the tone keeps playing until stopReconnectingTone() or another
        // stopTone call.
        toneGenerator.startTone(ToneGenerator.TONE_SUP_BUSY);
    }

    public void stopReconnectingTone() {
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  stopReconnectingTone()");
        if (toneGenerator != null) {
            // stopTone stops whatever the shared generator is playing, not only the reconnecting
            // tone.
            toneGenerator.stopTone();
        }
    }

    public void playIncomingRequestTone() {
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  playIncomingRequestTone()");
        // Plays with no duration until stopIncomingRequestTone() stops the shared generator.
        toneGenerator.startTone(ToneGenerator.TONE_SUP_INTERCEPT);
    }

    public void stopIncomingRequestTone() {
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  stopIncomingRequestTone()");
        if (toneGenerator != null) {
            toneGenerator.stopTone();
        }
    }

    public void onHoldCall() {
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  onHoldCall()");
        // The hold flag stops repeated calls from restarting the tone, which plays until
        // onResumeCall().
        if(!GroupCallUtils.isCallOnHold()) {
            GroupCallUtils.setCallOnHold(true);
            toneGenerator.startTone(ToneGenerator.TONE_SUP_CALL_WAITING);
        }
    }

    public void onResumeCall() {
        Logger.d(TAG, " #avcall  #audio  #callaudiodevice  onResumeCall()");
        // The flag is cleared even if the call was not on hold, and then any tone the generator is
        // playing is stopped.
        GroupCallUtils.setCallOnHold(false);
        if(toneGenerator != null) {
            toneGenerator.stopTone();
        }
    }
}

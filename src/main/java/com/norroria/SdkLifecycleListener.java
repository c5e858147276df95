/*
 * Keeps the chat connection in step with the app's visibility and puts a PIN or biometric lock
 * screen in front of the user. Stopping saves the current time under "app_session" and
 * disconnects. Starting reconnects, then compares the time elapsed since that save with the PIN
 * timeout. A screen broadcast receiver registered on create raises the static device-lock flag
 * whenever the keyguard is unlocked. The lock screen then appears at once if the app is in the
 * foreground, or otherwise on the next resume, which clears the flag.
 */
package com.norroria;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.norroria.api.ChatManager;
import com.norroria.api.FlyCore;
import com.norroria.flycommons.SharedPreferenceManager;

public class SdkLifecycleListener implements LifecycleObserver {
    private static final String logTag = "SdkLifecycleListener";
    /**
     * Set true on start and false on stop, and read by the screen receiver and the resume
     * callback.
     */
    public static boolean isForeground = false;
    private static boolean isDeviceLock = false;

    /**
     * Returns the milliseconds since the time saved on the last stop, so a stored "6000" with the
     * clock at 9000 gives 3000. An empty, zero or negative stored value yields 0, so with no saved
     * session the timeout check passes only when the timeout is 0.
     */
    private static long getElapsedSinceSession() {
        long currentTime = System.currentTimeMillis();
        String value = SharedPreferenceManager.instance.getString("app_session");
        if (value.isEmpty()) {
            return 0L;
        }
        if (Long.parseLong(value) == 0) {
            return 0L;
        }

        if ((Long.parseLong(value)) >= 0l) {
            Long lastSession =  (currentTime - Long.parseLong(value));
            return lastSession;
        }

        return 0L;
    }

    public static boolean isPinEnabled() {
        return SharedPreferenceManager.instance.getBoolean("show_pin");
    }

    /**
     * The comparison is inclusive, so with a 30000 ms timeout an elapsed time of exactly 30000 ms
     * already requires the lock screen.
     */
    public static boolean shouldShowPinActivity() {
        return getElapsedSinceSession() >= SharedPreferenceManager.instance.getInt("pinTimeOut") * 1000L;
    }
    /**
     * Consumes the flag: a stored true is reset to false before returning, so only the first call
     * after it is set returns true.
     */
    public static boolean isQuickShare() {
        SharedPreferenceManager preferenceManager = SharedPreferenceManager.instance;
        boolean value = preferenceManager.getBoolean("quick_share");
        if(value){
            preferenceManager.storeBoolean("quick_share", false);
            return true;
        }else{
            return false;
        }
    }
    public static boolean getBackPressedSP(){
        boolean value = SharedPreferenceManager.instance.getBoolean("back_press");
        // True only when back_press is set and the PIN timeout has not yet passed.
        return value && !shouldShowPinActivity();
    }
    /**
     * Launches the lock activity without checking the timeout; callers that need the timeout check
     * go through showPinActivity.
     */
    public static void presentPinActivity(String caller) {
        Log.d(logTag, caller);

        // The order matters: isQuickShare clears its flag, and it is only called when the PIN is
        // enabled.
        if (isPinEnabled() && !isQuickShare()) {
            if (SharedPreferenceManager.instance.getBoolean("Biometric")) {
                Intent presentIntent = new Intent(ChatManager.applicationContext, ChatManager.getBiometricActivty());
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                presentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ChatManager.applicationContext.startActivity(presentIntent);
            } else {
                Intent presentIntent = new Intent(ChatManager.applicationContext, ChatManager.getPinActivity());
                presentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ChatManager.applicationContext.startActivity(presentIntent);
            }
        }
    }

    public static void showPinActivity(String caller) {
        if (shouldShowPinActivity()) {
            presentPinActivity(caller);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void appLifeCycleOnCreate() {
        Log.e(logTag, "appLifeCycleOnCreate: sdk");
        registerScreenReceiver();
        // Clears any back_press flag left in preferences from before.
        SharedPreferenceManager.instance.storeBoolean("back_press", false);
        Log.d(logTag, "OnCreate");
    }

    private static void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        BroadcastReceiver mMyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                if (action.equals(Intent.ACTION_USER_PRESENT) || action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_SCREEN_ON)){
                    if (myKM.isKeyguardLocked()) {
                        Log.d(logTag, "Screen_off LOCKED");
                    } else {
                        Log.d(logTag, "Screen_off UNLOCKED");
                        // If the app is in the background the flag stays raised, so
                        // onResumeCallback presents the lock screen later.
                        setDeviceLock(true);
                        if(isForeground()){
                            presentPinActivity("receiver ");
                            setDeviceLock(false);
                        }
                    }
                }
            }
        };
        // The receiver is registered at runtime on the application context, and screen on/off
        // broadcasts reach only receivers registered this way.
        ChatManager.applicationContext.registerReceiver(mMyReceiver, intentFilter);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onAppDestroyed() {
        Log.e(logTag, "onAppDestroyed: sdk");
        Log.d(logTag, "app destroyed");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        Log.e(logTag, "onMoveToBackground: sdk");
        setIsForeground(false);
        Log.d(logTag, "App moved to background");

        // The time is saved on every stop, before the disconnect decision, so the next start
        // measures elapsed time from here.
        SharedPreferenceManager.instance.storeString("app_session", String.valueOf(System.currentTimeMillis()));

        // While an activity started for result is in progress, the connection is kept open.
        if (!ChatManager.INSTANCE.isActivityStartedForResult()) {
            Log.d(logTag, "App moved to background #isActivityStartedForResult is false");
            Log.d(logTag, "Disconnecting Xmpp connection");
            ChatManager.disconnect();
        } else {
            Log.d(logTag, "App moved to background #isActivityStartedForResult is true");
            Log.d(logTag, "Skipping Xmpp disconnection");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        Log.e(logTag, "onMoveToForeground: sdk");

        SdkLifecycleListener.setIsForeground(true);
        ChatManager.connect();
        FlyCore.getConfigurationSettings();
        if (isPinEnabled()) {
            // getBackPressedSP is only logged here; the launch decision rests on the timeout check
            // in showPinActivity.
            Log.d(logTag, " show pin "+getBackPressedSP());
            showPinActivity("onMoveToForeground");
            SharedPreferenceManager.instance.storeBoolean("back_press", false);
        }else{
            Log.d(logTag, "Else dont show pin");
        }
        Log.d(logTag, "App moved to Foreground " + isPinEnabled()+" "+getElapsedSinceSession()+shouldShowPinActivity());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResumeCallback() {
        Log.e(logTag, "onResumeCallback: sdk");
        Log.d(logTag, "App OnResume " + isDeviceLock()+" "+isForeground());
        // Presents the lock screen for an unlock seen while the app was not in the foreground,
        // then clears the flag so it shows only once.
        if(isDeviceLock() && isForeground()){
            presentPinActivity("onResumeCallback");
            setDeviceLock(false);
        }
    }

    public static boolean isForeground() {
        return isForeground;
    }

    public static void setIsForeground(boolean isForeground) {
        SdkLifecycleListener.isForeground = isForeground;
    }

    public static boolean isDeviceLock() {
        return isDeviceLock;
    }

    public static void setDeviceLock(boolean deviceLock) {
        isDeviceLock = deviceLock;
    }
}

package com.norroria.flycommons;

import android.content.Context;

/**
 * FlyCommons is a helper object. It provides access to Application Context anywhere in the application.
 *
 */
public final class FlyCommons {

    public static final FlyCommons INSTANCE = new FlyCommons();

    public static Context applicationContext;

    private static boolean debugEnabled;

    private FlyCommons() {
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Initialize application context into FlyCommon object
     *
     * @param context any context; its application context is kept when available
     */
    public final void initialize(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = context;
        }

        FlyCommons.applicationContext = applicationContext;
        SharedPreferenceManager.instance.init(FlyCommons.applicationContext);
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public final void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public final void setDebugEnabled(boolean debugEnabled) {
        FlyCommons.debugEnabled = debugEnabled;
    }
}

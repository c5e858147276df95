/*
 * Exposes static typed reads and writes of stored preferences, all delegated to the shared
 * SharedPreferenceManager instance held in a static field; save picks the typed store call from
 * the value's runtime class.
 */
package com.norroria.flycommons;

import org.jetbrains.annotations.NotNull;

public final class Prefs {

    public static final Prefs INSTANCE = new Prefs();

    private static final SharedPreferenceManager preferenceManager;

    private Prefs() {
    }

    static {
        // Set once at class load; getAdminUserJID reads SharedPreferenceManager.instance directly
        // instead.
        preferenceManager = SharedPreferenceManager.instance;
    }

    /**
     * Only String, Integer and Boolean values are stored; anything else, including null or a Long
     * such as 5L, falls through to the exception.
     */
    public static void save(String key, Object value) {
        if (value instanceof String) {
            preferenceManager.storeString(key, (String) value);
        } else if (value instanceof Integer) {
            preferenceManager.storeInt(key, (Integer) value);
        } else {
            if (!(value instanceof Boolean)) {
                throw new IllegalArgumentException("Data Other than String, Int and Boolean is not supported yet");
            }
            preferenceManager.storeBoolean(key, (Boolean) value);
        }
    }

    @NotNull
    public static final String getString(@NotNull String key) {
        return preferenceManager.getString(key);
    }

    public static final int getInt(@NotNull String key) {
        return preferenceManager.getInt(key);
    }

    public static final boolean getBoolean(@NotNull String key) {
        return preferenceManager.getBoolean(key);
    }

    /**
     * Unlike the other members this is an instance method, reached through INSTANCE.
     */
    public final void clearAll() {
        preferenceManager.clearAllPreference();
    }

    @NotNull
    public static final String getUserJID() {
        return preferenceManager.getCurrentUserJid();
    }

    public static final String getAdminUserJID() {
        return SharedPreferenceManager.instance.getString("adminUser");
    }
}

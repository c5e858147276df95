/*
 * Reads the user's save-media-to-gallery flag from the shared preference store on each call.
 */
package com.norroria.utils

import com.norroria.flycommons.SharedPreferenceManager

/**
 * Media settings the user chose.
 */
class SettingsUtil {

    fun shouldSaveToGallery(): Boolean =
        SharedPreferenceManager.instance.getBoolean(SharedPreferenceManager.SAVE_MEDIA_TO_GALLERY)
}

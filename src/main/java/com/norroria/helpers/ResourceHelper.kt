package com.norroria.helpers

import androidx.annotation.StringRes
import com.norroria.flycommons.FlyCommons

/**
 * Reads string resources through the SDK's application context.
 */
object ResourceHelper {

    @JvmStatic
    fun getString(@StringRes resId: Int): String = FlyCommons.applicationContext.getString(resId)
}

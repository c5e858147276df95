package com.norroria

import android.content.Context
import com.norroria.utils.CommonUtils

/**
 * App-wide state the SDK reads: whether the app's UI is visible, and the network state.
 */
object AppUtils {

    @Volatile
    private var applicationVisible = false

    @JvmStatic
    fun setApplicationVisible(isVisible: Boolean) {
        applicationVisible = isVisible
    }

    @JvmStatic
    fun isApplicationVisible(): Boolean = applicationVisible

    @JvmStatic
    fun isNetConnected(context: Context): Boolean = CommonUtils.isNetConnected(context)
}

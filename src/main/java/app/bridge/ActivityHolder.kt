package app.bridge

import android.app.Activity

/** The activity the Flutter engine is attached to, set by the plugin; null while detached. */
object ActivityHolder {
    private var activity: Activity? = null

    fun currentActivity(): Activity? = activity

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }
}

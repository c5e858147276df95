package com.norroria.flydatabase

import android.content.Context

import com.norroria.R
import com.norroria.flycommons.FlyCommons

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object FlyDatabase {

    const val TAG = "FlyDatabase"

    @JvmStatic
    val context: Context by lazy { FlyCommons.applicationContext }

    @JvmStatic
    @get:JvmName("daoSessionValue")
    var daoSession: DaoSession

    @JvmStatic
    fun getDaoSession(): DaoSession = daoSession

    /**
     * This runs on first access to FlyDatabase, so FlyCommons.applicationContext must already be
     * set. It opens the writable database synchronously on the calling thread.
     */
    init {
        val helper = DaoMaster.DevOpenHelper(
            context,
            context.getString(R.string.fly_database_name), null
        ).writableDatabase
        val daoMaster = DaoMaster(helper)
        daoSession = daoMaster.newSession()
    }

    fun insertDefaultValuesIntoDatabase() {
        // This returns at once without waiting. Inside the coroutine, the statuses are inserted
        // before the default values are set.
        CoroutineScope(Dispatchers.Default).launch {
            DatabaseUtils.insertUserAndBusyDefaultStatuses(context)
            DatabaseUtils.setDefaultValues(context)
        }
    }
}

/*
 * Runs a phone contact sync as a service. A normal start marks FlyCore.contactSyncState as in
 * progress, builds a ContactSyncRequest on an IO scope through FlyComposer, and passes it to
 * FlyNetwork.contactSync. While the app is in the background (appInForeground, kept current by
 * process lifecycle callbacks), the service promotes itself to foreground with a progress or retry
 * notification, both posted under NOTIFICATION_ID. A lost connection or a failed response sets
 * retryOnReconnect and keeps the built request in pendingRequest, so a reconnect or the Retry
 * action resends it without rebuilding. The service stops itself once the sync succeeds or there
 * is nothing to send.
 */
package com.norroria.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.norroria.AppUtils
import com.norroria.FlyExtensions
import com.norroria.R
import com.norroria.api.ChatEventsManager
import com.norroria.api.ChatManager
import com.norroria.api.FlyComposer
import com.norroria.api.FlyCore
import com.norroria.api.network.FlyNetwork
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.PendingIntentHelper
import com.norroria.flycommons.Result
import com.norroria.flycommons.exception.FlyException
import com.norroria.flynetwork.model.contactsync.ContactSyncRequest
import com.norroria.views.CustomToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class ContactSyncService : LifecycleService(), LifecycleObserver, CoroutineScope
{
    companion object
    {
        const val TAG = "ContactSyncService"
        const val NOTIFICATION_ID = 8001
        const val RETRY_NOTIFICATION_ID = 8002
        const val CHANNEL_ID = "Sync Contact"
        const val CHANNEL_NAME = "Contact operations"
        const val ACTION_RETRY = "com.contusflysdk.contactsync.retry"
        const val EXTRA_IS_FIRST_TIME = "is_first_time"
        // Shared by every instance and starts true. The lifecycle callbacks below update it, and
        // it decides both how start() launches the service and whether any notification or
        // foreground promotion happens.
        var appInForeground = true

        // On O and later, a background start uses startForegroundService, which obliges the
        // service to call startForeground promptly. onStartCommand does this through
        // showSyncNotification, because appInForeground is false in that case.
        fun start(isFirstTime: Boolean)
        {
            val startIntent = Intent(ChatManager.applicationContext, ContactSyncService::class.java)
            startIntent.putExtra(EXTRA_IS_FIRST_TIME, isFirstTime)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !appInForeground)
            {
                ChatManager.applicationContext.startForegroundService(startIntent)
            } else
            {
                ChatManager.applicationContext.startService(startIntent)
            }
        }

        fun stop()
        {
            val stopIntent = Intent(ChatManager.applicationContext, ContactSyncService::class.java)
            ChatManager.applicationContext.stopService(stopIntent)
        }
    }

    // scope tied to the service lifetime, used to prepare the sync data
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // default coroutine context of the service
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + Job()

    private val foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC


    // Set on a configuration change and cleared on bind or rebind. It lets onUnbind skip the
    // notification when the unbind comes from a client being recreated rather than leaving.
    private var configurationChanging = false
    // Written from the IO scope, the network callback and the connectivity observer. When true, a
    // reconnect triggers handleRetrySync and moving to the background shows the retry notification
    // instead of stopping.
    @Volatile
    private var retryOnReconnect= false
    // Kept from the last normal start so that retries send with the same first-time flag.
    private var isFirstTime = false
    // The last built request. A normal start clears it so a retry never resends stale data. While
    // it is null, a retry rebuilds the request.
    @Volatile
    private var pendingRequest: ContactSyncRequest? = null


    private val binder = ContactSyncBinder()
    inner class ContactSyncBinder : Binder()
    {
        val service: ContactSyncService
            get() = this@ContactSyncService
    }
    lateinit var mNotificationManager: NotificationManager
    lateinit var builder: NotificationCompat.Builder
    private lateinit var retryBuilder: NotificationCompat.Builder

    // Registers for process foreground and background events before any notification logic runs.
    // It also creates the low-importance channel that every notification here posts to on O and
    // later, and starts watching connectivity.
    override fun onCreate()
    {
        super.onCreate()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW)
            mNotificationManager.createNotificationChannel(channel)
        }
        observeConnectivity()
    }


    override fun onBind(intent: Intent): IBinder
    {
        super.onBind(intent)
        configurationChanging = false
        return binder
    }

    override fun onRebind(intent: Intent?)
    {
        super.onRebind(intent)
        configurationChanging = false
    }

    // Returning true asks the system to call onRebind when a client binds again, which is where
    // configurationChanging is reset.
    override fun onUnbind(intent: Intent?): Boolean
    {
        if (!configurationChanging)
        {
            showNotificationIfConnected()
        }
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration)
    {
        super.onConfigurationChanged(newConfig)
        configurationChanging = true
    }

    // Intents that carry ACTION_RETRY come from the Retry notification action and resend the sync
    // only when online; otherwise a toast explains the missing connection. Any other intent starts
    // a fresh sync. START_NOT_STICKY means the system does not recreate the service after killing
    // it.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int
    {
        super.onStartCommand(intent, flags, startId)
        intent?.let {
            LogMessage.v(TAG, "#contact onStartCommand ")
            val isRetry = it.getBooleanExtra(ACTION_RETRY, false)
            if (isRetry) {
                LogMessage.v(TAG, "#contact startedFromRetryNotification ")
                if(AppUtils.isNetConnected(this@ContactSyncService)) {
                    showSyncNotification()
                    handleRetrySync()
                }else{
                    CustomToast.show(this@ContactSyncService, getString(R.string.fly_error_msg_no_internet))
                }
            } else {
                isFirstTime = it.getBooleanExtra(EXTRA_IS_FIRST_TIME, false)
                pendingRequest = null
                showSyncNotification()
                launch(Dispatchers.Main) {
                    FlyCore.contactSyncState.value = Result.InProgress
                }
                serviceScope.launch {
                    prepareContactSyncData(isFirstTime)
                }
            }
        }
        return START_NOT_STICKY
    }

    // If a request was already built, it is resent as is. Otherwise the build step runs again with
    // the remembered isFirstTime.
    private fun handleRetrySync() {
        LogMessage.v(TAG, "#contact handleRetrySync ")
        pendingRequest?.let {
            startContactSync(it, isFirstTime)
        } ?: run {
            launch(Dispatchers.Main) {
                FlyCore.contactSyncState.value = Result.InProgress
            }
            serviceScope.launch {
                prepareContactSyncData(isFirstTime)
            }
        }
    }

    // The observer is tied to this service's lifecycle. A disconnect always flags a retry and
    // shows the retry state, while a connect acts only if a retry was flagged. This stops a plain
    // reconnect from starting a sync that was never requested.
    private fun observeConnectivity() {
        try {
            ChatManager.networkConnection?.observe(this) { isConnected ->
                if (isConnected) {
                    if (retryOnReconnect) {
                        showSyncNotification()
                        handleRetrySync()
                    }
                } else {
                    retryOnReconnect = true
                    showRetryNotification()
                }
            }
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    // The retry flag is cleared before building. The built request is stored so a later failure
    // can resend it. A null request leaves the sync idle, and no state change follows.
    private suspend fun prepareContactSyncData(firstTimeSync: Boolean)
    {
        LogMessage.v(TAG, "#contact prepareContactSyncData ")
        retryOnReconnect = false
        pendingRequest = FlyComposer.buildMobileContactSyncRequestData(firstTimeSync)

        pendingRequest?.let {
            startContactSync(it, firstTimeSync)
        }
    }

    // Does nothing while the app is visible, so a foreground sync runs with no notification and no
    // startForeground call.
    private fun showSyncNotification()
    {
        if(!appInForeground) {
            builder = NotificationCompat.Builder(this, CHANNEL_ID).setContentTitle(applicationContext.getString(R.string.app_name)).setContentText("Phone contact sync in progress").setSmallIcon(R.mipmap.ic_notification_small).setAutoCancel(false).setWhen(System.currentTimeMillis())
            startForegroundTypeChecking(builder.build())
        }
    }

    // The Error result with code 805 is published even while the app is visible, but the
    // notification appears only in the background. Its Retry action sends an intent back to this
    // service that reaches the retry branch of onStartCommand. Because it uses NOTIFICATION_ID, it
    // replaces the progress notification.
    private fun showRetryNotification() {
        launch(Dispatchers.Main) {
            FlyCore.contactSyncState.value = Result.Error(FlyException("Network Error", 805))
        }
        if(!appInForeground) {
            val retryIntent = Intent(this, ContactSyncService::class.java).apply {
                putExtra(ACTION_RETRY, true)
            }
            val retryPendingIntent = PendingIntentHelper.getService(this,0,retryIntent)
            retryBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
                .addAction(-1, "Retry", retryPendingIntent)
                .setContentTitle(applicationContext.getString(R.string.app_name))
                .setContentText(getString(R.string.fly_error_msg_no_internet))
                .setSubText("Contact Sync failed.")
                .setSmallIcon(R.mipmap.ic_notification_small)
                .setAutoCancel(false)
                .setTicker(getString(R.string.fly_error_msg_no_internet))
                .setWhen(System.currentTimeMillis())
            startForegroundTypeChecking(retryBuilder.build())
        }
    }

    // For example, a request with no contacts to add, none to delete and forceDelete false reports
    // Success(true) at once and stops the service without any network call.
    private fun startContactSync(contactSyncData: ContactSyncRequest, firstTimeSync: Boolean)
    {
        try {
            LogMessage.v(TAG, "#contact startContactSync ")
            // When there is nothing to add or delete and no forced delete, the progress
            // notification is cancelled, the sync is reported complete and the service is stopped.
            if (contactSyncData.addContacts.isEmpty() && contactSyncData.deleteContacts.isEmpty() && contactSyncData.forceDelete == false) {
                mNotificationManager.cancel(NOTIFICATION_ID)
                launch(Dispatchers.Main) {
                    FlyCore.contactSyncState.value = Result.Success(true)
                    ChatEventsManager.profileEventsListener?.onContactSyncComplete(true)
                }
                stopForegroundAndSelf()
                return
            }
            // When offline, nothing is sent. The request stays in pendingRequest, and a reconnect
            // or the Retry action resends it.
            if (AppUtils.isNetConnected(this)) {
                launch(Dispatchers.Main) {
                    FlyCore.contactSyncState.value = Result.InProgress
                }
                // Pass the contact sync data to the network call
                retryOnReconnect = false
                // In both outcomes the listener is told on the UI thread. Success removes the
                // notification and stops the service, and failure switches to the retry
                // notification.
                FlyNetwork.contactSync(contactSyncData, firstTimeSync, FlyCore.contactSyncState,
                    object : FlyCallback {
                        override fun flyResponse(
                            isSuccess: Boolean,
                            throwable: Throwable?,
                            data: HashMap<String, Any>,
                        ) {
                            FlyExtensions.runOnUiThread {
                                LogMessage.d(TAG, "#contact startContactSync: onContactSyncComplete isSuccess: $isSuccess")
                                ChatEventsManager.profileEventsListener?.onContactSyncComplete(isSuccess)
                            }
                            if (isSuccess) {
                                mNotificationManager.cancel(NOTIFICATION_ID)
                                stopForegroundAndSelf()
                            } else {
                                retryOnReconnect = true
                                showRetryNotification()
                            }
                        }
                    }
                )
            }
            else{
                retryOnReconnect = true
                showRetryNotification()
            }
        } catch (e: Exception) {
            LogMessage.e(TAG, e)
        }
    }

    // Used when the last client unbinds, so a sync that is still running keeps the service alive
    // in the foreground, but only when there is a connection.
    private fun showNotificationIfConnected() {
        if (AppUtils.isNetConnected(applicationContext)) showSyncNotification()
    }

    // From Q on, the data-sync service type is passed with the notification, and older versions
    // use the overload without a type. Any exception from startForeground is logged and ignored.
    private fun startForegroundTypeChecking(notification: Notification? = null) {
        try {
            if (!appInForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // API 34+ while in background
                startForeground(NOTIFICATION_ID, notification!!, foregroundServiceType)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // API 29+
                startForeground(NOTIFICATION_ID, notification!!, foregroundServiceType)
            } else {
                // API <29
                startForeground(NOTIFICATION_ID, notification)
            }
        } catch (e: Exception) {
            LogMessage.e(" #FileUploadTask ", e.toString())
        }
    }

    // Removes the foreground notification before stopping, so it does not outlive the service.
    private fun stopForegroundAndSelf() {
        stopForeground(true)
        stopSelf()
    }

    // Removing the observer keeps process events from reaching a destroyed service. Cancelling
    // serviceScope abandons any request build still in progress.
    override fun onDestroy() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        serviceScope.cancel()
        super.onDestroy()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onAppDestroyed() {
        appInForeground = false
    }

    // Once the app is visible again, the foreground state and its notification are dropped. Any
    // network call already under way continues.
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground()
    {
        appInForeground = true
        stopForeground(true)
    }

    // Moving to the background either shows the retry notification when a retry is pending, stops
    // the service when no sync is in progress, or otherwise promotes the running sync with the
    // progress notification.
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground()
    {
        try {
            appInForeground = false
            if (retryOnReconnect) {
                showRetryNotification()
            } else {
                if (FlyCore.contactSyncState.value != Result.InProgress) {
                    stopForegroundAndSelf()
                } else {
                    showSyncNotification()
                }
            }
        } catch (e: Exception)
        {
            LogMessage.e(TAG ,e)
        }
    }

}

/*
 * Tracks device connectivity, publishes it as a LiveData Boolean and drives the chat connection
 * from it. Construction registers a system network callback, guarded by a process-wide atomic flag
 * in ChatManager. Each availability or loss event goes two ways: updateNetworkStateChange connects
 * or disconnects the chat while the app is in the foreground, and updateConnection posts the new
 * state to observers.
 */
package com.norroria.utils

import logging.ErrorLogger

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

import androidx.lifecycle.MutableLiveData

import com.norroria.TAG
import com.norroria.SdkLifecycleListener
import com.norroria.api.ChatConnectionManager
import com.norroria.api.ChatManager
import com.norroria.api.FlyMessenger
import com.norroria.flycommons.LogMessage
import com.norroria.service.OfflineActionServiceHandler

class NetworkConnection(private val context: Context) : MutableLiveData<Boolean>() {

  private var connectivityManager = context.getSystemService(
      Context.CONNECTIVITY_SERVICE
  ) as ConnectivityManager

  var networkCallback: ConnectivityManager.NetworkCallback? = null

  /**
   * Lazy, so the SDK component is looked up only at the first network event, not during
   * construction.
   */
  private val offlineActionServiceHandler: OfflineActionServiceHandler by lazy {
    ChatManager.getSdkComponent().getOfflineActionServiceHandler()
  }

  private fun connectivityManagerCallback() : ConnectivityManager.NetworkCallback{
    networkCallback = object : ConnectivityManager.NetworkCallback() {
      override fun onAvailable(network: Network) {
        super.onAvailable(network)
        updateNetworkStateChange(true)
        updateConnection(true)
      }

      override fun onLost(network: Network) {
        super.onLost(network)
        updateNetworkStateChange(false)
        updateConnection(false)
      }
    }

    // Returns the same object it stored in networkCallback, so the field keeps a reference to the
    // registered callback.
    return networkCallback!!
  }

  private fun isNetworkAvailable(): Boolean {
    // On Q and above, the active network counts as available only if it has a cellular, Wi-Fi or
    // Ethernet transport; any other transport, or no active network, falls through to false.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      val connectivityManager = connectivityManager
      val network = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
      if (network != null) {
        if (network.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
          return true
        } else if (network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
          return true
        } else if (network.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
          return true
        }
      }
    } else {
      @Suppress("DEPRECATION")
      val nwInfo = connectivityManager.activeNetworkInfo
      if (nwInfo != null && nwInfo.isConnected) {
        return true
      }
    }
    return false
  }

  /**
   * Before N there is no default-network callback, so this request matches networks that have any
   * one of the three listed transports.
   */
  private fun lollipopNetworkRequest() {
    val requestBuilder = NetworkRequest.Builder()
        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)

    connectivityManager.registerNetworkCallback(
        requestBuilder.build(),
        connectivityManagerCallback()
    )
  }

  private fun registerNetworkCallback() {
    try {
      // compareAndSet lets only the first instance that finds the shared flag false register a
      // callback; later instances register nothing.
      if(ChatManager.isregisterNetworkCallback.compareAndSet(false, true)) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
          connectivityManager.registerDefaultNetworkCallback(connectivityManagerCallback())
        } else {
          lollipopNetworkRequest()
        }
      }
    }catch (e : Exception){
      ErrorLogger("registerNetworkCallback Exception ",e,this.TAG)
      // Clearing the flag after a failed registration lets a later instance try again.
      ChatManager.isregisterNetworkCallback.set(false)
    }
  }

  init {
    registerNetworkCallback()
  }

  // Re-checks the current network state whenever a broadcast is received
  private val networkReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      updateNetworkStateChange(isNetworkAvailable())
      updateConnection(isNetworkAvailable())
    }
  }

  private fun updateConnection(isConnected: Boolean) {
    try {
      // postValue can be called from the connectivity callback thread, but values posted in quick
      // succession may coalesce, so observers might see only the last one.
      postValue(isConnected)
    }catch (e : Exception){
      ErrorLogger("updateConnection() exception ",e,this.TAG)
    }
  }

  public override fun onActive() {
    super.onActive()
  }

  public override fun onInactive() {
    super.onInactive()
  }

  fun updateNetworkStateChange(isConnected: Boolean) {
    try {
      // In the background the chat connection is left unchanged, but updateConnection still
      // updates the LiveData.
      if (!SdkLifecycleListener.isForeground()) return
      when {
        isConnected -> {
          // Offline call messages are sent before connect is requested.
          offlineActionServiceHandler.sendOfflineCallMessage()
          ChatManager.connect()
        }
        else -> {
          ChatConnectionManager.notifyReconnectingConnection()
          ChatManager.disconnect()
          FlyMessenger.isNetworkDisconnected(true)
        }
      }
    } catch (e: Exception) {
      LogMessage.e(TAG, e.toString())
    }
  }
}

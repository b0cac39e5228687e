/*
 * Forwards the system's default-network callbacks to an OnConnectionChangedListener, one listener
 * method per event, dropping the time hint that onLosing receives. Each listenConnection call
 * creates and registers its own callback and pairs it with a lifecycle observer holding that same
 * object. The only state the class keeps is its context.
 */
package com.alvelix.networkconnectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ConnectionManager(private val context: Context) {

    /**
     * Tells [listener] of each change of the default network until [lifecycleOwner] is destroyed,
     * when the callback is unregistered.
     */
    fun listenConnection(lifecycleOwner: LifecycleOwner, listener: OnConnectionChangedListener) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = listener.onConnectionAvailable()

            override fun onLosing(network: Network, maxMsToLive: Int) =
                listener.onConnectionLosing()

            override fun onLost(network: Network) = listener.onConnectionLost()

            override fun onUnavailable() = listener.onConnectionUnAvailable()
        }

        // Registration needs the ACCESS_NETWORK_STATE permission; the observer below ignores every
        // event except ON_DESTROY.
        connectivityManager.registerDefaultNetworkCallback(callback)
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                connectivityManager.unregisterNetworkCallback(callback)
            }
        })
    }
}

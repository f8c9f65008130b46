/*
 * Reports whether the default network offers internet access, either once through isConnected or
 * as a flow of changes through observeNetworkState.
 */
package com.example.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

object NetworkMonitor {

    fun isConnected(context: Context): Boolean {
        // A missing service, or missing capabilities such as when there is no active network,
        // reads as offline instead of failing.
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    // The current state first, then each change of the default network; the callback is
    // unregistered when the collector stops.
    fun observeNetworkState(context: Context): Flow<Boolean> = callbackFlow {
        // Unlike isConnected, this throws IllegalStateException when the service is missing.
        val connectivityManager = checkNotNull(context.getSystemService(ConnectivityManager::class.java))
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(true)
            }

            override fun onLost(network: Network) {
                trySend(false)
            }

            // A network can be available yet lack internet capability, so this can send false
            // right after onAvailable sent true.
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                trySend(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            }
        }
        // The current state is sent before registering, so a collector gets a value even if no
        // callback fires. distinctUntilChanged then drops repeats; for example, this true followed
        // by onAvailable's true emits only once.
        trySend(isConnected(context))
        connectivityManager.registerDefaultNetworkCallback(callback)
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()
}

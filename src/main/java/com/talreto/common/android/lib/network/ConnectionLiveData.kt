/*
 * Publishes whether the device is connected, as a LiveData<Boolean> that works only while it has
 * active observers. Becoming active posts a snapshot from activeNetworkInfo, then registers a
 * callback that posts true on onAvailable and false on onLost. Becoming inactive unregisters that
 * callback. The callback is kept in connectivityCallback so that the same object can be
 * unregistered. Below API 22 only the snapshot is posted.
 */
package com.talreto.common.android.lib.network

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.lifecycle.LiveData
import com.talreto.common.android.lib.util.LogUtil

class ConnectionLiveData @JvmOverloads constructor(private val context: Context) : LiveData<Boolean>() {

    private val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var connectivityCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Builds a new callback and stores it in connectivityCallback, replacing any earlier one, so
     * onInactive unregisters the latest registration.
     */
    private fun createNetworkCallback(): ConnectivityManager.NetworkCallback {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            connectivityCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    LogUtil.debug("ConnectionLiveData", "-------onAvailable $network ")
                    postValue(true)
                }

                override fun onLost(network: Network) {
                    LogUtil.debug("ConnectionLiveData", "-------onLost $network")
                    postValue(false)
                }

            }
            return connectivityCallback as ConnectivityManager.NetworkCallback
        } else {
            throw IllegalAccessError("Should not happened")
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun registerTransportCallback() {
        // Listens only to cellular and Wi-Fi networks; this is used on API 22 and 23, where
        // registerDefaultNetworkCallback does not exist.
        val builder = NetworkRequest.Builder()
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        connectivityManager.registerNetworkCallback(builder.build(), createNetworkCallback())
    }

    private fun updateConnectionState() {
        val networkInfo = connectivityManager.activeNetworkInfo
        val isConnected = networkInfo != null && networkInfo.isConnected
        // postValue may be called from any thread, and observers receive the value later on the
        // main thread.
        postValue(isConnected)
    }

    override fun onActive() {
        super.onActive()
        updateConnectionState()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(createNetworkCallback())
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            registerTransportCallback()
        }
    }

    override fun onInactive() {
        super.onInactive()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            connectivityCallback?.also {
                connectivityManager.unregisterNetworkCallback(it)
            }
        }
    }

}

package com.ximalaya.ting.kid.data.web

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import com.tencent.mmkv.MMKV
import com.ximalaya.ting.kid.data.web.internal.BaseTingService
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient
import com.ximalaya.ting.kid.data.web.internal.wrapper.CopyrightWrapper
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.service.CopyrightService
import com.ximalaya.ting.kid.domain.service.TingService
import java.util.concurrent.CountDownLatch
import okhttp3.Response

internal class CopyrightLocationService(
    private val httpClient: WebServiceClient,
    mmkv: MMKV
) : BaseTingService(httpClient.env, mmkv), CopyrightService {

    /**
     * Keyed by the id from resolveResourceId and only ever given true, so a denied resource is
     * asked again on every call.
     */
    private val copyrightCache = linkedMapOf<Long, Boolean>()

    @SuppressLint("StaticFieldLeak")
    private val context = AppContext.getContext()

    /**
     * Replaced in each fetchLocation call, because a CountDownLatch cannot be reset once it
     * reaches zero.
     */
    private var locationLatch = CountDownLatch(1)
    /**
     * Once set, every later fetchLocation returns it at once; no code here resets it to null.
     */
    private var lastLocation: Location? = null

    /**
     * hasCopyright passes this as locationRequired, so it switches all checks to location level
     * until retryRunnable clears it five minutes later.
     */
    private var retryPending: Boolean = false
    private var locationUpdatesActive = false

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Lets fetchLocation give up after 500 ms with no fix and fall back to the last known
     * location.
     */
    private val timeoutRunnable = Runnable {
        // 超时等待
        locationLatch.countDown()
    }

    private val retryRunnable = Runnable {
        retryPending = false
    }

    /**
     * Called on the main looper, as registered in startLocationUpdates; the first fix is stored,
     * releases the waiting thread and ends updates.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            Log.v(TAG, "locationListener onLocationChanged() $lastLocation")
            if (location != null) {
                lastLocation = location
                locationLatch.countDown()
                stopLocationUpdates()
            }
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            Log.v(TAG, "locationListener onStatusChanged() $provider")
        }

        override fun onProviderEnabled(provider: String) {
            Log.v(TAG, "locationListener onProviderEnabled() $provider")
        }

        override fun onProviderDisabled(provider: String) {
            Log.v(TAG, "locationListener onProviderDisabled() $provider")
        }
    }

    /**
     * Needs both the OS permission and the app-level flag set through grantLocationPermission.
     */
    private fun hasCoarseLocationPermission(): Boolean {
        val rtn = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        return rtn == PackageManager.PERMISSION_GRANTED && hasLocationPermissionGrant()
    }

    /**
     * Synchronized, so concurrent callers share one wait and later callers get the stored
     * location.
     */
    @SuppressLint("MissingPermission")
    @Synchronized
    @Throws(Exception::class)
    private fun fetchLocation(): Location {
        lastLocation?.let {
            return it
        }
        if (!hasCoarseLocationPermission()) {
            throw Exception("location permission not granted!")
        }
        locationLatch = CountDownLatch(1)
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        startLocationUpdates()
        // Cancels a pending timeout from an earlier wait, so it cannot release the new latch
        // early.
        mainHandler.removeCallbacks(timeoutRunnable)
        mainHandler.postDelayed(timeoutRunnable, 500)
        // Blocks until the listener or the timeout counts down, and both run on the main looper.
        // The caller must therefore be on another thread or it waits forever.
        locationLatch.await()
        stopLocationUpdates()
        if (lastLocation == null) {
            // With no fresh fix within 500 ms, the cached network fix is used if the system has
            // one.
            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            Log.v(TAG, "getLastKnownLocation() $lastLocation")
        }
        return lastLocation ?: throw Exception("get location timeout!")
    }

    // Special resource types share a fixed negative cache key instead of their id
    @Suppress("LocalVariableName")
    private fun resolveResourceId(resId: ResId): Long {
        val _resId: Long
        // For example, resType 100003 maps to -2 and any unlisted type uses resId.id, so each
        // special type gets a single cache entry.
        when (resId.resType) {
            100002 -> {
                _resId = -1L
            }
            100003 -> {
                _resId = -2L
            }
            100004 -> {
                _resId = -4L
            }
            else -> {
                _resId = resId.id
            }
        }
        return _resId
    }

    private fun queryCopyright(
        resId: ResId,
        locationRequired: Boolean
    ): CopyrightService.CheckResult {
        val resourceId = resolveResourceId(resId)
        val existing = copyrightCache[resourceId]
        // A cached hit reports IP level whatever level originally confirmed it.
        if (existing == true) {
            return CopyrightService.CheckResult(true, CopyrightService.CheckLevel.IP)
        }
        val args = hashMapOf<String, Any>()
        // For example, an unlisted type with id 42 sends type=1 and albumId=42, while the three
        // special types send only type 2, 4 or 3.
        val (type, albumId) = when (resId.resType) {
            100002 -> 2 to 0L
            100004 -> 4 to 0L
            100003 -> 3 to 0L
            else -> 1 to resId.id
        }
        args["type"] = type
        if (albumId != 0L) {
            args["albumId"] = albumId
        }
        val checkLevel: CopyrightService.CheckLevel
        if (locationRequired) {
            checkLevel = CopyrightService.CheckLevel.LOCATION
            try {
                val location = fetchLocation()
                args["latitude"] = location.latitude
                args["longitude"] = location.longitude
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        } else {
            checkLevel = CopyrightService.CheckLevel.IP
        }
        try {
            val result = CopyrightParser(httpClient.executePostMap(ApiEndpoints.copyrightUrl(), args)).parse()
            if (result) {
                copyrightCache[resourceId] = true
            } else if (!locationRequired) {
                if (hasCoarseLocationPermission()) {
                    retryPending = true
                    mainHandler.removeCallbacks(retryRunnable)
                    mainHandler.postDelayed(retryRunnable, 5 * 60 * 1000L)
                    return queryCopyright(resId, retryPending)
                }
            }
            return CopyrightService.CheckResult(result, checkLevel)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        // A network or parse failure is treated as granted at IP level, so errors never block
        // playback.
        return CopyrightService.CheckResult(true, CopyrightService.CheckLevel.IP)
    }

    @SuppressLint("MissingPermission")
    @Synchronized
    private fun startLocationUpdates() {
        // Stops the same listener from being registered twice while a wait is already running.
        if (locationUpdatesActive) {
            return
        }
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager.requestLocationUpdates(
            LocationManager.NETWORK_PROVIDER,
            0L,
            0.0f,
            locationListener,
            Looper.getMainLooper()
        )
        locationUpdatesActive = true
    }

    @SuppressLint("MissingPermission")
    @Synchronized
    private fun stopLocationUpdates() {
        if (!locationUpdatesActive) {
            return
        }
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager.removeUpdates(locationListener)
        locationUpdatesActive = false
    }

    override fun grantLocationPermission() {
        cache.putBoolean(KEY_HAS_LOCATION_PERMISSION_GRANT, true)
    }

    /**
     * Uses retryPending to choose between an IP-level and a location-level check.
     */
    override fun hasCopyright(resId: ResId): CopyrightService.CheckResult {
        return queryCopyright(resId, retryPending)
    }

    override fun hasLocationPermissionGrant(): Boolean {
        return cache.getBoolean(KEY_HAS_LOCATION_PERMISSION_GRANT, false)
    }

    /**
     * Stops at the first denied resource and returns its level. Otherwise the result is LOCATION
     * if any check used location, and an empty set yields (true, IP).
     */
    override fun hasCopyright(resIds: Set<ResId>): CopyrightService.CheckResult {
        var level: CopyrightService.CheckLevel = CopyrightService.CheckLevel.IP
        for (resId in resIds) {
            val result = hasCopyright(resId)
            if (!result.hasCopyright) {
                return CopyrightService.CheckResult(false, result.checkLevel)
            }
            if (result.checkLevel == CopyrightService.CheckLevel.LOCATION) {
                level = CopyrightService.CheckLevel.LOCATION
            }
        }
        return CopyrightService.CheckResult(true, level)
    }

    override fun cancel(token: TingService.CancelToken?) {

    }

    private class CopyrightParser(response: Response) :
        BaseTingService.ResponseParser<Boolean, CopyrightWrapper>(response) {
        /**
         * Reads hasCopyright from the wrapper's data; a missing wrapper throws, and queryCopyright
         * catches that.
         */
        override fun transform(wrapper: CopyrightWrapper?): Boolean? {
            return (wrapper!!.data as CopyrightWrapper.Data).hasCopyright
        }
    }

    companion object {
        private const val TAG = "CopyrightTAG"

        private const val KEY_HAS_LOCATION_PERMISSION_GRANT =
            "copyright.KEY_HAS_LOCATION_PERMISSION_GRANT"
    }

}

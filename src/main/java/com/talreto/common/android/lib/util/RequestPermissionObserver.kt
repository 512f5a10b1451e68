/*
 * Lets a lifecycle owner request several runtime permissions through an ActivityResultRegistry.
 * The launcher is registered in onCreate and unregistered in onDestroy, and requestPermissions can
 * only launch between those two calls. The latest caller's callback receives the grant map.
 */
package com.talreto.common.android.lib.util

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.atomic.AtomicInteger

internal class RequestPermissionObserver(
    private val activityResultRegistry: ActivityResultRegistry
) : DefaultLifecycleObserver {

    /**
     * Null before onCreate, so an earlier request is silently dropped.
     */
    private var launcher: ActivityResultLauncher<Array<String>>? = null

    /**
     * Only the latest callback is kept; a second request before the first result replaces it.
     */
    private var resultCallback: (Map<String, Boolean>) -> Unit = {}

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // The shared counter gives each instance its own registry key.
        launcher =
            activityResultRegistry.register("request_permission#" + nextKeyId.getAndIncrement(), ActivityResultContracts.RequestMultiplePermissions()) { result -> resultCallback(result) }
    }

    fun requestPermissions(
        permissions: Array<String>,
        onResult: (Map<String, Boolean>) -> Unit
    ) {
        resultCallback = onResult
        launcher?.launch(permissions)
    }


    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        launcher?.unregister()
        // Removing itself stops further lifecycle callbacks.
        owner.lifecycle.removeObserver(this)
    }

    private companion object {
        private val nextKeyId = AtomicInteger(0)
    }

}

package com.talreto.common.android.lib.util

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class RequestPermissionObserver(
    private val activityResultRegistry: ActivityResultRegistry
) : DefaultLifecycleObserver {

    private var launcher: ActivityResultLauncher<Array<String>>? = null

    /**
     * The default callback does nothing, so a result that arrives before any requestPermissions
     * call is dropped.
     */
    private var resultCallback: (Map<String, Boolean>) -> Unit = {}

    override fun a(owner: LifecycleOwner) {
        super.a(owner)
        launcher =
            activityResultRegistry.register("request_permission", ActivityResultContracts.RequestMultiplePermissions()) { result -> resultCallback(result) }
    }

    fun requestPermissions(
        permissions: Array<String>,
        onResult: (Map<String, Boolean>) -> Unit
    ) {
        // Only one callback is kept; a second request before the first result replaces the first
        // caller's callback.
        resultCallback = onResult
        // While launcher is still null, the request is dropped and onResult is never called.
        launcher?.launch(permissions)
    }


    override fun b(owner: LifecycleOwner) {
        super.b(owner)
    }

    override fun c(owner: LifecycleOwner) {
        super.c(owner)
    }

    override fun g(owner: LifecycleOwner) {
        super.g(owner)
    }

    override fun h(owner: LifecycleOwner) {
        super.h(owner)
    }

    override fun j(owner: LifecycleOwner) {
        super.j(owner)
        launcher?.c()
        owner.lifecycle.c(this)
    }

}

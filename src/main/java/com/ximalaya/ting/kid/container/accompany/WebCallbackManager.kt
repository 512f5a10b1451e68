/*
 * Keeps a process-wide map from an integer type to a callback name. Registering a type again
 * replaces its name, and lookups for unknown or removed types return null.
 */
package com.ximalaya.ting.kid.container.accompany

import com.talreto.common.android.lib.util.LogUtil

object WebCallbackManager {

    private val callbacks = HashMap<Int, String>()

    fun getCallback(type: Int) = callbacks[type]

    fun registerCallback(type: Int, callback: String) {
        callbacks[type] = callback
        LogUtil.debug("WebCallbackManager", "registerCallback type = $type, callback = $callback")
    }

    fun unregisterCallback(type: Int) {
        callbacks.remove(type)
        LogUtil.debug("WebCallbackManager", "unregisterCallback type = $type")
    }

}

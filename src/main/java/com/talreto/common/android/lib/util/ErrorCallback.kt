/*
 * Callback through which a failure is passed on as a Throwable.
 */
package com.talreto.common.android.lib.util

interface ErrorCallback {

    fun onError(error: Throwable)

}

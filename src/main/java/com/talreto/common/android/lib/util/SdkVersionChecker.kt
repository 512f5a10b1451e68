/*
 * Reports whether the device's SDK level is Nougat, API 24, or newer.
 */
package com.talreto.common.android.lib.util

import android.os.Build

object SdkVersionChecker {

    fun isAndroidNougatOrLater(): Boolean {
        return getSdkVersion() >= Build.VERSION_CODES.N
    }

    private fun getSdkVersion(): Int {
        return Build.VERSION.SDK_INT
    }

}

/*
 * Holds process-wide library state and connects the shared helpers to the Application once,
 * through init. init must run before anything reads currentApplication, which is lateinit and
 * throws if it is read earlier. init stores the debug flag and replaces NetworkUtils' retry
 * factory only when one is passed. It opens SharedPrefDelegate only for a non-empty prefs name,
 * and passes the app's Resources to ResourceHelper and ScreenUtils.
 */
package com.talreto.common.android.lib

import android.annotation.SuppressLint
import android.app.Application
import android.graphics.Typeface
import com.talreto.common.android.lib.network.NetworkUtils
import com.talreto.common.android.lib.util.DialogUtil
import com.talreto.common.android.lib.util.ResourceHelper
import com.talreto.common.android.lib.util.ResourceIds
import com.talreto.common.android.lib.util.ScreenUtils
import com.talreto.common.android.lib.util.SharedPrefDelegate
import io.reactivex.Observable
import io.reactivex.functions.Function

@SuppressLint("StaticFieldLeak")
object LibInitializer {

    private var ready = false
    private var debugMode = false

    val isReady: Boolean
        get() = ready

    val isDebugMode: Boolean
        get() = debugMode

    @SuppressLint("StaticFieldLeak")
    lateinit var currentApplication: Application


    /**
     * Both typefaces are created once, when the object is first used, which can be before init
     * runs.
     */
    val regularTypeface: Typeface = Typeface.create("sans-serif", Typeface.NORMAL)
    val lightTypeface: Typeface = Typeface.create("sans-serif-light", Typeface.BOLD)

    @JvmOverloads
    fun init(application: Application,
             filePath: String = "/finelib",
             prefsName: String? = null,
             fileProviderAuthority: String = "com.talreto.common.android.lib.fileProvider",
             fileProviderCustomPath: String? = null,
             retryHandler: ((tag: String, retryDelayMillis: Int, maxRetries: Int, exponential: Boolean) -> Function<Observable<Throwable>, Observable<*>>)? = null,
              debugMode: Boolean = false,
             strings: ResourceIds? = null
    ) {
        // Assigned first because the resource calls below read it.
        currentApplication = application
        setFilePath(filePath)
        this.debugMode = debugMode
        retryHandler?.also {
            NetworkUtils.retryHandler = retryHandler
        }
        if(!prefsName.isNullOrEmpty()) {
            SharedPrefDelegate.init(currentApplication, prefsName)
        }
        ResourceHelper.setResources(currentApplication.resources)
        ScreenUtils.setResources(currentApplication.resources)
        DialogUtil.setListener(strings)
    }

    fun setFilePath(filePath: String) {

    }

}

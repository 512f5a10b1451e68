/*
 * A read-only property delegate that returns a typed SharedPreferences value through getValue. It
 * reads from a per-delegate file when fileName is set, and otherwise from the shared preferences
 * opened by init. init must run before a delegate without a file is read.
 */
package com.talreto.common.android.lib.util

import android.content.Context
import android.content.SharedPreferences
import com.talreto.common.android.lib.LibInitializer
import java.util.concurrent.Executors
import kotlin.reflect.KProperty

class SharedPrefDelegate<T>(
        private val key: String,
        private val defaultValue: T,
        private var fileName: String? = null
) {

    companion object {
        private lateinit var mPrefs: SharedPreferences

        private val singleExecutor = Executors.newSingleThreadExecutor()

        fun init(context: Context, fileName: String) {
            // Only the first init call opens a file, so later calls with a different name are
            // ignored.
            if (!::mPrefs.isInitialized) {
                mPrefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            }
        }

    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return readValue(key, defaultValue)
    }

    private fun openPreferences(fileName: String?): SharedPreferences? {
        val prefName = fileName ?: return null
        return LibInitializer.currentApplication.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    }

    @Suppress("UNCHECKED_CAST")
    private fun readValue(key: String, defaultValue: T): T {
        // A per-delegate file takes precedence over the shared default preferences
        val prefs = openPreferences(fileName) ?: mPrefs
        // The runtime type of defaultValue picks the getter. For example, a default of 0L reads
        // with getLong. A null default or an unlisted type throws, and a missing String comes back
        // as "".
        val res = when (defaultValue) {
            is Long -> prefs.getLong(key, defaultValue)
            is String -> prefs.getString(key, defaultValue) ?: ""
            is Int -> prefs.getInt(key, defaultValue)
            is Boolean -> prefs.getBoolean(key, defaultValue)
            is Float -> prefs.getFloat(key, defaultValue)
            is Set<*> -> prefs.getStringSet(key, defaultValue as Set<String>) ?: defaultValue
            else -> throw IllegalArgumentException("SharedPreferences can't be get this type")
        }
        return res as T
    }
}

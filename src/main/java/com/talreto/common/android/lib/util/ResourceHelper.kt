/*
 * Resolves colors, dimensions and strings from resource ids through one shared object. Colors go
 * through the application context, while dimensions and strings use the Resources stored by
 * setResources.
 */
package com.talreto.common.android.lib.util

import android.content.res.Resources
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.talreto.common.android.lib.LibInitializer

object ResourceHelper {

    /**
     * setResources must run before getDimensionPixelSize or getString, or reading this lateinit
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var sResources: Resources

    fun getColor(@ColorRes resId: Int): Int {
        return ContextCompat.getColor(LibInitializer.currentApplication, resId)
    }

    fun getDimensionPixelSize(@DimenRes resId: Int): Int {
        return sResources.getDimensionPixelSize(resId)
    }

    fun getString(@StringRes resId: Int): String {
        return sResources.getString(resId)
    }

    fun setResources(resources: Resources) {
        sResources = resources
    }

}

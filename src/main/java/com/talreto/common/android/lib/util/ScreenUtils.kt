/*
 * Reports the screen width in pixels from Resources that setResources must supply before
 * getScreenWidth is called.
 */
package com.talreto.common.android.lib.util

import android.content.res.Resources

object ScreenUtils {

    private lateinit var sResources: Resources

    fun getScreenWidth(): Int {
        return sResources.displayMetrics.widthPixels
    }

    fun setResources(resources: Resources) {
        sResources = resources
    }

}

/*
 * Treats a device as a tablet when its configured screen size class is large or extra large.
 */
package com.talreto.common.android.lib.util

import android.content.Context
import android.content.res.Configuration

object ScreenSizeHelper {

    fun isTablet(context: Context): Boolean {
        // Size constants ascend from small to extra large, so comparison works.
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}

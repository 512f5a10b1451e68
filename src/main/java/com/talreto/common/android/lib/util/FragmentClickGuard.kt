/*
 * Fragments share ClickDebounce's single process-wide timestamp, one debounce window.
 */
package com.talreto.common.android.lib.util

import androidx.fragment.app.Fragment

fun Fragment.isFastClick(): Boolean {
    return ClickDebounce.isDoubleClick()
}

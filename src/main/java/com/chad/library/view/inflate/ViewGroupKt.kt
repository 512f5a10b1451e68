/*
 * Inflates a layout using this group for layout params, without attaching the view to it yet.
 */
package com.chad.library.view.inflate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.inflateItemView(@LayoutRes layoutResId: Int): View {
    return LayoutInflater.from(context).inflate(layoutResId,this, false)
}

/*
 * A view measured as tall as the status bar, using the platform dimension status_bar_height. Its
 * width follows the normal measure spec.
 */
package com.ximalaya.ting.kid.zxing.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

class StatusBarPlaceholder(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet) {

    companion object {

        /**
         * Shared by all instances, with -1 meaning not yet read. A missing resource yields 0,
         * which is cached too, so the lookup runs at most once.
         */
        private var cachedStatusBarHeight = -1

        fun resolveStatusBarHeight(context: Context): Int {
            if (cachedStatusBarHeight == -1) {
                cachedStatusBarHeight = queryStatusBarHeight(context)
            }
            return cachedStatusBarHeight
        }

        private fun queryStatusBarHeight(context: Context): Int {
            val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resId > 0) {
                return context.resources.getDimensionPixelSize(resId)
            }
            return 0
        }
    }

    private fun getStatusBarHeight(): Int {
        if (cachedStatusBarHeight == -1) {
            cachedStatusBarHeight = resolveStatusBarHeight(context)
        }
        return cachedStatusBarHeight
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val height = getStatusBarHeight()
        setMeasuredDimension(width, height)
    }
}

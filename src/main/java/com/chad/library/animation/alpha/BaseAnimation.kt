package com.chad.library.animation.alpha

import android.animation.Animator
import android.view.View

/**
 * An item animation: the animators to run on the given view.
 */
interface BaseAnimation {
    fun createAnimators(view: View): Array<Animator>
}

/*
 * Fades a view in by animating its alpha from the given start value, 0 by default, to fully opaque
 * over 300 ms at a constant speed.
 */
package com.chad.library.animation.alpha

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

class AlphaInAnimation @JvmOverloads  constructor(private val alpha: Float = 0f) : BaseAnimation{
    override fun createAnimators(view: View): Array<Animator> {
        val animator = ObjectAnimator.ofFloat(view, "alpha", alpha, 1f)
        animator.duration = 300
        animator.interpolator = LinearInterpolator()
        return arrayOf(animator)
    }
}

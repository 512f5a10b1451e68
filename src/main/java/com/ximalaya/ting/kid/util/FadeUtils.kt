/*
 * Fades the background drawables of views by running a float animator whose value becomes the
 * drawable alpha. The private animate method builds the animator, forwards each frame value and
 * the start and cancel events to callbacks, and then starts it. Given a LifecycleOwner, it
 * registers an observer that stops the animator on pause. That observer is removed when the
 * animation ends, including after a cancel.
 */
package com.ximalaya.ting.kid.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

object FadeUtils {

    /**
     * Progress reported to onAnimatedUpdate is the animated value, running from `from` to `to`
     * after interpolation.
     */
    private fun animate(
        duration: Long,
        from: Float,
        to: Float,
        onAnimatedUpdate: (progress: Float) -> Unit,
        onAnimationCancel: (animation: Animator) -> Unit,
        onAnimationStart: (animator: Animator?) -> Unit,
        lifecycleOwner: LifecycleOwner?
    ) {
        val valueAnimator = ValueAnimator.ofFloat(from, to).apply {
            this.duration = duration
            interpolator = AccelerateDecelerateInterpolator()
        }

        var lifecycleObserver: LifecycleObserver? = null

        lifecycleOwner?.let {
            lifecycleObserver = getAutoCleanUpLifecycleObserver(valueAnimator).also {
                lifecycleOwner.lifecycle.addObserver(it)
            }
        }

        // Android calls onAnimationCancel and then onAnimationEnd on cancel, so the end handler
        // also removes the observer in that case.
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                onAnimationCancel(animation)
            }

            override fun onAnimationEnd(animation: Animator) {
                lifecycleOwner?.let {
                    lifecycleObserver?.let { observer -> lifecycleOwner.lifecycle.removeObserver(observer) }
                }
            }

            override fun onAnimationStart(animation: Animator) {
                onAnimationStart(animation)
            }
        })

        valueAnimator.addUpdateListener {
            notifyUpdate(onAnimatedUpdate, it as ValueAnimator)
        }

        valueAnimator.start()
    }

    private fun notifyUpdate(onAnimatedUpdate: (progress: Float) -> Unit, animation: ValueAnimator) {
        // The cast to Float holds because the animator was created with ofFloat.
        onAnimatedUpdate(animation.animatedValue as Float)
    }

    private fun getAutoCleanUpLifecycleObserver(valueAnimator: ValueAnimator): LifecycleObserver {
        return object : LifecycleObserver {
            /**
             * cancel runs before the listeners are removed, so the cancel callback still runs and
             * can set the final alpha.
             */
            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                valueAnimator.run {
                    cancel()
                    removeAllUpdateListeners()
                    removeAllListeners()
                }
            }
        }
    }

    /**
     * fromAlpha and toAlpha use a 0 to 1 scale and are turned into 0 to 255 alpha. Views with no
     * background are skipped. A backgroundResAfterAnimation of 0 keeps each view's current
     * background.
     */
    fun fadeViews(
        duration: Long,
        fromAlpha: Float,
        toAlpha: Float,
        backgroundResAfterAnimation: Int,
        lifecycle: LifecycleOwner?,
        vararg views: View
    ) {
        animate(duration, fromAlpha, toAlpha, {
            // toInt truncates: 0.5 gives 127.
            val alpha = (it * 255).toInt()
            views.forEach { view ->
                view.background?.let { bg ->
                    bg.alpha = alpha
                    view.invalidate()
                }
            }
        }, {
            // On cancel, jumps straight to the target alpha so views are not left at an in-between
            // value.
            views.forEach { view ->
                view.background?.let { bg ->
                    bg.alpha = (toAlpha * 255).toInt()
                    view.invalidate()
                }
            }
        }, {
            // The new background is set in the start callback, so later frames fade the new
            // drawable.
            if (backgroundResAfterAnimation != 0) {
                views.forEach { view -> view.setBackgroundResource(backgroundResAfterAnimation) }
            }
        }, lifecycle)

    }

}

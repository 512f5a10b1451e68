/*
 * Plays a pop-in effect on a view using spring physics. resetView sets scale and alpha to zero,
 * then ScaleAnimations builds three springs that pull scaleX, scaleY and alpha to 1 and starts
 * them together.
 */
package com.talreto.common.android.lib.util

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

class ScaleAnimator {
    /**
     * Holds the three springs for one view; build it through createFor.
     */
    class ScaleAnimations {
        companion object {
            fun createFor(scalingView: View): ScaleAnimations {
                val animations = ScaleAnimations()
                // A damping ratio below 1 lets the scale overshoot 1.0 slightly before settling.
                animations.scaleXAnimation = ScaleAnimator.buildSpringAnimation(
                    scalingView,
                    DynamicAnimation.SCALE_X,
                    1.0F,
                    750.0F,
                    0.7F
                )
                animations.scaleYAnimation = ScaleAnimator.buildSpringAnimation(
                    scalingView,
                    DynamicAnimation.SCALE_Y,
                    1.0F,
                    750.0F,
                    0.7F
                )
                // A far lower stiffness makes the fade settle much more slowly than the scale,
                // with more bounce from damping 0.5.
                animations.alphaAnimation = ScaleAnimator.buildSpringAnimation(
                    scalingView,
                    DynamicAnimation.ALPHA,
                    1.0F,
                    60.0F,
                    0.5F
                )
                return animations
            }
        }

        /**
         * These must be assigned, as createFor does, before start, or access throws.
         */
        lateinit var scaleXAnimation: SpringAnimation
        lateinit var scaleYAnimation: SpringAnimation
        lateinit var alphaAnimation: SpringAnimation
        /**
         * SpringAnimation.start must run on the main thread.
         */
        fun start() {
            scaleXAnimation.start()
            scaleYAnimation.start()
            alphaAnimation.start()
        }
    }

    companion object {
        fun resetView(targetView: View) {
            // The springs start from the current values, so zeroing first makes the view grow and
            // fade in from nothing.
            targetView.scaleX = 0F
            targetView.scaleY = 0F
            targetView.alpha = 0F
            ScaleAnimations.createFor(targetView).start()
        }

        private fun buildSpringAnimation(
            view: View,
            byValue: DynamicAnimation.ViewProperty,
            finalPosition: Float,
            stiffness: Float,
            dampingRatio: Float
        ): SpringAnimation {
            // A spring with no set start value begins at the property's current value.
            val springAnimation = SpringAnimation(view, byValue)
            val springForce = SpringForce(finalPosition)
            springForce.setStiffness(stiffness)
            springForce.setDampingRatio(dampingRatio)
            springAnimation.setSpring(springForce)
            return springAnimation
        }
    }

}

/*
 * Frame listener for the cloud animation. Each tick reads the animator's value as a fraction. Each
 * cloud gets its horizontal translation from its own CloudPosition, so one animator moves two
 * clouds along different paths.
 */
package com.ximalaya.ting.kid.fragment.story;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Moves both clouds horizontally to the position their CloudPosition gives for the current
 * animation fraction.
 */
class CloudUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final InteractiveStoryFragment fragment;
    final View firstCloud;
    final InteractiveStoryFragment.CloudPosition firstPosition;
    final View secondCloud;
    final InteractiveStoryFragment.CloudPosition secondPosition;

    CloudUpdateListener(InteractiveStoryFragment fragment,
                        View firstCloud, InteractiveStoryFragment.CloudPosition firstPosition,
                        View secondCloud, InteractiveStoryFragment.CloudPosition secondPosition) {
        this.fragment = fragment;
        this.firstCloud = firstCloud;
        this.firstPosition = firstPosition;
        this.secondCloud = secondCloud;
        this.secondPosition = secondPosition;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast assumes the animator yields float values, as one built with
        // ValueAnimator.ofFloat does.
        float fraction = (float) animation.getAnimatedValue();
        // Only translationX changes, so the clouds' layout position and vertical placement stay as
        // laid out.
        firstCloud.setTranslationX(firstPosition.computeOffset(fraction));
        secondCloud.setTranslationX(secondPosition.computeOffset(fraction));
    }
}
